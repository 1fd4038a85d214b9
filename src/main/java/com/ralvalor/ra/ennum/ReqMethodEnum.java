/*
 * HTTP request methods, each keeping its method name as a public string field.
 */
package com.ralvalor.ra.ennum;

public enum ReqMethodEnum {
    GET("GET"),

    POST("POST"),

    PUT("PUT");

    public String name;

    ReqMethodEnum(String name) {
        this.name = name;
    }
}
