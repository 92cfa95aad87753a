package com.pn.sdk.utils;

import java.util.TreeMap;

/**
 * 页面参数集合（按key排序），可直接传给 new JSONObject(Map)
 */
public class Parameter extends TreeMap<String, String> {

    public Parameter add(String key, String value) {
        put(key, value == null ? "" : value);
        return this;
    }
}
