/*
 * Describes a certificate template: key length, signing algorithm, default validity, template
 * number, base DN, check strategy and a list of Extension objects. It is a mutable holder with
 * plain accessors and no validation.
 */
package com.ralvalor.ra.bean;

import java.util.List;

public class TemplateInfo {
    // CA厂家的ID
    private String userCA;

    // 密钥位数
    private Integer keyLength;
    // 签名算法
    private String signAlg;

    // 证书有效期
    private Integer tempCertValidity;
    // 模板编号
    private String tempNo;
    // 模板拓展参数
    private List<Extension> extensions;
    // 证书基础Dn
    private String baseDn;
    // 证书校验策略
    private Integer checkStrategy;

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public Integer getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(Integer keyLength) {
        this.keyLength = keyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getTempCertValidity() {
        return tempCertValidity;
    }

    public void setTempCertValidity(Integer tempCertValidity) {
        this.tempCertValidity = tempCertValidity;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    /**
     * Returns the same list reference the setter stored, so changes made through it show up in
     * this object.
     */
    public List<Extension> getExtensions() {
        return extensions;
    }

    /**
     * Stores the caller's list itself rather than a copy; null is accepted and stays null.
     */
    public void setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
    }

    public Integer getCheckStrategy() {
        return checkStrategy;
    }

    /**
     * checkStrategy is a boxed code, and no allowed values are enforced here.
     */
    public void setCheckStrategy(Integer checkStrategy) {
        this.checkStrategy = checkStrategy;
    }

    @Override
    public String toString() {
        // extensions is printed through the list's own toString, which renders each element with
        // Extension.toString, or as null when the list was never set.
        return "TemplateInfo{" +
                "keyLength=" + keyLength +
                ", signAlg='" + signAlg + '\'' +
                ", tempCertValidity=" + tempCertValidity +
                ", tempNo='" + tempNo + '\'' +
                ", extensions=" + extensions +
                ", baseDn='" + baseDn + '\'' +
                ", checkStrategy=" + checkStrategy +
                ", userCA='" + userCA + '\'' +
                '}';
    }
}
