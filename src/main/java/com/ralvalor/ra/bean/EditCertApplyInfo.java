/*
 * Wraps the in-progress edit record for one of three application kinds: issue, update or revoke.
 * Unlike CertApplyInfo it has no recovery or freeze slots. Each setter touches only its own field,
 * so which slot is filled is decided by the code that builds the object.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>正在进行编辑的证书申请</p>
 **/
public class EditCertApplyInfo {

    private EditIssueApplyInfo editIssueApplyInfo;
    private EditUpdateApplyInfo editUpdateApplyInfo;
    private EditRevokeApplyInfo editRevokeApplyInfo;

    public EditIssueApplyInfo getEditIssueApplyInfo() {
        return editIssueApplyInfo;
    }

    public void setEditIssueApplyInfo(EditIssueApplyInfo editIssueApplyInfo) {
        this.editIssueApplyInfo = editIssueApplyInfo;
    }

    public EditUpdateApplyInfo getEditUpdateApplyInfo() {
        return editUpdateApplyInfo;
    }

    public void setEditUpdateApplyInfo(EditUpdateApplyInfo editUpdateApplyInfo) {
        this.editUpdateApplyInfo = editUpdateApplyInfo;
    }

    public EditRevokeApplyInfo getEditRevokeApplyInfo() {
        return editRevokeApplyInfo;
    }

    public void setEditRevokeApplyInfo(EditRevokeApplyInfo editRevokeApplyInfo) {
        this.editRevokeApplyInfo = editRevokeApplyInfo;
    }

    @Override
    public String toString() {
        // Concatenation calls each nested toString; a null slot prints as null, e.g.
        // editRevokeApplyInfo=null.
        return "EditCertApplyInfo{" +
                "editIssueApplyInfo=" + editIssueApplyInfo +
                ", editUpdateApplyInfo=" + editUpdateApplyInfo +
                ", editRevokeApplyInfo=" + editRevokeApplyInfo +
                '}';
    }
}
