// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push): not the real SDK; registering fails (no push server) unless a test sets a device id.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void setNotificationSmallIcon(int iconId);
}
