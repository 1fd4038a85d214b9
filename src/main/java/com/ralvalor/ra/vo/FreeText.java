/*
 * Plain mutable bean of four values with no checks, each of which may be null, read and written
 * only through its getters and setters.
 */
package com.ralvalor.ra.vo;

import com.ralvalor.ra.bean.DoubleCode;

/**
 * @Description:
 * <p>CMP消息头中的附加信息</p>
 **/
public class FreeText {
    // 申请编号
    private String applyNo;
    // 第三方系统证书序列号
    private String signSn;
    // 双码
    private DoubleCode doubleCode;
    // 密钥格式
    private Integer keyFormat;

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public DoubleCode getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(DoubleCode doubleCode) {
        this.doubleCode = doubleCode;
    }

    /**
     * keyFormat is an Integer, so an unset value stays null and is kept distinct from zero.
     */
    public Integer getKeyFormat() {
        return keyFormat;
    }

    public void setKeyFormat(Integer keyFormat) {
        this.keyFormat = keyFormat;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and doubleCode appears through its own toString.
        return "FreeText{" +
                "applyNo='" + applyNo + '\'' +
                ", signSn='" + signSn + '\'' +
                ", doubleCode=" + doubleCode +
                ", keyFormat=" + keyFormat +
                '}';
    }
}
