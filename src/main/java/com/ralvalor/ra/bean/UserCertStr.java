/*
 * Carries a user's signing certificate and encryption certificate as Base64 strings. It has
 * getters, setters and a toString that prints both. Either certificate is null until it is set.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>Base64格式的用户证书</p>
 **/
public class UserCertStr {
    // 签名证书
    private String signCert;
    // 加密证书
    private String encCert;

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    @Override
    public String toString() {
        return "UserCertStr{" +
                "signCert='" + signCert + '\'' +
                ", encCert='" + encCert + '\'' +
                '}';
    }
}
