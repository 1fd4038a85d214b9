/*
 * Carries the caller's inputs for revoking a certificate: a free-text reason, a numeric revocation
 * reason and the signing certificate serial number.
 */
package com.ralvalor.ra.bean;

public class RevokeApply {
    // 申请理由
    private String applyReason;
    // 证书吊销原因
    private Integer revokeReason;
    // 证书签名序列号
    private String signSn;

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    /**
     * revokeReason is a boxed Integer with no range check, so null or any code the caller picks is
     * kept as given.
     */
    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    @Override
    public String toString() {
        return "RevokeApply{" +
                "applyReason='" + applyReason + '\'' +
                ", revokeReason=" + revokeReason +
                ", signSn='" + signSn + '\'' +
                '}';
    }
}
