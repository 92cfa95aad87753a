// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push): not the real SDK; registering fails (no push server) unless a test sets a device id.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public final class PushServiceFactory {
    /** Test API: the device id the push server hands out on register; null = no server, register fails. */
    public static String testDeviceId;

    private static PushInitConfig config;
    private static final Service SERVICE = new Service();

    public static void init(PushInitConfig initConfig) { config = initConfig; }

    public static CloudPushService getCloudPushService() { return SERVICE; }

    private static final class Service implements CloudPushService {
        private String deviceId;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (config == null) { callback.onFailed("-1", "PushServiceFactory.init was not called"); return; }
            if (testDeviceId == null) { callback.onFailed("-2", "no push server reachable"); return; }
            deviceId = testDeviceId;
            callback.onSuccess("success");
        }

        @Override
        public String getDeviceId() { return deviceId; }

        @Override
        public void setNotificationSmallIcon(int iconId) { }
    }
}
