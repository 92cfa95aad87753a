package com.pn.sdk.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.pn.sdk.utils.PnLog;

/**
 * 运行时权限申请：从设置页面返回(onActivityResult)时重新检查权限并回调结果
 */
public class RuntimePermissionsRequester {
    private static final String TAG = "PnSDK RuntimePermissionsRequester";
    private final Activity activity;
    private final int requestCodeWhenGoSetting;
    private final IRequestPermissionsListener listener;
    private final String[] permissions;

    public RuntimePermissionsRequester(Activity activity, int requestCodeWhenGoSetting, IRequestPermissionsListener listener, String... permissions) {
        this.activity = activity;
        this.requestCodeWhenGoSetting = requestCodeWhenGoSetting;
        this.listener = listener;
        this.permissions = permissions;
    }

    public void onActivityResult(int requestCode) {
        if (requestCode != requestCodeWhenGoSetting || listener == null) {
            return;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                PnLog.d(TAG, "设置页面返回，未授权: " + permission);
                listener.onFailed();
                return;
            }
        }
        PnLog.d(TAG, "设置页面返回，授权成功");
        listener.onSuccess();
    }
}
