/*
 * Unchecked exception for JSON file errors, built from a message with an optional cause.
 */
package com.ralvalor.ra.utils;

/**
 * JSON文件操作异常
 *
 */
public class SdkJsonException extends RuntimeException {

    private static final long serialVersionUID = -4051778567054781546L;

    public SdkJsonException(String msg){
        super(msg);
    }

    public SdkJsonException(String msg,Throwable e) {
        super(msg,e);
    }
}
