package com.zenvorio.gamety;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * 渠道 SDK 插件的基类. 没有渠道 SDK 时就用它本身:
 * 强制隐私弹框由 application meta-data "ZENVORIO_FORCE_PRIVACY" 打开, 同意后 (ShowForcePrivacyActivity) 不再弹出.
 */
public class SDKBase extends PluginBase {
    static final String PREF_PRIVACY_ACCEPTED = "ForcePrivacyAccepted";

    public boolean isShowForcePrivacy(Activity activity) {
        if (!Utils.getMetaBoolValue(activity.getApplication(), "ZENVORIO_FORCE_PRIVACY")) {
            return false;
        }
        return !activity.getSharedPreferences("Zenvorio", Context.MODE_PRIVATE).getBoolean(PREF_PRIVACY_ACCEPTED, false);
    }

    /** 渠道 SDK 额外要求的必需权限, 无则 null */
    public List<String> getForcePermissions() {
        return null;
    }

    /** 通知图标: 应用图标 */
    public int getAppIcon() {
        return mApplication != null ? mApplication.getApplicationInfo().icon : 0;
    }
}
