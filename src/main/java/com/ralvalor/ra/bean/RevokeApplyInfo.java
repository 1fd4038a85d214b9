/*
 * Holds one stored revocation application as mutable fields, each with a plain getter and setter.
 * It extends the request fields with a status, DN, serial numbers, creation time and template
 * data. Nothing is validated. All eleven fields start null under the implicit no-argument
 * constructor.
 */
package com.ralvalor.ra.bean;

public class RevokeApplyInfo {
    // CA厂家的ID
    private String userCA;

    // 申请理由
    private String applyReason;
    // 证书吊销原因
    private Integer revokeReason;
    // 申请状态
    private Integer applyStatus;
    // 证书DN
    private String certDn;
    // 加密证书序列号
    private String encSn;
    // 证书申请时间
    private String gmtCreate;
    // 签名证书序列号
    private String signSn;
    /**
     * These three template fields match tempName, tempNo and tempParas in the other application
     * records and are likewise stored unparsed.
     */
    private String tempName;
    private String tempNo;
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
     * revokeReason and applyStatus are separate boxed codes; this class never relates one to the
     * other, and either may be null.
     */
    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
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

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    /**
     * The creation time is a String, stored without parsing.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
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
        // String fields are quoted and Integer fields are not, and a null prints as null, for
        // example revokeReason=null when unset. userCA comes last.
        return "RevokeApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", revokeReason=" + revokeReason +
                ", applyStatus=" + applyStatus +
                ", certDn='" + certDn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", signSn='" + signSn + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", userCA='" + userCA + '\'' +
                '}';
    }
}
