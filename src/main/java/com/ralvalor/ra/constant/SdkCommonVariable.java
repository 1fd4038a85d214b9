/*
 * Keeps two static maps shared by every caller in the process: one for header values and one for
 * certificate-apply strings. The getters return the live map rather than a copy, so an entry
 * written by one caller is seen by all. The maps start as ConcurrentHashMap, which rejects null
 * keys and values.
 */
package com.ralvalor.ra.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkCommonVariable {

    /**
     * headerInfo 结构体信息存储
     */
    private static Map<String, Object> headerMap = new ConcurrentHashMap<>();

    /**
     * certificateApply结构体信息存储
     */
    private static Map<String, String> applyMap = new ConcurrentHashMap<>();

    public static Map<String, String> getApplyMap() {
        return applyMap;
    }

    /**
     * Stores the caller's map object itself rather than copying its entries, so later changes to
     * that map are seen by every reader.
     */
    public static void setApplyMap(Map<String, String> applyMap) {
        SdkCommonVariable.applyMap = applyMap;
    }

    public static Map<String, Object> getHeaderMap() {
        return headerMap;
    }

    public static void setHeaderMap(Map<String, Object> headerMap) {
        SdkCommonVariable.headerMap = headerMap;
    }
}
