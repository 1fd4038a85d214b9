/*
 * Describes one issued user certificate: its DN, status code, total and remaining validity, start
 * and end times, key length, signing algorithm, and signing and encryption serial numbers. It is a
 * mutable holder with plain accessors, no constructor of its own and no derived values.
 */
package com.ralvalor.ra.bean;

public class UserCertInfo {
    // 证书DN
    private String certDn;
    // 证书状态
    private Integer certStatus;
    // 证书有效期
    private Integer certValidity;
    // 证书生效时间
    private String effectiveTime;
    // 加密证书序列号
    private String encSn;
    // 证书失效时间
    private String failureTime;
    // 证书剩余有效期
    private Integer leftValidity;
    // 密钥的位数
    private Integer privateKeyLength;
    // 签名算法名称
    private String signAlg;
    // 签名证书序列号
    private String signSn;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * certStatus is a boxed code with no allowed range enforced here, and null means it was not
     * set.
     */
    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    /**
     * leftValidity is stored as given and never recomputed from effectiveTime or failureTime, so
     * it does not change as time passes unless the setter is called again.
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

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    @Override
    public String toString() {
        // effectiveTime and failureTime are appended without surrounding quotes, unlike the other
        // String fields. A value X prints as effectiveTime=X, and null prints as
        // effectiveTime=null.
        return "UserCertInfo{" +
                "certDn='" + certDn + '\'' +
                ", certStatus=" + certStatus +
                ", certValidity=" + certValidity +
                ", effectiveTime=" + effectiveTime+
                ", encSn='" + encSn + '\'' +
                ", failureTime=" + failureTime +
                ", leftValidity=" + leftValidity +
                ", privateKeyLength=" + privateKeyLength +
                ", signAlg='" + signAlg + '\'' +
                ", signSn='" + signSn + '\'' +
                '}';
    }
}
