/*
 * Wraps a phone-number one-tap login library behind a lazily created singleton. Construction reads
 * a business id from config and initializes the shared QuickLogin instance. prefetchMobileNumber
 * asks the library for the device's number, and login chains that prefetch into the library's
 * one-pass token request. Results come back only through listener callbacks, and a successful
 * prefetch also stores the token and number in the application's temporary cache. The login page's
 * look comes from the current orientation and the host app's launcher icon.
 */
package com.pn.sdk.netease;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;


public class NeteaseQuicklogin {

    private static final String TAG = "PnSDK NeteaseQuicklogin 一键登录：";
    /**
     * Static and set only by the constructor, so it keeps the context from the first successful
     * getInstance call.
     */
    private static Context mContext;
    private static NeteaseQuicklogin instance = null;
    private static QuickLogin quickLogin = null;

    /**
     * Returns null when context is null. Otherwise double-checked locking creates the instance
     * once, and later calls ignore their context argument.
     */
    public static NeteaseQuicklogin getInstance(Context context) {
        if(context == null) {
            PnLog.e(TAG,"context is null , getInstance fail!");
            return null;
        }
        if (instance == null) {
            synchronized (NeteaseQuicklogin.class) {
                if (instance == null) {
                    instance = new NeteaseQuicklogin(context);
                }
            }
        }
        return instance;
    }

    private NeteaseQuicklogin(Context context) {
        mContext = context;
        // Both Exception and Error from initialization are caught and logged, so construction
        // never throws and the instance is returned even when init failed.
        try {
            init(context);
        } catch (Exception e) {
            PnLog.e(TAG,"初始化网易一键登录失败");
            e.printStackTrace();
        } catch (Error error) {
            PnLog.e(TAG,"初始化网易一键登录错误");
            error.printStackTrace();
        }
    }

    private void init(Context context) {
        PnLog.d(TAG, "init");
        String businessId = PnConfigParameterUtil.getConfig("ntauth_key");
        PnLog.d(TAG, "businessId: " + businessId);

        // Held in a static field and used directly by the prefetch, login and UI-config steps
        // below.
        quickLogin = QuickLogin.getInstance();
        quickLogin.init(context, businessId);
    }




    /**
     * Reports only whether prefetching succeeded; the token and number go to the cache instead.
     */
    private interface IPrefetchMobileListener {
        void onGetMobileResult(boolean isSuccess);
    }

    public void prefetchMobileNumber(IPrefetchMobileListener prefetchMobileListener) {

        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                PnLog.d(TAG, "预取号成功，手机号为：" + mobileNumber);

                // The listener is notified before the token and number are cached, so code reading
                // the cache synchronously inside onGetMobileResult will not yet see this call's
                // values.
                if (prefetchMobileListener != null) {
                    prefetchMobileListener.onGetMobileResult(true);
                }

                // Stored under the keys "nttoken" and "mobileNum". The error path writes nothing,
                // so values from an earlier success stay in the cache.
                PnApplication.tempCache.put("nttoken", YDToken);
                PnApplication.tempCache.put("mobileNum", mobileNumber);

            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                PnLog.d(TAG, "预取号失败，失败原因：" + msg);

                if (prefetchMobileListener != null) {
                    prefetchMobileListener.onGetMobileResult(false);
                }


            }
        });
    }


    /**
     * Runs a prefetch whose only effects are the log line and, on success, the cache write.
     */
    public void prefetchMobileNumber() {
        prefetchMobileNumber(null);
    }




    /**
     * loginListener must be non-null, since every outcome calls it. Success passes true,
     * accessCode and YDToken with two empty strings. Each failure passes false, empty strings and
     * a message in the last argument.
     */
    public void login(ILoginListener loginListener) {
        prefetchMobileNumber(new IPrefetchMobileListener() {
            @Override
            public void onGetMobileResult(boolean isSuccess) {
                if (isSuccess) {
                    // If building or applying the UI config throws, the error is logged and
                    // onePass still runs with whatever config the library already holds.
                    try {
                        quickLogin.setUnifyUiConfig(getUiConfig());
                    } catch (Exception e) {
                        PnLog.e(TAG,"设置页面样式发生错误：");
                        e.printStackTrace();
                    }
                    PnLog.d(TAG, "login,预取号成功,执行一键登录");
                    quickLogin.onePass(new QuickLoginTokenListener() {
                        @Override
                        public void onGetTokenSuccess(String YDToken, String accessCode) {
                            PnLog.d(TAG, "一键登录成功");
                            loginListener.onLoginResult(true,accessCode,YDToken,"","");
                            // Closes the library's login page after the result is delivered; the
                            // error branch does the same.
                            quickLogin.quitActivity();
                        }

                        @Override
                        public void onGetTokenError(String YDToken, String msg) {
                            PnLog.d(TAG, "一键登录失败，失败原因：" + msg);
                            loginListener.onLoginResult(false,"","","","一键登录失败");
                            quickLogin.quitActivity();
                        }
                    });
                } else {
                    PnLog.e(TAG, "login,预取号失败,不执行一键登录");
                    loginListener.onLoginResult(false,"","","","一键登录预取号失败。");
                }
            }
        });
    }











    private UnifyUiConfig getUiConfig() {
        PnLog.d(TAG, "getUiConfig");
        int orientation = PnUtils.getScreenOrientation(mContext);
        // PnUtils reports landscape as 0
        boolean isLandscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? true : false;

        // Resolves the host package's launcher activity to read its icon resource id, then loads
        // that drawable for use as the login page logo.
        PackageManager pm = PnApplication.mPnApplication.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(PnApplication.mPnApplication.getPackageName());
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int appIcon =  resolveInfo.getIconResource();

        Drawable appIconDrawable = mContext.getResources().getDrawable(appIcon);

        // The login button background is passed as the drawable's resource id converted to a
        // String, and the back key is enabled on the page.
        return new UnifyUiConfig.Builder()
                .setLandscape(isLandscape)

                .setLoginBtnBackgroundRes(String.valueOf(R.drawable.umcsdk_login_btn_bg))


                .setLogoIconDrawable(appIconDrawable)
                .setBackPressedAvailable(true)
                .build(mContext);
    }






}
