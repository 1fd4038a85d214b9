/*
 * Carries the two inputs of a key-recovery request, a free-text reason and the signing certificate
 * serial number, as plain mutable fields.
 */
package com.ralvalor.ra.bean;

public class RecoveryApply {

	/**
	 * 申请理由
	 */
    private String applyReason;

	/**
	 * 证书签名序列号
	 */
    private String signSn;

    /**
     * Needed because declaring the signSn constructor removes the implicit no-argument
     * constructor.
     */
    public RecoveryApply() {
	}

	public RecoveryApply(String signSn) {
		this.signSn = signSn;
	}

	public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

	@Override
	public String toString() {
		// A null field is appended as the text null, so new RecoveryApply("01") prints
		// applyReason='null' with the quotes kept.
		final StringBuilder sb = new StringBuilder("RecoveryApply{");
		sb.append("applyReason='").append(applyReason).append('\'');
		sb.append(", signSn='").append(signSn).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
