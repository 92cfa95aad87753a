/*
 * Names keys for temporary in-memory data held in PnApplication.tempCache and removes entries from
 * it; nothing here is persisted.
 */
package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

/**
 * 非永久存储数据 --存入内存中，闪退后，数据丢弃。
 */
public class PnTemp {
    private static final String TAG = "PnSDK  PnTemp";

    // 临时数据 -- pnsdk 签名参数
    public static final String KEY_PRIVATE_SIGNED = "privateSigned";
    public static final String KEY_TEMP_PRIVATE_ANTI_STATUS = "privateAntiAStatus";
    /**
     * 临时数据移除方法
     *
     * @param key
     */
    public static void remove(String key) {
        PnLog.d(TAG, "移除临时数据： "+key);
        PnApplication.tempCache.remove(key);
    }
}
