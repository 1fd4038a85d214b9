/*
 * Holds three String values, encCert, encPriKey and signCert, with plain accessors; their content
 * and encoding are neither checked nor changed here.
 */
package com.ralvalor.ra.bean;

public class UserCertRep {
    // 加密证书
    private String encCert;
    // 加密私钥
    private String encPriKey;
    // 签名证书
    private String signCert;

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getEncPriKey() {
        return encPriKey;
    }

    public void setEncPriKey(String encPriKey) {
        this.encPriKey = encPriKey;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    @Override
    public String toString() {
        // Concatenates all three values in full, and a null value prints as the text null.
        return "UserCertRep{" +
                "encCert='" + encCert + '\'' +
                ", encPriKey='" + encPriKey + '\'' +
                ", signCert='" + signCert + '\'' +
                '}';
    }
}
