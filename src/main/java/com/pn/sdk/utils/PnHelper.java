/*
 * Static helpers shared across the SDK: a time-based guard against repeated clicks, string lookup
 * in a chosen language, resource id lookup by name, toasts forced onto the main thread, and a
 * check for a configured QQ app id. The click guard keeps one static timestamp shared by every
 * caller. The resource and toast helpers use the global PnApplication.mPnApplication, so it must
 * be set before they are called.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

import java.util.Locale;

/**
 * <p> 描述: 辅助工具类 </p>
 **/
public class PnHelper {
    private static final int SPACE_TIME = 500;
    /**
     * Time of the previous isDoubleClick call in epoch milliseconds; 0 means no click has been
     * recorded.
     */
    private static long lastClickTime;
    private static final String TAG = "SDK XDHelper";

    //防止重复点击
    public static void initLastClickTime() {
        // Resetting to 0 makes the next isDoubleClick call return false.
        lastClickTime = 0;
    }

    /**
     * Returns true when this call comes within SPACE_TIME (500 ms) of the previous one. For
     * example, a previous call at 1000 and this one at 1400 differ by 400, so the result is true.
     * The timestamp is updated on every call, so taps 400 ms apart keep returning true. The method
     * is synchronized so concurrent callers read and write lastClickTime in turn.
     */
    public synchronized static boolean isDoubleClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > SPACE_TIME) {
            flag = false;
        }
        lastClickTime = currentTime;
        return flag;
    }

    public static String getStringByLanguage(Activity acitivity, String strID, String language) {
        Locale locale = LocaleConfigurationWrapper.getLocale(language);
        // Builds Resources bound to the requested locale, so the lookup returns that language's
        // text instead of the device's.
        Resources currentResources = LocaleConfigurationWrapper.getLocaleResource(acitivity, locale);
        // The id is resolved by name in the app package; getIdentifier returns 0 for an unknown
        // name, and getString then throws Resources.NotFoundException.
        return currentResources.getString(PnHelper.getIdentifier(acitivity, strID, "string"));
    }

    public static String getStringByLanguage(Context context, String strID, String language) {
        Locale locale = LocaleConfigurationWrapper.getLocale(language);
        Resources currentResources = LocaleConfigurationWrapper.getLocaleResource(context, locale);
        return currentResources.getString(PnHelper.getIdentifier(context, strID, "string"));
    }

    /**
     * 根据给出的属性名和资源类型获取对应的资源ID
     *
     * @param name 属性名
     * @param def  参数类型
     * @return 资源ID
     */
    public static int getIdentifier(String name, String def) {
        return PnApplication.mPnApplication.getResources().getIdentifier(name, def,
                PnApplication.mPnApplication.getPackageName());
    }

    public static int getIdentifier(Context context, String name, String def) {
        return context.getApplicationContext().getResources().getIdentifier(name, def,
                context.getPackageName());
    }

    /**
     * 弹出Message辅助类方法
     */
    public static void showToast(final String msg) {
        PnLog.d(TAG, "showToast msg: " + msg);
        // Context.getMainExecutor exists only from API 28, so older versions post through a
        // Handler on the main looper; either way showMessage runs on the main thread, so callers
        // may be on any thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PnApplication.mPnApplication.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(msg);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(msg);
                }
            });
        }
    }

    /**
     * 方法描述：检查是否配置了 QQ APPID
     *
     * @return 已配置返回 true，否则返回 false
     */
    public static boolean hasTencent() {
        PnLog.v(TAG, "**--getAppId()--**");
        boolean isTencent = false;
        String strAppId = PnConfigParameterUtil.getConfig("qq_appid");
        // A null or empty value both count as not configured, and the method returns false.
        if (TextUtils.isEmpty(strAppId)) {
            PnLog.e(TAG, "getAppId()>> not config qq appId , please check! return empty!");
        } else {
            PnLog.i_permission(TAG, "appId :" + strAppId);
            isTencent = true;
        }
        return isTencent;
    }

}
