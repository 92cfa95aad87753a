package com.pn.sdk.utils;

import java.net.URLDecoder;

public class CometUtility {
    private static final String TAG = "PnSDK CometUtility";

    /**
     * URL 解码（UTF-8），失败时原样返回
     */
    public static String urldecode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            PnLog.e(TAG, "urldecode() fail: " + e.getMessage());
            return str;
        }
    }
}
