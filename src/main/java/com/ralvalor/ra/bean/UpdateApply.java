/*
 * Carries the caller's inputs for updating a certificate: the signing serial number, a reason, a
 * DN, a validity value and two flags saying whether the key and the validity are to be updated.
 */
package com.ralvalor.ra.bean;

public class UpdateApply {
    // 申请理由
    private String applyReason;
    // 证书DN
    private String certDn;
    // 证书更新后的有效期
    private Integer certValidity;
    // 证书签名序列号
    private String signSn;
    //是否更新证书密钥
    private Boolean updateKey;
    //是否更新证书有效期
    private Boolean updateValidity;

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    /**
     * No link between certValidity and updateValidity is enforced, so the value is stored even
     * when updateValidity is false or null.
     */
    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    /**
     * The flags are Boolean objects with three states: true, false, or null when never set. A
     * caller that tests one in an if without a null check gets a NullPointerException on unboxing.
     */
    public Boolean getUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(Boolean updateKey) {
        this.updateKey = updateKey;
    }

    public Boolean getUpdateValidity() {
        return updateValidity;
    }

    public void setUpdateValidity(Boolean updateValidity) {
        this.updateValidity = updateValidity;
    }

    @Override
    public String toString() {
        return "UpdateApply{" +
                "applyReason='" + applyReason + '\'' +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", signSn='" + signSn + '\'' +
                ", updateKey=" + updateKey +
                ", updateValidity=" + updateValidity +
                '}';
    }
}
