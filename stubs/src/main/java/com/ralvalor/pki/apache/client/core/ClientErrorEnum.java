// Stand-in for a library of the maker that can't be had here: error codes of the HTTP client layer.
package com.ralvalor.pki.apache.client.core;

public enum ClientErrorEnum {

    RESOLVE_CLIENT_RESULT_EXCEPTION(50001, "解析客户端返回结果异常");

    public final int code;
    public final String desc;

    ClientErrorEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
