/*
 * Holds the three String inputs of a user certificate request, authCode, refCode and signP10Str,
 * with plain accessors and no validation.
 */
package com.ralvalor.ra.bean;

public class UserCertReq {
    // 鉴权码
    private String authCode;
    // 参考号
    private String refCode;
    // 签名证书P10请求串
    private String signP10Str;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getSignP10Str() {
        return signP10Str;
    }

    /**
     * The request string is stored as supplied and is neither decoded nor checked here, so an
     * empty or null value passes through unchanged.
     */
    public void setSignP10Str(String signP10Str) {
        this.signP10Str = signP10Str;
    }

    @Override
    public String toString() {
        return "UserCertReq{" +
                "authCode='" + authCode + '\'' +
                ", refCode='" + refCode + '\'' +
                ", signP10Str='" + signP10Str + '\''+
                '}';
    }
}
