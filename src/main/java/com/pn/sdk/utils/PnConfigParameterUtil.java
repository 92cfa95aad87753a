package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

/**
 * 读取 assets/pnsdk/config.json 中的配置项
 */
public class PnConfigParameterUtil {
    private static final String TAG = "PnSDK PnConfigParameterUtil";

    /**
     * @return 配置值，未配置时返回 null
     */
    public static String getConfig(String key) {
        JSONObject config = PnApplication.configJSONObject;
        if (config == null || key == null || config.isNull(key)) {
            PnLog.v(TAG, "getConfig(" + key + "): not configured");
            return null;
        }
        return String.valueOf(config.opt(key));
    }
}
