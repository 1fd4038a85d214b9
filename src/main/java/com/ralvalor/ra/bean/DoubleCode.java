/*
 * Two strings that travel together, a reference code and an authorization code; ApplyRep and
 * BaseCertApply both embed one.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>双码：参考号与授权码</p>
 **/
public class DoubleCode {

    private String refCode;
    private String authCode;

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public String toString() {
        // Output looks like DoubleCode{refCode='r1', authCode='a1'}; a null code prints as 'null'.
        return "DoubleCode{" +
                "refCode='" + refCode + '\'' +
                ", authCode='" + authCode + '\'' +
                '}';
    }
}
