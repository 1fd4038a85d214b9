// Stand-in for a library of the maker that can't be had here: JSON serialisation via fastjson.
package com.ralvalor.pki.core.json;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static String object2Json(Object o) {
        return JSON.toJSONString(o);
    }
}
