/*
 * Holds one stored key-recovery application as mutable fields, each with a plain getter and
 * setter. It carries the certificate DN, the signing and encryption serial numbers, key and
 * template data, and a status. Nothing is validated or derived here. Every field starts null
 * because only the implicit no-argument constructor exists. toString reports all thirteen fields.
 */
package com.ralvalor.ra.bean;

/**
 * Compared with IssueApplyInfo, it drops keyAlg and the user and license fields, and adds encSn
 * and signSn.
 */
public class RecoveryApplyInfo {
    // CA厂家的ID
    private String userCA;


    /**
     * 申请理由
     */
    private String applyReason;

    /**
     * 申请状态
     */
    private Integer applyStatus;

    /**
     * 证书DN
     */
    private String certDn;

    /**
     * 证书有效期
     */
    private Integer certValidity;

    /**
     * 加密证书序列号
     */
    private String encSn;

    /**
     * 证书申请时间
     */
    private String gmtCreate;

    /**
     * 密钥位数
     */
    private Integer privateKeyLength;

    /**
     * 签名算法
     */
    private String signAlg;

    /**
     * 签名证书序列号
     */
    private String signSn;

    /**
     * 模板名称
     */
    private String tempName;

    /**
     * 模板编号
     */
    private String tempNo;

    /**
     * 模板参数
     */
    private String tempParas;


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
     * A boxed Integer, so null means no status was set; unboxing it directly into an int would
     * throw NullPointerException.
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

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    /**
     * encSn and signSn are independent Strings, and nothing here keeps them consistent, so either
     * may be null while the other is set.
     */
    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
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

    /**
     * tempParas is kept as one opaque String, with no parsing in this class.
     */
    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    @Override
    public String toString() {
        // Each append of a null String or Integer writes the text null. An unset encSn yields
        // encSn='null' with quotes, while an unset applyStatus yields applyStatus=null without
        // them.
        final StringBuilder sb = new StringBuilder("RecoveryApplyInfo{");
        sb.append("applyReason='").append(applyReason).append('\'');
        sb.append(", applyStatus=").append(applyStatus);
        sb.append(", certDn='").append(certDn).append('\'');
        sb.append(", certValidity=").append(certValidity);
        sb.append(", encSn='").append(encSn).append('\'');
        sb.append(", gmtCreate='").append(gmtCreate).append('\'');
        sb.append(", privateKeyLength=").append(privateKeyLength);
        sb.append(", signAlg='").append(signAlg).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append(", tempName='").append(tempName).append('\'');
        sb.append(", tempNo='").append(tempNo).append('\'');
        sb.append(", tempParas='").append(tempParas).append('\'');
        // userCA is printed last, though it is declared first.
        sb.append(", userCA='").append(userCA).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
