/*
 * Request data for a freeze action: a reason, the serial of the signing certificate, and a boolean
 * flag.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>冻结申请请求信息</p>
 **/
public class FreezeApply {

    private String applyReason;

    private String signSn;
    
    /**
     * Boxed Boolean: true, false, or null when not set.
     */
    private Boolean isFreeze;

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
    
    /**
     * Accessor names drop the is prefix, so bean tools see a property named freeze, not isFreeze.
     */
    public Boolean getFreeze() {
		return isFreeze;
	}

	public void setFreeze(Boolean freeze) {
		isFreeze = freeze;
	}

	@Override
    public String toString() {
        // Strings are quoted and isFreeze is not, e.g. FreezeApply{applyReason='x', signSn='01',
        // isFreeze=true}.
        final StringBuilder sb = new StringBuilder("FreezeApply{");
        sb.append("applyReason='").append(applyReason).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append(", isFreeze=").append(isFreeze);
        sb.append('}');
        return sb.toString();
    }
}
