// Stand-in for a library of the maker that can't be had here: the error code and message of a
// failed HTTP call, as carried by RAClientResult.
package com.ralvalor.pki.apache.client.result;

public class ClientErrorMsg {

    private int errorCode;
    private String errorMsg;

    public ClientErrorMsg() {
    }

    public ClientErrorMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
