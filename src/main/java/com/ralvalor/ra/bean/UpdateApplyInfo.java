/*
 * Holds one stored certificate-update application as mutable fields, each with a plain getter and
 * setter. It combines the update request with a status, certificate timing, key details, serial
 * numbers and template data. Nothing here validates or derives values, so leftValidity is stored
 * as given rather than computed from effectiveTime and failureTime. All eighteen fields start null
 * under the implicit no-argument constructor, and toString prints each of them.
 */
package com.ralvalor.ra.bean;

public class UpdateApplyInfo {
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
    // 证书生效时间
    private String effectiveTime;
    // 加密证书序列号
    private String encSn;
    // 证书失效时间
    private String failureTime;
    // 证书申请时间
    private String gmtCreate;
    // 是否更新证书密钥
    private Boolean isUpdateKey;
    // 证书密钥算法
    private String keyAlg;
    // 证书剩余有效期
    private Integer leftValidity;
    // 密钥的位数
    private Integer privateKeyLength;
    // 签名算法
    private String signAlg;
    // 签名证书序列号
    private String signSn;
    // 模板名称
    private String tempName;
    // 模板编号
    private String tempNo;
    // 模板参数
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
     * effectiveTime and failureTime are Strings, so their format is whatever the caller stores,
     * and no ordering between them is checked.
     */
    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * The field is isUpdateKey, but the accessors are getUpdateKey and setUpdateKey. Tools that
     * find properties through accessors therefore see a property named updateKey, while toString
     * labels it isUpdateKey.
     */
    public Boolean getUpdateKey() {
        return isUpdateKey;
    }

    /**
     * The assignment needs no this. because the parameter name differs from the field; renaming
     * the parameter to isUpdateKey would make the assignment store into itself.
     */
    public void setUpdateKey(Boolean updateKey) {
        isUpdateKey = updateKey;
    }

    /**
     * keyAlg and signAlg are separate free-form Strings, and no pairing between them is checked.
     */
    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * leftValidity is independent of certValidity; a remaining value larger than the total would
     * be stored without complaint.
     */
    public Integer getLeftValidity() {
        return leftValidity;
    }

    public void setLeftValidity(Integer leftValidity) {
        this.leftValidity = leftValidity;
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

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    @Override
    public String toString() {
        // A null Boolean prints as isUpdateKey=null, distinct from false. userCA is appended last
        // despite being declared first.
        return "UpdateApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", applyStatus=" + applyStatus +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", effectiveTime='" + effectiveTime + '\'' +
                ", encSn='" + encSn + '\'' +
                ", failureTime='" + failureTime + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", isUpdateKey=" + isUpdateKey +
                ", keyAlg='" + keyAlg + '\'' +
                ", leftValidity=" + leftValidity +
                ", privateKeyLength=" + privateKeyLength +
                ", signAlg='" + signAlg + '\'' +
                ", signSn='" + signSn + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", userCA='" + userCA + '\'' +
                '}';
    }
}
