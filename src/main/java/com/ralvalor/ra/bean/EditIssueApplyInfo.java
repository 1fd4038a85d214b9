/*
 * Bean for the editable parts of an issue application: the reason, the certificate DN and the
 * validity in days. These are three of the fields of IssueApply; the user, document and template
 * fields are not part of it. certValidity is an Integer, so a validity that was never given stays
 * null.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>编辑中的签发</p>
 **/
public class EditIssueApplyInfo {
    // 申请理由
    private String applyReason;
    // 证书DN
    private String certDn;
    // 证书有效期(天)
    private Integer certValidity;

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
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

    @Override
    public String toString() {
        return "EditIssueApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                '}';
    }
}
