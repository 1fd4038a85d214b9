/*
 * Serializes any object to a JSON string with fastjson, rethrowing any failure as SdkJsonException
 * with the cause kept.
 */
package com.ralvalor.ra.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON工具类
 */
public class SdkJsonUtils {

    /**
     * 对象转JSON字符串
     *
     * @param object 对象
     * @return JSON字符串
     */
    public static String object2Json(Object object) {
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            throw new SdkJsonException("对象转换JSON异常", e);
        }
    }
}
