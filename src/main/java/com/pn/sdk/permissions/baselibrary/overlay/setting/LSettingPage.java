package com.pn.sdk.permissions.baselibrary.overlay.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pn.sdk.permissions.baselibrary.source.ActivitySource;
import com.pn.sdk.utils.PnLog;

/**
 * 打开本应用的系统设置页面（应用详情），用户可以在那里授予权限
 */
public class LSettingPage {
    private static final String TAG = "PnSDK LSettingPage";
    private final ActivitySource source;

    public LSettingPage(ActivitySource source) {
        this.source = source;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", source.getContext().getPackageName(), null));
        try {
            source.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            PnLog.e(TAG, "open application settings failed: " + e);
        }
    }
}
