/*
 * Holds one certificate-issue application record as mutable fields, each with a plain getter and
 * setter. Callers fill it field by field and read it back; nothing is checked or converted on the
 * way. The Integer fields are boxed, so each stays null until a value is set. toString renders
 * every field, userCA included, as one line.
 */
package com.ralvalor.ra.bean;

/**
 * No constructor is declared, so only the implicit no-argument constructor exists and every field
 * starts as null until its setter runs.
 */
public class IssueApplyInfo {
    // CA厂家的ID
    private String userCA;

    // 申请理由
    private String applyReason;
    // 申请状态
    private Integer applyStatus;
    // 证书DN
    private String certDn;
    // 证书有效期
    private Integer certValidity;
    // 证书申请时间
    private String gmtCreate;
    // 证书密钥算法
    private String keyAlg;
    // 证件号码
    private String licenseNumber;
    // 证件类型
    private Integer licenseType;
    // 密钥的位数
    private Integer privateKeyLength;
    // 签名算法
    private String signAlg;
    // 模板名称
    private String tempName;
    // 模板编号
    private String tempNo;
    // 模板参数
    private String tempParas;
    // 证书申请用户的用户名
    private String userName;
    // 用户状态
    private Integer userStatus;
    // 用户类型
    private Integer userType;

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    /**
     * Returns the boxed value, so a caller that assigns it to an int while it is still null gets a
     * NullPointerException from unboxing.
     */
    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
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
     * Stores the value as given, with no minimum, maximum or unit check, so zero, negative or null
     * validity values pass through unchanged.
     */
    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    /**
     * The creation time is kept as a String, so its format is whatever the caller stores, and no
     * parsing or validation happens here.
     */
    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    /**
     * Accepts any Integer, including null, zero or a negative number; no allowed key length is
     * enforced in this class.
     */
    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getTempParas() {
        return tempParas;
    }

    /**
     * Template parameters are kept as one opaque String, and this class neither splits nor parses
     * them.
     */
    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, where a null field prints as the word null, so
        // an unset applyStatus gives applyStatus=null. String fields are wrapped in single quotes
        // and Integer fields are not. userCA is appended last even though it is declared first.
        return "IssueApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", applyStatus=" + applyStatus +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", keyAlg='" + keyAlg + '\'' +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", licenseType=" + licenseType +
                ", privateKeyLength=" + privateKeyLength +
                ", signAlg='" + signAlg + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", userName='" + userName + '\'' +
                ", userStatus=" + userStatus +
                ", userType=" + userType +
                ", userCA='" + userCA + '\'' +
                '}';
    }
}
