/*
 * Flat record of one certificate freeze request: reason, status, certificate DN, two certificate
 * serial numbers, creation time, template fields and a CA name. CertApplyInfo stores it for both
 * freeze and unfreeze, so nothing in this class tells which of the two a record is. All fields are
 * strings except the integer status, and none is validated.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>证书冻结申请信息</p>
 **/
public class FreezeApplyInfo {

    private String applyReason; // 申请原因
    private Integer applyStatus; //申请状态
    private String certDn;       //证书DN
    /**
     * Kept separately from signSn below; setting one does not set or check the other.
     */
    private String encSn;        //加密证书序列号(业务证书序列号)
    /**
     * Creation time as text; its format is whatever the setter was given.
     */
    private String gmtCreate;    //申请时间
    private String signSn;       // 签名证书序列号
    private String tempName;
    
    private String tempNo;
    /**
     * Opaque string; nothing here parses it.
     */
    private String tempParas;
    
    
	private String userCA;//CA机构
    
    
    /**
     * userCA accessors sit first in the class though the field is declared last; they are plain
     * get/set with no checks.
     */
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
        // Fields print in declaration order; strings are quoted and applyStatus is not, so a null
        // status shows as applyStatus=null while a null DN shows as certDn='null'.
        final StringBuilder sb = new StringBuilder("FreezeApplyInfo{");
        sb.append("applyReason='").append(applyReason).append('\'');
        sb.append(", applyStatus=").append(applyStatus);
        sb.append(", certDn='").append(certDn).append('\'');
        sb.append(", encSn='").append(encSn).append('\'');
        sb.append(", gmtCreate='").append(gmtCreate).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append(", tempName='").append(tempName).append('\'');
        sb.append(", tempNo='").append(tempNo).append('\'');
        sb.append(", tempParas='").append(tempParas).append('\'');
        sb.append(", userCA='").append(userCA).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
