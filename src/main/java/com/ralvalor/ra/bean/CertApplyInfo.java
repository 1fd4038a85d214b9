/*
 * Groups the detail record of each kind of certificate application, one field per kind. Freeze and
 * unfreeze both use FreezeApplyInfo and are told apart only by which field holds the record.
 * Setters are independent, so any mix of fields may be set or null, and toString shows all six.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>证书申请详情</p>
 **/
public class CertApplyInfo {

    private IssueApplyInfo issueApplyInfo;
    private UpdateApplyInfo updateApplyInfo;
    private RevokeApplyInfo revokeApplyInfo;
    private RecoveryApplyInfo recoveryApplyInfo;
    private FreezeApplyInfo freezeApplyInfo;
    /**
     * Same type as freezeApplyInfo; a record stored here is the unfreeze case, so reading the
     * other getter returns the other operation's data.
     */
    private FreezeApplyInfo unfreezeApplyInfo;

    public IssueApplyInfo getIssueApplyInfo() {
        return issueApplyInfo;
    }

    public void setIssueApplyInfo(IssueApplyInfo issueApplyInfo) {
        this.issueApplyInfo = issueApplyInfo;
    }

    public UpdateApplyInfo getUpdateApplyInfo() {
        return updateApplyInfo;
    }

    public void setUpdateApplyInfo(UpdateApplyInfo updateApplyInfo) {
        this.updateApplyInfo = updateApplyInfo;
    }

    public RevokeApplyInfo getRevokeApplyInfo() {
        return revokeApplyInfo;
    }

    public void setRevokeApplyInfo(RevokeApplyInfo revokeApplyInfo) {
        this.revokeApplyInfo = revokeApplyInfo;
    }

    public RecoveryApplyInfo getRecoveryApplyInfo() {
        return recoveryApplyInfo;
    }

    public void setRecoveryApplyInfo(RecoveryApplyInfo recoveryApplyInfo) {
        this.recoveryApplyInfo = recoveryApplyInfo;
    }

    public FreezeApplyInfo getFreezeApplyInfo() {
        return freezeApplyInfo;
    }

    public void setFreezeApplyInfo(FreezeApplyInfo freezeApplyInfo) {
        this.freezeApplyInfo = freezeApplyInfo;
    }

    /**
     * Returns null until setUnfreezeApplyInfo is called; independent of getFreezeApplyInfo.
     */
    public FreezeApplyInfo getUnfreezeApplyInfo() {
		return unfreezeApplyInfo;
	}

	public void setUnfreezeApplyInfo(FreezeApplyInfo unfreezeApplyInfo) {
		this.unfreezeApplyInfo = unfreezeApplyInfo;
	}


	@Override
    public String toString() {
        // Appends each nested record's own toString in field order; a null field appears as null,
        // e.g. an issue-only record prints updateApplyInfo=null through unfreezeApplyInfo=null.
        final StringBuilder sb = new StringBuilder("CertApplyInfo{");
        sb.append("issueApplyInfo=").append(issueApplyInfo);
        sb.append(", updateApplyInfo=").append(updateApplyInfo);
        sb.append(", revokeApplyInfo=").append(revokeApplyInfo);
        sb.append(", recoveryApplyInfo=").append(recoveryApplyInfo);
        sb.append(", freezeApplyInfo=").append(freezeApplyInfo);
        sb.append(", unfreezeApplyInfo=").append(unfreezeApplyInfo);
        sb.append('}');
        return sb.toString();
    }
}
