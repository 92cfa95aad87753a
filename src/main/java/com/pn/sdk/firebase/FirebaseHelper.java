package com.pn.sdk.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

public class FirebaseHelper {
    private static final String TAG = "PnSDK FirebaseHelper";

    /**
     * 打开本应用的通知设置页面，让用户开启推送
     */
    public static void goNotifactionSetting() {
        Context context = PnApplication.mPnApplication;
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            PnLog.e(TAG, "打开通知设置失败: " + e);
        }
    }
}
