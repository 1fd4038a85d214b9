/*
 * Pairs a free-text reason with an integer revocation reason code for a revocation still being
 * edited.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>编辑中的吊销</p>
 **/
public class EditRevokeApplyInfo {

    private String applyReason;
    /**
     * Boxed Integer so an unchosen code stays null; no range of codes is checked here.
     */
    private Integer revokeReason;

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    @Override
    public String toString() {
        // applyReason is quoted, revokeReason is not, e.g. applyReason='lost', revokeReason=1.
        return "EditRevokeApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", revokeReason=" + revokeReason +
                '}';
    }
}
