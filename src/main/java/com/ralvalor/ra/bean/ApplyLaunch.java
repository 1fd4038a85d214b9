/*
 * Mutable carrier for one certificate application: an applyType code plus one slot per request
 * kind (issue, update, revoke, recovery, freeze). Each setter writes only its own field, and
 * nothing here ties applyType to which slot is filled; reading the matching slot is left to the
 * caller. toString prints every slot, null or not.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>包含各种业务情况下的数据信息,根据证书申请类型选择传递</p>
 **/
public class ApplyLaunch {

    /**
     * Boxed Integer, so an unset type stays null instead of defaulting to 0; no range of codes is
     * checked here.
     */
    private Integer applyType;
    /**
     * Slots are independent: setting one does not clear the others, so more than one may be
     * non-null at once.
     */
    private IssueApply issueApply;
    private UpdateApply updateApply;
    private RevokeApply revokeApply;
    private RecoveryApply recoveryApply;
    private FreezeApply freezeApply;

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public IssueApply getIssueApply() {
        return issueApply;
    }

    public void setIssueApply(IssueApply issueApply) {
        this.issueApply = issueApply;
    }

    public UpdateApply getUpdateApply() {
        return updateApply;
    }

    public void setUpdateApply(UpdateApply updateApply) {
        this.updateApply = updateApply;
    }

    public RevokeApply getRevokeApply() {
        return revokeApply;
    }

    public void setRevokeApply(RevokeApply revokeApply) {
        this.revokeApply = revokeApply;
    }

    public RecoveryApply getRecoveryApply() {
        return recoveryApply;
    }

    public void setRecoveryApply(RecoveryApply recoveryApply) {
        this.recoveryApply = recoveryApply;
    }

    public FreezeApply getFreezeApply() {
        return freezeApply;
    }

    public void setFreezeApply(FreezeApply freezeApply) {
        this.freezeApply = freezeApply;
    }

    @Override
    public String toString() {
        // Nested beans are appended through their own toString; a null slot prints as null, e.g.
        // updateApplyInfo-style slots left unset show updateApply=null.
        final StringBuilder sb = new StringBuilder("ApplyLaunch{");
        sb.append("applyType=").append(applyType);
        sb.append(", issueApply=").append(issueApply);
        sb.append(", updateApply=").append(updateApply);
        sb.append(", revokeApply=").append(revokeApply);
        sb.append(", recoveryApply=").append(recoveryApply);
        sb.append(", freezeApply=").append(freezeApply);
        sb.append('}');
        return sb.toString();
    }
}
