/*
 * Common outcome fields of a certificate application: a numeric status, the DoubleCode pair and a
 * failure reason.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>基本证书申请</p>
 **/
public class BaseCertApply {

    /**
     * Boxed Integer with no range check; the values it may take are not constrained here.
     */
    private Integer applyStatus; //申请状态
    private DoubleCode doubleCode; // 双码

    /**
     * Free text; nothing here clears it when applyStatus changes, so a stale reason can outlive a
     * later success.
     */
    private String failReason; //失败原因

    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public DoubleCode getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(DoubleCode doubleCode) {
        this.doubleCode = doubleCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    @Override
    public String toString() {
        return "BaseCertApply{" +
                "applyStatus=" + applyStatus +
                ", doubleCode=" + doubleCode +
                ", failReason='" + failReason + '\'' +
                '}';
    }
}
