/*
 * Bean for the editable parts of an update application: the reason, the DN, the new validity and
 * two flags that choose whether the key and the validity are to be renewed. All five fields are
 * boxed types or Strings, so each can be null as well as set. Nothing here checks that
 * certValidity is given when updateValidity is true.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>编辑中的更新</p>
 **/
public class EditUpdateApplyInfo {
    // 申请理由
    private String applyReason;
    // 证书DN
    private String certDn;
    // 证书更新后的有效期
    private Integer certValidity;
    // 是否更新证书密钥
    private Boolean updateKey;
    // 是否更新证书有效期
    private Boolean updateValidity;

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

    /**
     * Both flags are Boolean objects with three states. Comparing with Boolean.TRUE, as the
     * example does with getNeedCheck, treats null as false; unboxing a null throws
     * NullPointerException.
     */
    public Boolean getUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(Boolean updateKey) {
        this.updateKey = updateKey;
    }

    public Boolean getUpdateValidity() {
        return updateValidity;
    }

    public void setUpdateValidity(Boolean updateValidity) {
        this.updateValidity = updateValidity;
    }

    @Override
    public String toString() {
        return "EditUpdateApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", updateKey=" + updateKey +
                ", updateValidity=" + updateValidity +
                '}';
    }
}
