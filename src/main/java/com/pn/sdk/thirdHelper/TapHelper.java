/*
 * Wraps TapTap login so that each public entry point first checks whether a non-empty
 * "tap_clientid" is configured and does nothing otherwise; getTapVer then returns an empty string.
 * A login call moves to the UI thread, initializes the SDK with the client id, registers a
 * callback that turns success, cancel and error into ILoginListener.onLoginResult calls, and then
 * starts login with the "public_profile" scope. Throwables from the SDK calls are caught and
 * printed rather than passed to callers.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

/**
 * TapTap 登录的封装，未配置 tap_clientid 时不做任何操作
 */
public class TapHelper {
    private final static String TAG = "PnSDK TapHelper";

    /**
     * Re-reads the client id from config and hands it to the SDK; a Throwable here is logged and
     * swallowed, so callers get no failure signal.
     */
    public static void initTapTap(Activity activity) {
        PnLog.d(TAG, "initTapTap()");

        if (isConfigTap()) {
            String tapClientId = "";
            try {
                tapClientId = PnConfigParameterUtil.getConfig("tap_clientid");
                TapLoginHelper.init(activity, tapClientId);

            } catch (Throwable e) {
                PnLog.e(TAG, "初始化Tap发生异常，请将异常发给sdk开发人员");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a fixed version string when Tap is configured and "" when it is not.
     */
    public static String getTapVer() {
        PnLog.v(TAG, "**--getTapVer()--**");
        String logHead = "getTapVer(): ";

        String tapVer = "";

        if (!isConfigTap()) {
            PnLog.v(TAG, "!isConfigTap" + " 返回空字符串");
        }else {
            try {
                tapVer = "2.6.0";

                PnLog.i(TAG, logHead + tapVer);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return tapVer;
    }

    /**
     * Registers a fresh callback on each call; the listener must be non-null, because every
     * callback path calls it directly.
     */
    private static void registerLoginResult(final ILoginListener listener) {
        PnLog.d(TAG, "registerLoginResult()");

        if (isConfigTap()) {
            try {
                TapLoginHelper.TapLoginResultCallback loginResultCallback = new TapLoginHelper.TapLoginResultCallback() {
                    /**
                     * 登录成功回调
                     */
                    @Override
                    public void onLoginSuccess(AccessToken accessToken) {
                        PnLog.d(TAG, "onLoginSuccess");
                        // On success, the token's JSON goes in the second argument and the last
                        // three strings are left empty.
                        listener.onLoginResult(true, accessToken.toJsonString(), "", "", ""); //登录成功
                    }

                    /**
                     * 登录取消回调
                     */
                    @Override public void onLoginCancel() {
                        PnLog.d(TAG, "loginCancel");
                        // Both cancel and error report false, so callers tell them apart by the
                        // second argument: "" for cancel, the error JSON for failure.
                        listener.onLoginResult(false, "", "", "", ""); //登录取消
                    }

                    /**
                     * 登录错误回调
                     */
                    @Override public void onLoginError(AccountGlobalError accountGlobalError) {
                        PnLog.e(TAG, "loginFail: " + accountGlobalError.toJsonString());
                        listener.onLoginResult(false, accountGlobalError.toJsonString(), "", "", ""); //登录失败
                    }
                };

                TapLoginHelper.registerLoginCallback(loginResultCallback);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Init and callback registration are repeated on every login and run before startTapLogin, so
     * the result callback is in place when login begins; if Tap is not configured, the listener is
     * never called.
     */
    public static void login(final Activity activity, final ILoginListener listener) {
        PnLog.d(TAG, "login()");

        if (isConfigTap()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initTapTap(activity);
                    registerLoginResult(listener);
                    try {
                        TapLoginHelper.startTapLogin(activity, new String[]{"public_profile"});
                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no client id is configured.
     */
    public static void logout() {
        PnLog.d(TAG, "logout()");
        if (isConfigTap()) {
            try {
                TapLoginHelper.logout();
            } catch (Throwable e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Checks config on every call; TextUtils.isEmpty treats both null and "" as unconfigured.
     */
    private static boolean isConfigTap() {
        boolean isConfig;
        String tapClientId = PnConfigParameterUtil.getConfig("tap_clientid");
        if (TextUtils.isEmpty(tapClientId)) {
            PnLog.w(TAG, "tapClientId is empty, not config tap");
            isConfig = false;
        } else {
            PnLog.d(TAG, "has tapClientId , config tap");
            isConfig = true;
        }
        return isConfig;
    }
}
