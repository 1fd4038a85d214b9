// Stand-in for a library of the maker that can't be had here: the outcome of one HTTP call to the
// RA, either a payload (info) or an error. It counts as successful when it carries no error.
package com.ralvalor.pki.apache.client.result;

public class RAClientResult {

    private Object info;
    private ClientErrorMsg errorMsg;

    public boolean isSuccess() {
        return errorMsg == null;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public ClientErrorMsg getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(ClientErrorMsg errorMsg) {
        this.errorMsg = errorMsg;
    }
}
