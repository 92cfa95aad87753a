/*
 * Forwards the SDK's analytics calls (sign-in, level, server, purchase and custom events) to
 * TapDB, AppsFlyer, Toutiao's AppLog and GameReportHelper, a Facebook helper and Firebase
 * Analytics, all through static methods. initialThirdParty must run first, because it reads the
 * config and sets the static flags and cached Firebase instance that every later method checks
 * before calling a vendor. Each flag only records whether a config key was non-empty. Toutiao's
 * AppLog is initialized later, inside didSignIn. Custom events pass through evtTrack, which can
 * drop repeats and can map certain "std…"/"…spend" names to each vendor's standard event names
 * instead of sending them raw.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.tds.tapdb.sdk.TapDB;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DataHelper {
    private static final String TAG = "PnSDK DataHelper";
    /**
     * Gating flags for TapDB, AppsFlyer and Toutiao; they stay false until initialThirdParty runs,
     * so calls made before it skip those vendors and reach only Facebook and Firebase.
     */
    private static boolean hasTapDB = false;
    private static boolean hasAppflyer = false;
    private static boolean hasToutiao = false;

    /**
     * Cached by initialThirdParty; while null, the Firebase branches fall back to
     * FirebaseAnalytics.getInstance with the context at hand.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Reads each vendor's key from PnConfigParameterUtil and sets the matching flag. Of the
     * vendors with flags, only TapDB is actually started here: AppsFlyer only gets its flag, and
     * Toutiao is started later by initToutiao.
     */
    public static void initialThirdParty(String channel) {
        PnLog.d(TAG, "initialThirdParty");

        // tapdb
        String tapdbAppId = PnConfigParameterUtil.getConfig("tapdb");
        if (!TextUtils.isEmpty(tapdbAppId)) {
            String tapdbDomain = PnConfigParameterUtil.getConfig("tapdb_host");
            PnLog.v(TAG, "tapdbDomain: " + tapdbDomain);
            // The custom host is applied before TapDB.init so the init call already uses it; an
            // empty tapdb_host leaves the library's default host.
            if (!TextUtils.isEmpty(tapdbDomain)) {
                PnLog.d(TAG, "tapdb setHost: " + tapdbDomain);
                TapDB.setHost(tapdbDomain);
            }
            PnLog.d(TAG, "tapdb init()");
            // The flag is set before init is called, so it is true as soon as an app id is
            // configured.
            hasTapDB = true;
            TapDB.init(PnApplication.mPnApplication, tapdbAppId, channel, null);
        } else {
            PnLog.e(TAG, "tapdb not config...");
            hasTapDB = false;
        }

        //appflyer
        String appflyerKey = PnConfigParameterUtil.getConfig("appflyer");
        if (!TextUtils.isEmpty(appflyerKey)) {
            PnLog.d(TAG, "appflyer has config.");
            hasAppflyer = true;
        } else {
            PnLog.e(TAG, "appflyer not config...");
            hasAppflyer = false;
        }

        // Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.mPnApplication);

        // 头条
        if (hasToutiaoConfig()) {
            PnLog.d(TAG, "toutiao has config.");
            hasToutiao = true;
        } else {
            PnLog.w(TAG, "toutiao not config.");
            hasToutiao = false;
        }

        FacebookHelper.getInstance().getVersion();
    }

    /**
     * Starts AppLog only when both toutiao_appid and channel are configured; with either one
     * missing it just logs and returns. It is called from didSignIn on each sign-in that meets
     * that method's condition, not from initialThirdParty.
     */
    public static void initToutiao() {
        String toutiaoAppid = PnConfigParameterUtil.getConfig("toutiao_appid");
        if (!TextUtils.isEmpty(toutiaoAppid)) {
            String toutiaoChannel = PnConfigParameterUtil.getConfig("channel");
            if (TextUtils.isEmpty(toutiaoChannel)) {
                PnLog.w(TAG, "toutiao_channel not config...");
            } else {
                try {
                    PnLog.d(TAG, "初始化头条");
                    InitConfig config = new InitConfig(toutiaoAppid, toutiaoChannel);
                    // The argument 0 is passed as written to the AppLog config.
                    config.setUriConfig(0);
                    config.setEnablePlay(true);
                    // The AppLog logger is attached only when private track logging is on; it
                    // forwards non-empty messages to PnLog and drops empty ones.
                    if (PnUtils.isPrivateTrackLog()) {
                        config.setLogger(new ILogger() {
                            @Override
                            public void log(String msg, Throwable e) {
                                if (!TextUtils.isEmpty(msg)) {
                                    PnLog.d(TAG, "applog: " + msg);
                                }
                            }
                        });
                    }
                    config.setAutoStart(true);
                    AppLog.init(PnApplication.mPnApplication, config);
                    PnLog.d(TAG, "初始化头条结束");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            PnLog.e(TAG, "toutiao_appid not config...");
        }
    }

    /**
     * Returns the AppsFlyer SDK version, or an empty string when AppsFlyer isn't configured or
     * initialThirdParty hasn't run.
     */
    public static String getAppsflyerVer() {
        String sdkVersion = "";
        if (hasAppflyer) {
            sdkVersion = AppsFlyerLib.getInstance().getSdkVersion();
            PnLog.i(TAG, "AppsflyerVer: " + sdkVersion);
        }
        return sdkVersion;
    }

    /**
     * Returns a fixed string literal rather than asking the Firebase library; change it by hand if
     * the dependency changes.
     */
    public static String getFirebaseCommonVer() {
        String version = "20.3.1";
        PnLog.i(TAG, "FirebaseCommonVer: " + version);
        return version;
    }

    /**
     * Same as above: a hard-coded literal for the messaging library version.
     */
    public static String getFirebaseMessageVer() {
        String version = "23.1.2";
        PnLog.i(TAG, "FirebaseMessageVer: " + version);
        return version;
    }


    /**
     * Reports a completed sign-in to every vendor. The account identifier from the parsed JWT
     * serves as the user id for TapDB, AppsFlyer and Toutiao, and ctx is used for the AppLog
     * resume, the AppsFlyer event and the Firebase fallback.
     */
    public static void didSignIn(Activity ctx) {
        PnLog.i(TAG, "didSignIn");

        String identifier = PnJwtUtil.parseJwt().getIdentifier();

        // TapDB
        if (hasTapDB) {
            PnLog.d(TAG, "TabDB didSignIn");
            String uid = PnJwtUtil.parseJwt().getUid();
            // TapDB gets a user only when the identifier is non-empty, and the uid is set as the
            // TapDB name only inside that branch, so a uid without an identifier is never sent.
            if (!TextUtils.isEmpty(identifier)) {
                PnLog.d(TAG, "TabDB didSignIn,identifier: " + identifier);
                TapDB.setUser(identifier);
                if (!TextUtils.isEmpty(uid)) {
                    PnLog.d(TAG, "TabDB didSignIn,uid: " + uid);
                    TapDB.setName(uid);
                }
            } else {
                PnLog.d(TAG, "TabDB didSignIn not setUser!");
            }
        }

        // 头条
        // facebook appid为空 && 头条有配置
        if (!FacebookHelper.hasFacebookAppId() && hasToutiaoConfig()) {
            // 初始化头条
            initToutiao();
            try {
                // Tells AppLog the Activity is in the foreground right after init, because that
                // Activity's own resume has already happened.
                AppLog.onResume(ctx);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Appsflyer
        if (hasAppflyer) {
            PnLog.d(TAG, "Appsflyer didSignIn");

            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The registration method is sent as an empty string.
            eventValue.put("af_registration_method", ""); //登录类型: ""
            PnLog.d(TAG, "didSignIn: AFInAppEventType.COMPLETE_REGISTRATION");
            AppsFlyerLib.getInstance().logEvent(ctx, "af_complete_registration", eventValue);

            // additionalData <-- ta_account_id , ta_distinct_id
            HashMap<String, Object> CustomDataMap = new HashMap<String, Object>();
            String guid = PnUtils.getGuid();
            if (!TextUtils.isEmpty(guid)) {
                PnLog.d(TAG, "origin guid: " + guid);
                // Hyphens are stripped, e.g. "ab-12-cd" becomes "ab1212cd"... more precisely
                // "ab-12-cd" becomes "ab12cd"; a null or empty guid is put into the map unchanged.
                guid = guid.replaceAll("-", "");
                PnLog.d(TAG, "after parsing guid: " + guid);
            }
            CustomDataMap.put("ta_distinct_id", guid);
            CustomDataMap.put("ta_account_id", identifier);
            // The stripped guid and the identifier are attached as additional data, and the
            // identifier also becomes the AppsFlyer customer user id.
            AppsFlyerLib.getInstance().setAdditionalData(CustomDataMap);

            AppsFlyerLib.getInstance().setCustomerUserId(identifier);
        }

        // 头条
        if (hasToutiao) {
            PnLog.d(TAG, "Toutiao didSignIn");

            // 登录类型
            String longinType = PnJwtUtil.parseJwt().getProvider();
            try {
                if (!TextUtils.isEmpty(longinType)) {
                    // The JWT provider becomes the registration method; with no provider the
                    // register event is skipped, but the login event below is still sent with an
                    // empty method.
                    GameReportHelper.onEventRegister(longinType, true);
                    PnLog.d(TAG, "toutiao didSignIn onEventRegister");
                } else {
                    PnLog.d(TAG, "longinType is empty! toutiao not didSignIn onEventRegister");
                }
                String userId = PnJwtUtil.parseJwt().getIdentifier();
                if (!TextUtils.isEmpty(userId)) {
                    // 用户标识
                    AppLog.setUserUniqueID(userId);
                } else {
                    PnLog.d(TAG, "Toutiao didSignIn not setUserUniqueID!");
                }
                // 登录埋点值
                GameReportHelper.onEventLogin("", true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // facebook
        FacebookHelper.getInstance().completedRegistration();

        // Firebase
        if (mFirebaseAnalytics != null) {
            PnLog.d(TAG, "mFirebaseAnalytics.logEvent(login,null)");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
        } else {
            PnLog.d(TAG, "mFirebaseAnalytics.logEvent(login,null) ,getInstance");
            FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.LOGIN, null);
        }
    }

    /**
     * Sends a level to every vendor. AppsFlyer uses the application object, so no Activity is
     * needed; Firebase receives the level as a long under its standard LEVEL param.
     */
    public static void setLevel(int level) {
        PnLog.d(TAG, "setLevel() level:" + level);

        // TapDB
        if (hasTapDB) {
            TapDB.setLevel(level);
        }

        // Appsflyer
        if (hasAppflyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().logEvent(PnApplication.mPnApplication, "af_level_achieved", eventValue);
        }

        // 头条
        if (hasToutiao) {
            try {
                GameReportHelper.onEventUpdateLevel(level);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // facebook
        FacebookHelper.getInstance().trackLevel(level);

        // Firebase
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        } else {
            FirebaseAnalytics.getInstance(PnApplication.mPnApplication).logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        }
    }

    /**
     * Only TapDB records a server id; no other vendor is told about server changes here.
     */
    public static void setServer(String svrid) {
        PnLog.d(TAG, "setServer() svrid:" + svrid);
        if (hasTapDB) {
            TapDB.setServer(svrid);
        }
    }

    // 区服和等级统一管理
    public static void trackAccount(Activity ctx, String svrid, Integer level) {

        // TapDB
        if (hasTapDB) {
            TapDB.setServer(svrid);
            TapDB.setLevel(level);
        }

        // Appsflyer
        // 达成等级
        if (hasAppflyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().logEvent(ctx, "af_level_achieved", eventValue);
        }

        // 头条
        if (hasToutiao) {
            try {
                GameReportHelper.onEventUpdateLevel(level);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // facebook
        FacebookHelper.getInstance().trackAccount(svrid, level);

        // Firebase
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        } else {
            FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        }

        PnLog.d(TAG, "trackAccount  over");
    }

    static void willPayment(Context context, final String productID) {
    }

    /**
     * Reports a purchase to AppsFlyer and Toutiao only; Facebook and Firebase are not called here.
     * A price of zero or less returns at once, so free or failed amounts are never sent. orderid
     * appears only in the log message.
     */
    public static void paymentSuccess(Activity ctx, String productID, float price , String orderid, String cur , String payType) {
        PnLog.d(TAG, "paymentSuccess()");

        if (price <= 0) {
            PnLog.d(TAG, "paymentSuccess(), tapdbDomainprice <= 0 , return!");
            return;
        }

        // Appsflyer
        if (hasAppflyer) {
            PnLog.d(TAG, String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %s, %s, %s)", productID, String.valueOf(price), orderid, cur));
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", price);
            // The content type is always the literal "google", whatever payType is.
            eventValue.put("af_content_type", "google");
            eventValue.put("af_content_id", productID);
            eventValue.put("af_currency", cur); // 例如：”EUR”,”GBP"
            AppsFlyerLib.getInstance().logEvent(ctx, "af_purchase", eventValue);
        }

        // 头条
        if (hasToutiao) {
            try {
                PnLog.d(TAG, "paymentSuccess(),onEventPurchase巨量统计支付成功");
                // productID is passed as both name and type, with a quantity of 1 and a fixed "¥"
                // currency. The float price is cast to int, which truncates: 4.99 is sent as 4,
                // and 0.5 as 0 even though it passed the check above.
                GameReportHelper.onEventPurchase("", productID, productID, 1, payType, "¥", true, (int)price);
            } catch (Throwable e) {
                PnLog.e(TAG, "paymentSuccess(),onEventPurchase巨量统计发生异常：");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the Toutiao purchase event with the same arguments as paymentSuccess, but without the
     * hasToutiao or price checks. Only Exception is caught, so an Error thrown by the library
     * reaches the caller.
     */
    public static void paymentSuccessForToutiao(String productID, float price , String orderid, String cur , String payType) {
        PnLog.d(TAG, "**--paymentSuccessForToutiao()--**");
        try {
            GameReportHelper.onEventPurchase("", productID, productID, 1, payType, "¥", true, (int)price);
        } catch (Exception e) {
            PnLog.e(TAG, "paymentSuccessForToutiao has exception: ");
            e.printStackTrace();
        }
    }

    /**
     * Sends a custom event. With deduplicate set, an event already tracked by PnEventHelper is
     * dropped. Mapped names are then rerouted by eventTrackTransferred and returned early.
     * Anything else goes raw to Facebook, AppsFlyer, Toutiao and Firebase with empty parameters.
     */
    public static void evtTrack(Activity ctx, String evtName, boolean deduplicate) {
        PnLog.d(TAG, "evtTrack(),evtName: " + evtName);
        // 避免重复统计
        if (deduplicate && (evtName.isEmpty() || !evtName.startsWith("dup"))) {
            if (PnEventHelper.getInstance().trackedEvent(evtName)) {
                PnLog.d(TAG, "避免重复统计，取消统计：" + evtName);
                return;
            }
        }

        // 转化给具体某个sdk的事件 && 不传递
        if (eventTrackTransferred(ctx, evtName)) {
            return;
        }

        // facebook
        FacebookHelper.getInstance().evtUnlockedAchievement(evtName);

        // Appsflyer
        if (hasAppflyer) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            PnLog.d(TAG, "Appflyer evtTrack: " + evtName);
            AppsFlyerLib.getInstance().logEvent(ctx, evtName, eventValue);
        }

        // 头条
        if (hasToutiao) {
            try {
                PnLog.d(TAG, "Toutiao evtTrack" + evtName);
                JSONObject paramsObj = new JSONObject();
                AppLog.onEventV3(evtName, paramsObj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Firebase
        PnLog.d(TAG, "Firebase evtTrack -start- " + evtName);
        Bundle bundle = new Bundle();
        // Looks up the Firebase instance from ctx on every call instead of using the cached field.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        firebaseAnalytics.logEvent(evtName, bundle);
    }

    // 转化事件
    // flag 返回该事件是否转化不传递
    private static Boolean eventTrackTransferred(Activity ctx, String eventName) {
        boolean flag = false;
        if (!eventName.isEmpty() && eventName.contains("stdspend")) {
            FacebookHelper.getInstance().evtTrackTransferred("Donate");
            FacebookHelper.getInstance().evtTrackTransferred(eventName);
            evtTrackTransferredAppsFlyer(ctx, eventName);
            evtTrackTransferredFirebase(ctx, eventName);
            evtTrackTransferredToutiao(ctx, eventName);
            flag = true;
        } else if (!eventName.isEmpty() && eventName.contains("dupspend")) {
            FacebookHelper.getInstance().evtTrackTransferred("FindLocation");
            FacebookHelper.getInstance().evtTrackTransferred(eventName);
            evtTrackTransferredAppsFlyer(ctx, eventName);
            evtTrackTransferredFirebase(ctx, eventName);
            evtTrackTransferredToutiao(ctx, eventName);
            flag = true;
        } else {
            // Exact-match names: each maps to one Facebook and one AppsFlyer standard event name
            // and one Firebase Event constant, while Toutiao always receives the original name.
            // Any unlisted name falls through with flag false and takes the generic path in
            // evtTrack.
            switch (eventName) {
                case "stdrate":              // 作品评分
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_rate");
                    evtTrackTransferredAppsFlyer(ctx, "af_rate");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.POST_SCORE);     //firebase -> post_score
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;

                case "stdstaminapurchase": // 体力购买
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_initiated_checkout");
                    evtTrackTransferredAppsFlyer(ctx, "af_initiated_checkout");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.SELECT_PROMOTION);       //firebase -> select_promotion
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdexhausted": // 体力耗尽
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_content_view");
                    evtTrackTransferredAppsFlyer(ctx, "af_content_view");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.SELECT_CONTENT);         //firebase -> select_content
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdlackofdiamonds": // 钻石不足
                    FacebookHelper.getInstance().evtTrackTransferred("Schedule");
                    evtTrackTransferredAppsFlyer(ctx, "af_customer_segment");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.VIEW_ITEM_LIST);         //firebase -> view_item_list
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdtransaction":      //订单广告点击
                    FacebookHelper.getInstance().evtTrackTransferred("AdClick");
                    evtTrackTransferredAppsFlyer(ctx, "af_ad_click");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.VIEW_ITEM);              //firebase -> view_item
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdmonthly": //月卡开启
                    FacebookHelper.getInstance().evtTrackTransferred("Subscribe");
                    evtTrackTransferredAppsFlyer(ctx, "af_share");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.SHARE);                  //firebase -> share
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdhour1": // 最高获取记录
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_payment_info");
                    evtTrackTransferredAppsFlyer(ctx, "af_add_payment_info");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.ADD_PAYMENT_INFO);       //firebase -> add_payment_info
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdhour3": // 愿望收藏
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_to_wishlist");
                    evtTrackTransferredAppsFlyer(ctx, "af_add_to_wishlist");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.ADD_TO_WISHLIST);       //firebase -> add_to_wishlist
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdlevel":            //等级礼包
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_to_cart");
                    evtTrackTransferredAppsFlyer(ctx, "af_add_to_cart");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.ADD_TO_CART);            //firebase -> add_to_cart
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdrechargeprompt": // 钻石充值弹出
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_search");
                    evtTrackTransferredAppsFlyer(ctx, "af_search");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.SEARCH);                 // firebase -> search
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
                case "stdrecharge":         //支付成功
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_spent_credits");
                    evtTrackTransferredAppsFlyer(ctx, "af_spent_credits");
                    evtTrackTransferredFirebase(ctx, FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY); //firebase -> spend_virtual_currency
                    evtTrackTransferredToutiao(ctx, eventName);
                    flag = true;
                    break;
            }
        }
        return flag;
    }

    /**
     * Sends an AppsFlyer event with an empty value map, only when AppsFlyer is configured.
     */
    private static void evtTrackTransferredAppsFlyer(Activity ctx, String evtName) {
        PnLog.d(TAG, "evtTrackTransferredAppsFlyer:" + evtName);
        if (hasAppflyer == true) {
            PnLog.d(TAG, "evtTrack AppsFlyer: " + evtName);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(ctx, evtName, eventValue);
        }
    }

    /**
     * Sends an AppLog v3 event with an empty JSON object, only when Toutiao is configured; any
     * Throwable is caught and printed.
     */
    private static void evtTrackTransferredToutiao(Activity ctx, String evtName) {
        PnLog.d(TAG, "evtTrackTransferredToutiao:" + evtName);
        if (hasToutiao == true) {
            try {
                PnLog.d(TAG, "evtTrack Toutiao: " + evtName);
                JSONObject paramsObj = new JSONObject();
                AppLog.onEventV3(evtName, paramsObj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other two helpers, this one has no gate: it always logs to Firebase, through a
     * fresh getInstance(ctx), with null parameters.
     */
    private static void evtTrackTransferredFirebase(Activity ctx, String evtName) {
        PnLog.d(TAG, "evtTrackTransferredFirebase:" + evtName);
        PnLog.d(TAG, "evtTrack firebase: " + evtName);
        FirebaseAnalytics.getInstance(ctx).logEvent(evtName, null);
    }

    /**
     * Reads the config on every call without caching, so it reflects the config at call time;
     * initialThirdParty and didSignIn both rely on it.
     */
    public static boolean hasToutiaoConfig() {
        String toutiaoAppid = PnConfigParameterUtil.getConfig("toutiao_appid");
        return !TextUtils.isEmpty(toutiaoAppid);
    }

}
