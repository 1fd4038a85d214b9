/*
 * Flat description of an issued certificate as strings: issuer and subject names, validity window,
 * signature algorithm, serial number, public key, template and version, plus an integer status.
 * Nothing parses or checks these values; times and the key keep whatever text form the setter
 * received.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>证书基本信息</p>
 **/
public class CertBaseInfo {

    private String issuerDn; //签发者DN

    /**
     * Held as text, not a date type; no ordering against effectiveTime is enforced, so an expiry
     * earlier than the start can be stored.
     */
    private String failureTime; //失效时期

    private String effectiveTime; //生效时间

    /**
     * Field and accessors use signAlg, but toString labels it sigAlg, so log output and the
     * property name differ.
     */
    private String signAlg; //签名算法

    private String certSn; //证书序列号

    /**
     * Boxed so it can be null when unknown; the allowed codes are not checked here.
     */
    private Integer certStatus; //证书状态

    private String subjectDn; //实体DN

    /**
     * Text form of the subject public key; no encoding is imposed here.
     */
    private String subjectPublicKeyInfo; // 实体公钥信息

    /**
     * tempName and tempNo are set separately; neither is derived from or checked against the
     * other.
     */
    private String tempName;
    
    private String tempNo;

    private String version; //版本号

    public String getIssuerDn() {
        return issuerDn;
    }

    public void setIssuerDn(String issuerDn) {
        this.issuerDn = issuerDn;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public String getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public void setSubjectPublicKeyInfo(String subjectPublicKeyInfo) {
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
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

	public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Every string field is quoted, so null prints as 'null'; certStatus is printed unquoted.
        return "CertBaseInfo{" +
                "issuerDn='" + issuerDn + '\'' +
                ", failureTime='" + failureTime + '\'' +
                ", effectiveTime='" + effectiveTime + '\'' +
                ", sigAlg='" + signAlg + '\'' +
                ", certSn='" + certSn + '\'' +
                ", certStatus=" + certStatus +
                ", subjectDn='" + subjectDn + '\'' +
                ", subjectPublicKeyInfo='" + subjectPublicKeyInfo + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
