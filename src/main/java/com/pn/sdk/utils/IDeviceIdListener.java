package com.pn.sdk.utils;

/**
 * 设备id获取回调（可能在子线程回调）
 */
public interface IDeviceIdListener {
    void onDeviceId(String deviceId);
}
