package com.pn.sdk.utils;

import android.util.Log;

/**
 * SDK 日志封装：v/d/i/w/e 始终输出到 android.util.Log；
 * 敏感信息（appid、jwt 明文、订单信息）只在 isOutLog 打开时输出（剪贴板内容为 "pnsdk.log" 时由 JsApi 打开）。
 */
public class PnLog {
    public static boolean isOutLog = false;

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 敏感数据日志，仅在开启日志输出时打印
     */
    public static void i_permission(String tag, String msg) {
        if (isOutLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
