/*
 * Immutable pair of a numeric error code and its message, set once in the constructor. Result
 * stores one to mark a failure, and Result.failure(ErrorEnum) fills it from an ErrorEnum constant.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>错误码与错误信息</p>
 **/
public class ErrorMsg {

    private int errorCode;
    private String errorMsg;

    public ErrorMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "ErrorMsg{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
