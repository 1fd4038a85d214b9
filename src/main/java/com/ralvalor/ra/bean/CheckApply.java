/*
 * Result of reviewing an application: free-text remarks and a pass flag.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>请求证书审核</p>
 **/
public class CheckApply {

    private String checkInfo;
    /**
     * Boxed Boolean, so null means no decision was set; unboxing a null into boolean throws
     * NullPointerException.
     */
    private Boolean pass;

    public String getCheckInfo() {
        return checkInfo;
    }

    public void setCheckInfo(String checkInfo) {
        this.checkInfo = checkInfo;
    }

    public Boolean getPass() {
        return pass;
    }

    public void setPass(Boolean pass) {
        this.pass = pass;
    }

    @Override
    public String toString() {
        return "CheckApply{" +
                "checkInfo='" + checkInfo + '\'' +
                ", pass=" + pass +
                '}';
    }
}
