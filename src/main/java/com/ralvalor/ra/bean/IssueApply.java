/*
 * Request bean for starting a certificate issue application: the user (user type, document type
 * and number), the template, the requested DN, the validity in days and a reason. The example uses
 * user type 1, the license number it registered and the tempNo of the first template from
 * getTemplateInfoList, and asks for 365 days. It then passes the bean to startIssueUserCertApply.
 * Every field is a boxed type or a String, so any field left unset is null.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>签发申请请求信息</p>
 **/
public class IssueApply {
    // 用户类型
    private Integer userType;
    // 证件类型
    private Integer licenseType;
    // 证件号码
    private String licenseNumber;
    // 证书模板编号
    private String tempNo;
    // 证书DN
    private String certDn;
    // 证书有效期(天)
    private Integer certValidity;
    // 申请理由
    private String applyReason;

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    /**
     * The example builds this DN as "CN=Example User," followed by the template's base DN; a base
     * DN of O=org,C=CN gives CN=Example User,O=org,C=CN.
     */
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

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    @Override
    public String toString() {
        return "IssueApply{" +
                "userType=" + userType +
                ", licenseType=" + licenseType +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", applyReason='" + applyReason + '\'' +
                '}';
    }
}
