/*
 * Reply bean after an application is submitted: the application number, whether it still needs
 * review, and the DoubleCode pair issued with it.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>申请上报后响应消息</p>
 **/
public class ApplyRep {

    private String applyNo;

    /**
     * Boxed Boolean, so null is a third state meaning not set; the accessors are named
     * getNeedCheck/setNeedCheck, so bean tools see a property called needCheck.
     */
    private Boolean isNeedCheck;

    private DoubleCode doubleCode;

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public Boolean getNeedCheck() {
        return isNeedCheck;
    }

    public void setNeedCheck(Boolean needCheck) {
        isNeedCheck = needCheck;
    }

    public DoubleCode getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(DoubleCode doubleCode) {
        this.doubleCode = doubleCode;
    }

    @Override
    public String toString() {
        return "ApplyRep{" +
                "applyNo='" + applyNo + '\'' +
                ", isNeedCheck=" + isNeedCheck +
                ", doubleCode=" + doubleCode +
                '}';
    }
}
