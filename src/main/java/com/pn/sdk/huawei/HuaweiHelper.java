package com.pn.sdk.huawei;

import com.huawei.system.BuildEx;
import com.pn.sdk.utils.PnLog;

public class HuaweiHelper {
    private static final String TAG = "PnSDK HuaweiHelper";

    /**
     * 是否鸿蒙系统（华为设备上 BuildEx.getOsBrand() 返回 "harmony"），其他设备或出错时返回 false
     */
    public static boolean isHarmonyOS() {
        try {
            return "harmony".equalsIgnoreCase(BuildEx.getOsBrand());
        } catch (Throwable e) {
            PnLog.v(TAG, "isHarmonyOS: " + e);
            return false;
        }
    }
}
