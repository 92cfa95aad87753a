/*
 * Serves as the host game's single entry point into the SDK. init applies config overrides, saves
 * the values to PnSP, sets up third-party services and, once a device id exists, loads an init
 * page into a WebView. Payment, navigation, login and permission calls mostly pack their arguments
 * into an Intent for PnMainActivity, and results reach the game as broadcasts limited to the app's
 * own package. Sign-in state sits in PnApplication.tempCache and PnSP, and signOut clears it
 * before notifying the game. Permission requests share waitingGrantlist, a one-shot receiver and a
 * stored denied list, so requestPermissions has to run before onRequestPermissionsResult can
 * report completion.
 */
package com.pn.sdk.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.bytedance.applog.AppLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.baselibrary.overlay.setting.LSettingPage;
import com.pn.sdk.permissions.baselibrary.source.ActivitySource;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.IDeviceIdListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnTemp;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;
import com.tds.tapdb.sdk.TapDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    private final static String TAG = "PnSDK Api";
    public static String SDK_VER = "2022-12-08 17:00:00";
    /**
     * Created lazily by getInstance and shared by every caller, so the instance fields below, such
     * as the permission list, the listener and the login helper, are shared as well.
     */
    private static Api instance = null;
    /**
     * Static WebView that init creates and the device-id callback loads into; each init call
     * replaces it with a new view bound to that activity.
     */
    private static PnWebView pnWebView;
    /**
     * Replaced by ali on each one-key login attempt and then used to request the token.
     */
    AliMobileLoginHelper aliMobileLoginHelper;
    /**
     * Request code that permission() passes to ActivityCompat.requestPermissions in its PERMIT
     * branch.
     */
    public static final int REQUEST_PERMISSION_CODE = 50001;
    /**
     * Broadcast action that onRequestPermissionsResult sends and the receiver registered by
     * requestPermissions listens for.
     */
    public static final String REQUEST_PERMISSION_ACTION = "requestPermissions";
    /**
     * Login type keys: signIn dispatches on the caller's type, and signOut compares the loginType
     * value saved in PnSP against them.
     */
    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_HUAWEI = "huawei";
    public static final String LOGIN_TYPE_WECHAT = "wechat";
    public static final String LOGIN_TYPE_TWITTER = "twitter";
    public static final String LOGIN_TYPE_TAPTAP = "taptap";
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_SMS = "sms";
    public static final String LOGIN_TYPE_GUEST = "guest";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_ATAUTH = "atauth";
    public static final String LOGIN_TYPE_NTAUTH = "ntauth";


    /**
     * Double-checked creation: the outer test skips locking once the object exists, and the inner
     * test under the class lock keeps two threads that both saw null from building two instances.
     */
    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    /**
     * Persists the final init values to PnSP under fixed keys. init passes the channel after its
     * config override and language suffix, not the raw argument.
     */
    private void saveInit(String appid, String appkey, String channel, String langid) {
        PnSP.put("appid", appid);
        PnSP.put("appkey", appkey);
        PnSP.put("channel", channel);
        PnSP.put("langid", langid);
    }

    /**
     * Order matters here: config overrides come first, third parties are set up with the final
     * channel, and the WebView is created before the device-id request so the asynchronous
     * callback has a view to load into.
     */
    public void init(final Activity activity, String appid, String appkey, String channel, String langid) {

        PnLog.d(TAG, String.format(Locale.CHINA, "init(activity,%s, ***, %s, %s)", appid, channel, langid));

        // Values from PnConfigParameterUtil win over the arguments, and an empty or missing config
        // value leaves the caller's argument in place.
        String appId = PnConfigParameterUtil.getConfig("appid");
        String channelId = PnConfigParameterUtil.getConfig("channel");

        if (!TextUtils.isEmpty(appId)) {
            appid = appId;
            PnLog.d(TAG, "优先使用配置的Appid：" + appId);
        }

        if (!TextUtils.isEmpty(channelId)) {
            channel = channelId;
            PnLog.d(TAG, "优先使用配置的Channel: " + channelId);
        }

        // Appends the system language to any non-empty channel. For example, if
        // PnUtils.getSyslang() gave "en", channel "cn" becomes "cn_en". An empty channel stays
        // empty and only a warning is logged.
        if (!TextUtils.isEmpty(channel)) {
            channel = channel + "_" + PnUtils.getSyslang();
            PnLog.d(TAG, "custom channel: " + channel);
        } else {
            PnLog.w(TAG, "channel is empty! ");
        }

        // Init Third Party
        DataHelper.initialThirdParty(channel);

        // Save
        saveInit(appid, appkey, channel, langid);

        PnLog.i(TAG, "设备信息1：" + PnUtils.getDeviceInfo());

        // Init Webview
        pnWebView = new PnWebView(activity);

        // get deviceid async
        PnUtils.initDeviceId(activity, new IDeviceIdListener() {
            @Override
            public void onDeviceId(String deviceId) {
                PnLog.i(TAG, "DeviceId：" + deviceId);
                // WebView methods must run on the thread that owns the view, so this work is
                // posted through JsUtils.executeMain. The PnSDKNative bridge is added before
                // loadUrl so init.html can call it from its first script.
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        // Init WebView jsInterface
                        PnLog.d(TAG, "open init.html");
                        pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
                        pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");
                    }
                });
            }
        });

        // check firebase newest token
        checkNewestFirebaseToken();

        // init wechat
        initWechat();

        // init taptap
        TapHelper.initTapTap(activity);

        // init tecent
        if (PnHelper.hasTencent()) {
            TencentHelper.init(activity);
        }

        // init applovin
        int applovinKeyId = PnHelper.getIdentifier("pn_applovin_sdk_key", "string");
        // The AppLovin key comes from a string resource looked up by name. Only a non-empty key
        // starts SDK setup, and any Throwable from that setup is printed and swallowed so init
        // still finishes.
        String appLovinKey = PnApplication.mPnApplication.getString(applovinKeyId);
        if (!TextUtils.isEmpty(appLovinKey)) {
            PnLog.d(TAG, "begin initialize AppLovinSdk.");
            try {
                AppLovinHelper.getInstance(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            PnLog.d(TAG, "appLovinKey is empty,Do not initialize AppLovinSdk.");
        }

    }

    /**
     * Epoch seconds of the last accepted getMultilingualText call; the starting zero lets the
     * first call through.
     */
    private static long lastGetLanguage = 0;

    public void getMultilingualText() {
        // Throttles in whole seconds. Calls at 1000.2 s and 1000.9 s both floor to 1000, so the
        // second is dropped. Calls at 1000.9 s and 1001.1 s differ by 1, so both pass.
        long current = System.currentTimeMillis() / 1000;
        long time = current - lastGetLanguage;
        if (time < 1) {
            PnLog.d(TAG, "getMultilingualText() time < 1s");
            return;
        }
        lastGetLanguage = current;
        requestMutilingualText();
    }

    @Deprecated
    public void requestMutilingualText() {
    }

    /**
     * Requires a signed-in state. Without it the game still gets a PnSDKPaymentNotification
     * broadcast, with every field empty, and no activity opens.
     */
    public void payment(Activity activity, String productId, String serverId, String nonce, String extra) {

        PnLog.d(TAG, String.format(Locale.CHINA, "payment(activity,%s, %s, %s, %s)", productId, serverId, nonce, extra));

        if (!isSigned()) {
            PnLog.d(TAG, "充值需要登录账号");
            PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");

            sendPaymentFailedBroadcast();
            return;
        }

        PnLog.d(TAG, "**--payment()--** : productId:" + productId + " srvid: " + serverId + " nonce: " + nonce);

        // 打开窗口
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "payment");
        intent.putExtra("product", productId);
        intent.putExtra("srvid", serverId);
        intent.putExtra("nonce", nonce);
        intent.putExtra("extra", extra);
        activity.startActivity(intent);

    }


    /**
     * Uses the same action as sendPaymentEndBroadcast, so a receiver can tell a failure from a
     * success only by the empty productid, nonce, orderid and transactionid extras.
     */
    public void sendPaymentFailedBroadcast() {
        PnLog.e(TAG, "充值失败(取消或者异常)，发送广播通知游戏");
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("productid", "");
        intent.putExtra("nonce", "");
        intent.putExtra("orderid", "");
        intent.putExtra("transactionid", "");
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }


    /**
     * 发送充值结束广播消息
     */
    public void sendPaymentEndBroadcast(String productid, String nonce, String orderid, String transactionid) {
        // Passes the four values through unchanged; a null argument becomes a null extra rather
        // than an empty string.
        PnLog.v(TAG, String.format(Locale.CHINA, "充值结束，发送广播 sendPaymentEndBroadcast(%s,%s,%s,%s)", productid, nonce, orderid, transactionid));
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("productid", productid);
        intent.putExtra("nonce", nonce);
        intent.putExtra("orderid", orderid);
        intent.putExtra("transactionid", transactionid);
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }


    /**
     * Opens PnMainActivity on the page named by type. roleId is carried under the extra key
     * version, and a null data becomes an empty extra string.
     */
    public void navigate(Activity activity, String type, String serverId, String nickname, String roleId, String data) {

        PnLog.d(TAG, String.format(Locale.CHINA, "navigate(activity,%s, %s, %s, %s, %s)", type, serverId, nickname, roleId, data));

        // 打开窗口
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("srvid", serverId);

        intent.putExtra("nickname", nickname);
        intent.putExtra("version", roleId);
        if (data == null) {
            intent.putExtra("extra", "");
        } else {
            intent.putExtra("extra", data);
        }
        activity.startActivity(intent);

    }

    /**
     * Variant of navigate that sends a name instead of the server, nickname and role fields; null
     * data again becomes an empty string.
     */
    public void navigate(Activity activity, String type, String name, String data) {

        PnLog.d(TAG, String.format(Locale.CHINA, "navigate(activity,%s, %s, %s)", type, name, data));

        // 打开窗口
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);

        if (data == null) {
            intent.putExtra("extra", "");
        } else {
            intent.putExtra("extra", data);
        }
        activity.startActivity(intent);

    }


    /**
     * Hands an external login to PnMainActivity. The fixed type requestLogin selects the flow, the
     * caller's type travels as provider, and data is passed on even when null.
     */
    public void requestLogin(Activity activity, String type, String openid, String data) {

        PnLog.d(TAG, String.format(Locale.CHINA, "requestLogin(activity,%s, %s, %s)", type, openid, data));

        // 打开窗口
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "requestLogin");
        intent.putExtra("provider", type);
        intent.putExtra("openid", openid);
        intent.putExtra("extra", data);
        activity.startActivity(intent);

    }

    /**
     * Unless data is exactly bind, FLAG_ACTIVITY_SINGLE_TOP makes Android reuse a PnMainActivity
     * already at the top of the task instead of stacking another; the bind case sets no flag.
     */
    public void requesSmstLogin(Activity activity, String data) {

        PnLog.d(TAG, String.format(Locale.CHINA, "requesSmstLogin(activity,%s)", data));

        // 打开窗口
        Intent intent = new Intent(activity, PnMainActivity.class);
        if (!TextUtils.equals(data, "bind")) {
            PnLog.d(TAG, "not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", "requestSmsLogin");
        intent.putExtra("extra", data);

        activity.startActivity(intent);
    }

    /**
     * Same launch rule as requesSmstLogin, with requestEmailLogin as the type.
     */
    public void requesEmailLogin(Activity activity, String data) {

        PnLog.d(TAG, String.format(Locale.CHINA, "requesEmailLogin(activity,%s)", data));

        // 打开窗口
        Intent intent = new Intent(activity, PnMainActivity.class);
        if (!TextUtils.equals(data, "bind")) {
            PnLog.d(TAG, "not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", "requestEmailLogin");
        intent.putExtra("extra", data);

        activity.startActivity(intent);
    }


    /**
     * 第三方登录
     */
    public void signIn(final Activity activity, String type, String data, ILoginListener loginListener) {
        PnLog.d(TAG, String.format(Locale.CHINA, "signIn(activity,%s, %s)", type, data));

        if (TextUtils.isEmpty(type)) {
            PnLog.d(TAG, "登录类型isEmpty");
            return;
        }

        // Each type is tested in its own if and the constants all differ, so at most one branch
        // runs. An empty type returns earlier, and a type matching no constant does nothing and
        // never calls loginListener.
        if (TextUtils.equals(type, LOGIN_TYPE_FACEBOOK)) {
            FacebookHelper.getInstance().login(activity, loginListener);
        }

        if (TextUtils.equals(type, LOGIN_TYPE_GOOGLE)) {
            GoogleHelper.signIn(activity, data, loginListener);
        }

        // Huawei login is tried only when HuaweiHelper.isHarmonyOS() is true; otherwise an error
        // is logged and the listener is not called.
        if (TextUtils.equals(type, LOGIN_TYPE_HUAWEI)) {
            if (HuaweiHelper.isHarmonyOS()) {
                HuaweiLoginHelper.getInstance(activity).SignInIdToken(activity, loginListener);
            } else {
                PnLog.e(TAG, "不是鸿蒙系统,不支持华为登录。传入的登录类型：" + type);
            }
        }

        if (TextUtils.equals(type, LOGIN_TYPE_WECHAT)) {
            WechatHelper.requestWxLogin("login", loginListener);
        }

        if (TextUtils.equals(type, LOGIN_TYPE_ATAUTH)) {
            ali(activity, loginListener);
        }

        if (TextUtils.equals(type, LOGIN_TYPE_NTAUTH)) {
            NeteaseQuicklogin.getInstance(activity).login(loginListener);
        }

        if (TextUtils.equals(type, LOGIN_TYPE_TWITTER)) {
        }

        if (TextUtils.equals(type, LOGIN_TYPE_TAPTAP)) {
            TapHelper.login(activity, loginListener);
        }

        // QQ login needs a Tencent configuration, checked with PnHelper.hasTencent(); without it
        // only an error is logged.
        if (TextUtils.equals(type, LOGIN_TYPE_QQ)) {
            if (PnHelper.hasTencent()) {
                TencentHelper.login(activity, loginListener);
            } else {
                PnLog.e(TAG, "缺少qq_appid配置");
            }
        }

        // SMS and email sign-in do not use loginListener; they open PnMainActivity through
        // requesSmstLogin or requesEmailLogin with data passed on.
        if (TextUtils.equals(type, LOGIN_TYPE_SMS)) {
            requesSmstLogin(activity, data);
        }

        if (TextUtils.equals(type, LOGIN_TYPE_EMAIL)) {
            requesEmailLogin(activity, data);
        }

    }

    /**
     * Clears local session state first, then logs out of the provider recorded in loginType, then
     * broadcasts PnSDKPassportNotification, reloads the JS pages and shows a farewell message.
     */
    public void signOut(Activity activity) {

        PnLog.d(TAG, "signOut()");

        // jwt and the offline flag are removed from persistent storage, and privateSigned from the
        // temporary store.
        PnSP.remove("jwt");

        // 取消掉离线标志
        PnSP.remove("privateEXITFlag");
        PnTemp.remove("privateSigned");


        // 执行第三方退出回调
        if (!TextUtils.isEmpty(PnConfigParameterUtil.getConfig("tapdb"))) {
            TapDB.clearUser();
        }

        // The AppLog user id is reset to null only when DataHelper.hasToutiaoConfig() is true; any
        // Throwable there is printed and ignored.
        if (DataHelper.hasToutiaoConfig()) {
            PnLog.d(TAG, "has toudiao,AppLog账户登出");
            try {
                AppLog.setUserUniqueID(null);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

        // google ,huawei,facebook,wechat logout
        // use local saved logintype

        String loginType = (String) PnSP.get("loginType", "");
        // Provider logout uses the loginType saved in PnSP, not the type given at sign-in. The key
        // is removed afterwards, so a second signOut skips this block.
        if (!TextUtils.isEmpty(loginType)) {
            if (TextUtils.equals(loginType, LOGIN_TYPE_GOOGLE)) {
                GoogleHelper.signOut(activity);
            } else if (TextUtils.equals(loginType, LOGIN_TYPE_HUAWEI)) {
                if (HuaweiHelper.isHarmonyOS()) {
                    HuaweiLoginHelper.getInstance(activity).signOut();
                }

            } else if (TextUtils.equals(loginType, LOGIN_TYPE_FACEBOOK)) {
                FacebookHelper.getInstance().logout();
            } else if (TextUtils.equals(loginType, LOGIN_TYPE_WECHAT)) {

            } else if (TextUtils.equals(loginType, LOGIN_TYPE_TAPTAP)) {
                TapHelper.logout();
            } else if (TextUtils.equals(loginType, LOGIN_TYPE_QQ)) {
                if (PnHelper.hasTencent()) {
                    TencentHelper.logout(activity);
                }
            } else if (TextUtils.equals(loginType, LOGIN_TYPE_NTAUTH)) {
                // For ntauth the call made is prefetchMobileNumber rather than a logout.
                NeteaseQuicklogin.getInstance(activity).prefetchMobileNumber();
            }
            PnSP.remove("loginType");
        }

        // 发送广播消息
        Intent intent = new Intent("PnSDKPassportNotification");
        // The broadcast carries no extras; the action alone signals the passport change to the
        // game.
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);

        jsLogout();

        PnMessage.showMessageTranslate("BYE");
    }

    /**
     * js logout
     */
    private void jsLogout() {

        // Builds two fresh WebViews on the application context inside a main-thread runnable: one
        // loads logout.html and the other init.html. Each has a no-op onPageData and its own JsApi
        // bridge named PnSDKNative.
        JsUtils.executeMain(new Runnable() {

            @Override
            public void run() {
                PnLog.d(TAG, "jsLogout()");
                PnWebView logoutWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                // Init WebView jsInterface
                logoutWebView.addJavascriptInterface(new JsApi(logoutWebView, null), "PnSDKNative");
                logoutWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/logout.html");
                PnWebView initWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                // Init WebView jsInterface
                initWebView.addJavascriptInterface(new JsApi(initWebView, null), "PnSDKNative");
                initWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");
            }
        });
    }

    /**
     * 获取登录状态
     */
    public static boolean isSigned() {
        // Only the exact string true in tempCache counts as signed; a null cache, a missing value
        // or any other text gives false.
        boolean isSigned = false;

        if (PnApplication.tempCache == null) {
            PnLog.d(TAG, "PnApplication.tempCache is null, return false");
            return false;
        }
        String signed = PnApplication.tempCache.get("privateSigned");

        if (TextUtils.isEmpty(signed)) {
            PnLog.d(TAG, "isSigned is empty , return false");
            return false;
        }

        if (TextUtils.equals(signed, "true")) {
            isSigned = true;
            PnLog.d(TAG, "isSigned is true , return true");
        } else {
            PnLog.d(TAG, "isSigned() return false");
        }
        return isSigned;
    }

    /**
     * 主动获取firebase最新token
     */
    public void checkNewestFirebaseToken() {
        // Asynchronous: the method returns at once, and the token is written to PnSP under
        // firebaseToken only when the task succeeds. A failure is only logged and leaves any older
        // stored token in place.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            PnLog.d(TAG, "getInstanceId failed: " + task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String newToken = task.getResult();
                        PnLog.d(TAG, "Firebase get new Instance ID token: " + newToken);
                        PnSP.put("firebaseToken", newToken);
                    }
                });
    }

    /**
     * facebook分享
     */
    public void facebookFeedWithImage(Activity activity, Bitmap bitmap, IFeedListener listener) {

        // Passes the bitmap and listener straight to FacebookHelper.
        FacebookHelper.getInstance().facebookFeedWithImage(activity, bitmap, listener);

    }

    /**
     * 主动查询最近的订单
     */
    public static void onRePurchases(final Activity activity) {

        // The pending-order check runs only for a signed-in user.
        if (!Api.isSigned()) {
            PnLog.d(TAG, "onRePurchases() , not signed , return!");
            return;
        }
        PnLog.d(TAG, "onRePurchases() , 执行查询补单。");
        Api.excuteRePurchases(activity);

    }

    /**
     * 主动查询最近的订单（延迟3秒）
     */
    public static void onRePurchasesDelayed(final Activity activity) {

        if (!Api.isSigned()) {
            PnLog.d(TAG, "onRePurchasesDelayed() , not signed , return!");
            return;
        }
        PnLog.d(TAG, "onRePurchasesDelayed 3秒后执行查询补单");
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The 3000 ms delay is counted from this call.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Foreground state is read when the delay ends, not when the task was scheduled.
                if (PnApplication.isForground) {
                    PnLog.d(TAG, "onRePurchasesDelayed() ,延迟了3秒并且应用活跃于前台，执行查询补单。");
                    Api.excuteRePurchases(activity);
                } else {
                    PnLog.d(TAG, "onRePurchasesDelayed() ,延迟了3秒，但是应用已经退到后台，不执行查询补单。");
                }
            }
        }, 3000);
    }

    /**
     * Static and built on demand. The purchase listener sets it to null after sending one payment
     * request broadcast, so the next excuteRePurchases call builds a fresh manager.
     */
    private static BillingManager mBillingManager;

    private static void excuteRePurchases(final Activity activity) {
        PnLog.d(TAG, "执行查询");

        // HarmonyOS devices use Huawei IAP; all other devices use the Play Billing wrapper below.
        if (HuaweiHelper.isHarmonyOS()) {

            HuaweiIAPHelper.getInstance().getPendingTransaction(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> inAppPurchaseDataList) {

                    if (inAppPurchaseDataList == null || inAppPurchaseDataList.size() == 0) {
                        PnLog.d(TAG, "onRePurchases(), 没有查询到未消费的商品");
                        return;
                    }

                    // Only the first pending transaction in the list is examined.
                    InAppPurchaseDataMy inAppPurchaseDataBean = inAppPurchaseDataList.get(0);
                    String productId = inAppPurchaseDataBean.getProductId();

                    if (TextUtils.isEmpty(productId)) {
                        PnLog.e(TAG, "onRePurchases(),productid is empty, return!!!!!");
                        return;
                    }
                    PnLog.d(TAG, "onRePurchases()--查询到存在未消费的商品: " + productId + " consumptionState: " + inAppPurchaseDataBean.getConsumptionState());


                    // Only a consumptionState of 0 sends PnSDKRequestPaymentNotification with the
                    // product id, after which PnApplication.repay is cleared.
                    if (inAppPurchaseDataBean.getConsumptionState() == 0) {
                        PnLog.d(TAG, "需要补单的购买项：" + productId);
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", productId);
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                        PnApplication.repay = false;
                    }


                }
            });

        } else {
            if (mBillingManager == null) {
                PnLog.d(TAG, "mBillingManager is null , rebuild billingManager");
                try {
                    // Construction sits inside a try because NoClassDefFoundError is thrown when
                    // the billing classes cannot be loaded at run time. In that case the error is
                    // logged, mBillingManager stays null and no query runs.
                    mBillingManager = new BillingManager(activity, new IBillingUpdatesListener() {
                        @Override
                        public void onBillingClientSetupFinished(boolean respond) {

                        }

                        @Override
                        public void onConsumeFinished(String token, int result) {

                        }

                        @Override
                        public void onBillingStates(int errCode) {

                        }

                        @Override
                        public void launchBillingFlow() {

                        }

                        // Of the listener methods, only this one acts. Each guard returns
                        // silently, so a purchase reaches the broadcast only if the manager still
                        // exists, repay is true, the purchase is not in progress and it is
                        // acknowledged.
                        @Override
                        public void onPurchaseUpdate(Purchase purchase, boolean isPurchasing) {

                            if (mBillingManager == null) {
                                PnLog.d(TAG, "mBillingManager is null, return");
                                return;
                            }

                            PnLog.d(TAG, "isPurchasing: " + isPurchasing + "   mBillingManager: " + mBillingManager.toString());

                            if (purchase == null) {
                                PnLog.d(TAG, "onResume()--没有查询到要消费的购买项");
                                return;
                            }

                            // repay works as a one-shot switch: it is cleared once the broadcast
                            // is sent, so later callbacks stop here until something sets it again.
                            if (!PnApplication.repay) {
                                PnLog.d(TAG, "PnApplication.activityState not equals STATE_RESUMED, return");
                                return;
                            }

                            if (isPurchasing) {
                                return;
                            }

                            // productId is read from the purchase's raw JSON. A parse failure or a
                            // missing key leaves it empty, which ends the callback.
                            String originalJson = purchase.getOriginalJson();
                            String productid = "";

                            try {
                                PnLog.d(TAG, "解析purchases.getOriginalJson()");
                                JSONObject jsonObject = new JSONObject(originalJson);
                                productid = jsonObject.getString("productId");

                            } catch (JSONException e) {
                                PnLog.e(TAG, "productid is empty!");
                                e.printStackTrace();
                            }

                            if (TextUtils.isEmpty(productid)) {
                                PnLog.e(TAG, "productid is empty, return!!!!!");
                                return;
                            }

                            PnLog.d(TAG, "onResume()--查询到存在的订单: " + productid + " isAcknowledged: " + purchase.isAcknowledged());

                            if (!purchase.isAcknowledged()) {
                                return;
                            }

                            if (TextUtils.isEmpty(productid)) {
                                return;
                            }

                            PnLog.d(TAG, "确认购买项：" + productid);
                            // Unlike the HarmonyOS path, this broadcast also carries
                            // exchange=true.
                            Intent intent = new Intent("PnSDKRequestPaymentNotification");
                            intent.putExtra("productid", productid);
                            intent.putExtra("exchange", true);
                            intent.setPackage(PnApplication.mPnApplication.getPackageName());
                            PnApplication.mPnApplication.sendBroadcast(intent);

                            PnLog.d(TAG, "补单查询结束，销毁billingManager");
                            // Clearing the static manager forces a new BillingManager and a new
                            // query on the next call.
                            mBillingManager = null;// 每次补单结束就销毁
                            PnApplication.repay = false;// 关闭以免多次查询


                        }
                    });
                } catch (NoClassDefFoundError e) {
                    PnLog.e(TAG, "BillingManager init error.");
                    e.printStackTrace();
                }
            }

            // Also runs when a manager from an earlier call is still set, so repeated calls reuse
            // it; results arrive in onPurchaseUpdate.
            if (mBillingManager != null) {
                mBillingManager.queryUnacknowlegePurchase();
            }

        }


    }

    /**
     * initAli
     */
    private void ali(Context context, ILoginListener loginListener) {

        // Returns with only a log when atauth_key is missing, and loginListener is not called in
        // that case.
        final String key = "atauth_key";
        String sdkInfo = PnConfigParameterUtil.getConfig(key);
        PnLog.d(TAG, "atauth_key configured: " + !TextUtils.isEmpty(sdkInfo));
        if (TextUtils.isEmpty(sdkInfo)) {
            PnLog.e(TAG, key + " is empty , return!");
            return;
        }

        // getInstance gets the listener together with the key from getAliAuthSdkinfo, which reads
        // the same config value checked above.
        aliMobileLoginHelper = AliMobileLoginHelper.getInstance(context, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String token) {
                PnLog.d(TAG, "一键登录：onTokenSuccess()>> get mobile login token !");
                // An empty token ends the callback without calling loginListener, so the caller
                // gets neither a success nor a failure.
                if (TextUtils.isEmpty(token)) {
                    PnLog.e(TAG, "get mobile login token is empty ,return!");
                    return;
                }
                loginListener.onLoginResult(true, token, "", "", "");
            }

            @Override
            public void onTokenFailed(String message) {
                if (!TextUtils.isEmpty(message)) {
                    PnLog.d(TAG, "一键登录：onTokenFailed()>> get mobile login failed !" + message);
                } else {
                    PnLog.d(TAG, "一键登录：onTokenFailed()>> get mobile login failed !");
                }

                // Failure goes to the listener first, then the user-facing message is posted to
                // the main thread. getErrorMsg maps the raw message, and a fixed fallback text is
                // shown when it returns nothing.
                loginListener.onLoginResult(false, "", "", "", "");
                JsUtils.executeMain(new Runnable() {

                    @Override
                    public void run() {
                        String errorMsg = AliMobileLoginHelper.getErrorMsg(message);
                        PnLog.d(TAG, "ali tokenResultListener>> onTokenFailed: " + errorMsg);
                        if (!TextUtils.isEmpty(errorMsg)) {
                            PnMessage.showMessage(errorMsg);
                        } else {
                            PnMessage.showMessage("一键登录失效，重启游戏");
                        }
                    }
                });
            }
        }, getAliAuthSdkinfo());

        PnLog.v(TAG, "切换一键登录页面 --start--");
        // Starts the token request with the current screen orientation; the outcome comes back
        // through the listener above.
        aliMobileLoginHelper.getLoginToken(PnUtils.getScreenOrientation(context), "", "");
    }


    /**
     * 获取阿里一键注册/登录的key
     */
    public static String getAliAuthSdkinfo() {
        // Returns an empty string, never null, when atauth_key is not configured.
        String sdkInfo = PnConfigParameterUtil.getConfig("atauth_key");
        if (TextUtils.isEmpty(sdkInfo)) {
            PnLog.e(TAG, "getAliAuthSdkinfo()>> not config ali sdkinfo , please check! return empty!");
            return "";
        }
        PnLog.d(TAG, "一键登录：atauth sdkInfo configured");
        return sdkInfo;
    }

    /**
     * 向微信注册
     */
    private void initWechat() {
        String tag = "initWechat(), ";
        PnLog.v(TAG, "**--initWechat()--**");
        String wechatAppId = WechatHelper.getAppId();
        // Registration needs both a WeChat app id and wechat listed as a provider; if either is
        // missing, regToWx is skipped.
        if (TextUtils.isEmpty(wechatAppId) || !PnUtils.containProvider(LOGIN_TYPE_WECHAT)) {
            PnLog.d(TAG, tag + "wechatAppId is empty or not config wechat provider , donot need regToWx()!");
            return;
        }

        PnLog.d(TAG, tag + "regToWx");
        WechatHelper.regToWx(PnApplication.mPnApplication);
    }

    /**
     * Callback for permission(); resultCode is the raw value from checkSelfPermission or from a
     * permission result.
     */
    public interface IRequestPermissionResult {
        void onResponseResult(int resultCode);
    }

    /**
     * Below Android 6.0 this succeeds at once. Otherwise it keeps only the filtered dangerous
     * permissions, fills waitingGrantlist with the ungranted ones, and, if any remain, registers
     * the one-shot receiver and opens PnMainActivity to ask for them.
     */
    public void requestPermissions(Activity activity, IRequestPermissionsListener requestPermissionsListener, String extra, boolean necessary, String... permissions) {
        PnLog.d(TAG, String.format(Locale.CHINA, "requestPermission(activity, %s , permissions)", extra));
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PnLog.d(TAG, "Aandroid Version < 6.0 , return");
            if (requestPermissionsListener != null) {
                requestPermissionsListener.onSuccess();// 6.0以下安装时已授权
            }
            return;
        }

        // If filtering leaves nothing, the method returns without calling the listener at all.
        List<String> existPermissionsList = PnUtils.checkPermissions(activity, permissions);

        List<String> dengerousPermissions = PnUtils.excludeNormalPermissions(existPermissionsList);

        if (dengerousPermissions == null || dengerousPermissions.size() == 0) {
            PnLog.e(TAG, "请求的权限没有在AndroidManifest.xml中声明,return!");
            return;
        }

        String[] existPermissionsArray = new String[dengerousPermissions.size()];
        dengerousPermissions.toArray(existPermissionsArray);// list to array;

        StringBuffer pb = new StringBuffer();
        if (existPermissionsArray.length > 0) {
            for (int i = 0; i < existPermissionsArray.length; i++) {
                pb.append(existPermissionsArray[i]);
                pb.append(" ");
            }
            PnLog.d(TAG, "existPermissionsArray: " + pb.toString());
        }

        // This call also replaces waitingGrantlist with existPermissionsArray minus the entries
        // already granted. For example, CAMERA and RECORD_AUDIO with CAMERA already granted sends
        // only RECORD_AUDIO below.
        if (isPermissionsGranted(existPermissionsArray)) {
            PnLog.d(TAG, "权限已授予");
            if (requestPermissionsListener != null) {
                requestPermissionsListener.onSuccess();// 直接授权
            }
        } else {
            // The listener is stored and the receiver registered before the activity starts, so
            // the broadcast from onRequestPermissionsResult has somewhere to land.
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
            this.requestPermissionsListener = requestPermissionsListener;// 回调
            IntentFilter filter = new IntentFilter(Api.REQUEST_PERMISSION_ACTION);
            ContextCompat.registerReceiver(PnApplication.mPnApplication, permissionsBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


            String[] permissionsArrayForJava = new String[waitingGrantlist.size()];
            waitingGrantlist.toArray(permissionsArrayForJava);
            toRequestPermissions(activity, necessary, extra, permissionsArrayForJava);
        }
    }

    /**
     * SINGLE_TOP lets a PnMainActivity already at the top take the request; the type extra is set
     * to permisssion and the names go in as a String array.
     */
    public void toRequestPermissions(Activity activity, boolean necessary, String extra, String[] permissionsArrayForJava) {
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "permisssion");
        intent.putExtra("permissionsName", permissionsArrayForJava);
        intent.putExtra("isNecessary", necessary);
        intent.putExtra("extra", extra);
        activity.startActivity(intent);
    }

    /**
     * Re-checks current grants first. Returns null when nothing is waiting, otherwise an array of
     * the still-ungranted names.
     */
    public String[] getDeniedPermissionsArray() {
        String[] permissionsArrayForJava = null;
        if (isPermissionsGranted()) {
            return null;
        }
        permissionsArrayForJava = new String[waitingGrantlist.size()];
        permissionsArrayForJava = waitingGrantlist.toArray(permissionsArrayForJava);
        return permissionsArrayForJava;
    }

    /**
     * Static and overwritten by each permission() call, so only the most recent caller gets
     * results from onRequestPermissionsResult.
     */
    static IRequestPermissionResult mIRequestPermissionResult;

    public void permission(Activity activity, String type, String permission, IRequestPermissionResult iRequestPermissionResult) {
        PnLog.d(TAG, String.format(Locale.CHINA, "permission(activity , %s , %s)", type, permission));
        mIRequestPermissionResult = iRequestPermissionResult;
        // A type matching no case does nothing beyond storing the callback; a null type makes the
        // String switch throw NullPointerException.
        switch (type) {
            case "QUERY":
                PnLog.d(TAG, "查询权限状态");
                // Below Android 6.0, QUERY never calls back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkStatue = ContextCompat.checkSelfPermission(activity, permission);
                    iRequestPermissionResult.onResponseResult(checkStatue);
                }
                break;
            case "PERMIT":
                PnLog.d(TAG, "请求权限");
                // Requests a single permission, tagged with REQUEST_PERMISSION_CODE in the
                // activity's result callback.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSION_CODE);
                break;
            case "SETTING":
                PnLog.d(TAG, "跳转设置页面");
                ActivitySource activitySource = new ActivitySource(activity);
                LSettingPage lSettingPage = new LSettingPage(activitySource);
                lSettingPage.start(5);
                break;
        }
    }

    private IRequestPermissionsListener requestPermissionsListener;

    /**
     * One-shot receiver that unregisters itself after the first broadcast. A responseCode of 0
     * reports success; any other value, including -1 when the extra is absent, reports failure.
     */
    private BroadcastReceiver permissionsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PnLog.d(TAG, "接收权限广播");
            if (intent != null) {
                int responseCode = intent.getIntExtra("responseCode", -1);
                if (responseCode == 0) {
                    if (requestPermissionsListener != null) {
                        requestPermissionsListener.onSuccess();
                    }
                } else {
                    if (requestPermissionsListener != null) {
                        requestPermissionsListener.onFailed();
                    }
                }
            }
            context.unregisterReceiver(this);
        }
    };

    /**
     * Permissions still waiting for a grant. isPermissionsGranted(String[]) replaces the list, and
     * grants shrink it in place.
     */
    private List<String> waitingGrantlist = new ArrayList<>();// 记录每一个未授予的权限申请,也用来记录剩余未授予的权限

    /**
     * only used in android 6.0
     */
    private boolean isPermissionsGranted(String[] permissions) {
        PnLog.v(TAG, "isPermissionsGranted()?");

        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, whose remove
        // would throw.
        waitingGrantlist = new ArrayList<>(Arrays.asList(permissions));// all need request permission

        return isPermissionsGranted();
    }

    /**
     * Checks each waiting permission against the application context and removes the granted ones,
     * so one call both answers and updates waitingGrantlist; a null list reads as not granted.
     */
    public boolean isPermissionsGranted() {
        boolean isAllGranted = false;

        if (waitingGrantlist == null) {
            PnLog.d(TAG, "waitingGrantlist is null , return false");
            return false;
        }

        int originSize = waitingGrantlist.size();
        PnLog.d(TAG, "before, waitingGrantlist size: " + originSize);
        if (originSize > 0) {
            // Removing while indexing forward shifts the next item into slot i, so i-- makes the
            // loop test that slot again. For example, [A, B] with A granted removes A, sets i to
            // -1, then checks B at index 0.
            for (int i = 0; i < waitingGrantlist.size(); i++) {
                int hasGranted = ContextCompat.checkSelfPermission(PnApplication.mPnApplication, waitingGrantlist.get(i));
                if (hasGranted == PackageManager.PERMISSION_GRANTED) {// delete granted permission in waiting grantList
                    PnLog.d(TAG, "waitingGrantlist.remove(" + waitingGrantlist.get(i) + ")");
                    // Granted names are also dropped from the stored denied list.
                    removeDeniedPermission(waitingGrantlist.get(i));// 从记忆列表中移除
                    waitingGrantlist.remove(waitingGrantlist.get(i));// if hasgranted then remove from target
                    i--;// get right index
                }
            }
        }
        PnLog.d(TAG, "after, waitingGrantlist size: " + waitingGrantlist.size());
        // An empty list, including one that started empty, counts as all granted.
        isAllGranted = waitingGrantlist.size() == 0;

        return isAllGranted;
    }

    /**
     * on user allow or deny the permission
     *
     * @param permission 权限
     */
    public void onRequestPermissionsResult(String permission, int resultCode) {
        // Every result goes to the stored permission() callback, whether granted or not.
        PnLog.d(TAG, "onActivityResult(" + permission + "," + resultCode + ")");
        if (mIRequestPermissionResult != null) {
            mIRequestPermissionResult.onResponseResult(resultCode);
        }

        // Only a grant for a permission still in waitingGrantlist counts here. When it empties the
        // list, responseCode 0 is broadcast to the receiver set up by requestPermissions; a denial
        // sends nothing.
        if (waitingGrantlist.contains(permission) && PackageManager.PERMISSION_GRANTED == resultCode) {
            waitingGrantlist.remove(permission);
            removeDeniedPermission(permission);
            if (isPermissionsGranted()) {// check all granted
                Intent intent = new Intent(Api.REQUEST_PERMISSION_ACTION);
                intent.putExtra("responseCode", 0);
                intent.setPackage(PnApplication.mPnApplication.getPackageName());
                PnApplication.mPnApplication.sendBroadcast(intent);
            }
        }
    }

    /**
     * 保存未授权的权限
     *
     * @param deniedPermission 未授权过
     */
    public void saveDeniedPermission(String deniedPermission) {
        // Stored as comma-terminated text. For example, "" plus CAMERA gives "CAMERA,", and adding
        // LOCATION then gives "CAMERA,LOCATION,". The duplicate test is a plain substring check on
        // that text.
        String old = (String) PnSP.get("deniedPermissions", "");
        PnLog.d(TAG, "saveDeniedPermission: " + old);
        if (old.contains(deniedPermission)) {
            PnLog.d(TAG, "已经包含 " + deniedPermission);
            return;
        }
        StringBuffer sb = new StringBuffer(old);
        sb.append(deniedPermission).append(",");

        PnLog.d(TAG, "savePermissions: " + sb.toString());
        PnSP.put("deniedPermissions", sb.toString());

    }

    /**
     * 是否在已保存的未授权列表中（先移除其中已授权的权限）
     *
     * @return true: 在未授权列表中，false: 不在或已经授权
     */
    public boolean isDeniedPermission(String permission) {
        // Walks the stored list first and drops every entry that is now granted, then answers from
        // the text read at the start.
        boolean isDenied = false;
        String savedDeniedPermissions = (String) PnSP.get("deniedPermissions", "");// 存储的未授权列表
        // Empty entries left by the trailing comma or by earlier removals are skipped.
        String[] perms = savedDeniedPermissions.split(",");
        if (perms != null) {
            for (int i = 0; i < perms.length; i++) {
                String deniedPerm = perms[i];
                if (TextUtils.isEmpty(deniedPerm)) {
                    continue;
                }
                // 移除已经授权的未授权权限 remove all granted permission in deniedPermissions
                int hasGranted = ContextCompat.checkSelfPermission(PnApplication.mPnApplication, deniedPerm);
                if (hasGranted == PackageManager.PERMISSION_GRANTED) {
                    PnLog.d(TAG, "在未授权列表中，包含已授权的权限，移除。");
                    removeDeniedPermission(deniedPerm);
                    // If the queried permission itself is now granted, returns false at once after
                    // removing it from storage.
                    if (TextUtils.equals(permission, deniedPerm)) {
                        return isDenied;
                    }
                }
            }
        }

        // The final test uses the string read before the loop's removals, again as a substring
        // check.
        if (savedDeniedPermissions.contains(permission)) {
            PnLog.d(TAG, "savedDeniedPermissions.contains(" + permission + ")");
            isDenied = true;
        } else {
            PnLog.d(TAG, "!savedDeniedPermissions.contains(" + permission + ")");
        }

        return isDenied;
    }

    /**
     * 移除未授权的权限。在权限授予的时候，移除。在未授予列表中，已授予但是没有从未授予列表中移除，也要移除
     */
    public void removeDeniedPermission(String deniedPerm) {
        PnLog.d(TAG, "removeDeniedPermission(" + deniedPerm + ")");
        String value = (String) PnSP.get("deniedPermissions", "");
        PnLog.d(TAG, "移除前的值：" + value);
        // replace removes the name but not its comma. For example, removing CAMERA from
        // "CAMERA,LOCATION," leaves ",LOCATION,". The value is written back even when nothing
        // changed.
        if (value.contains(deniedPerm)) {
            PnLog.d(TAG, "removeDeniedPermission: " + deniedPerm);
            value = value.replace(deniedPerm, "");
        }
        PnLog.d(TAG, "移除后的值：" + value);
        PnSP.put("deniedPermissions", value);
    }

}
