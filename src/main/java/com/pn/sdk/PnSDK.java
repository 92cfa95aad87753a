/*
 * Static entry points that a host game calls to reach account, web-page, payment, sharing,
 * permission, notification, subscription and ad features. Most methods null-check the Activity,
 * log their arguments and hand off to Api, DataHelper, a store helper or a third-party helper, so
 * this class holds almost no logic of its own. Optional Map parameters are serialized with
 * JSONObject into an "extra" string, and a numeric "level" entry is also pushed to DataHelper
 * before navigation. Shared static state is limited to two second-resolution click timestamps and
 * the permission requester used by onActivityResult. Store queries go to HuaweiIAPHelper when
 * HuaweiHelper.isHarmonyOS() is true and otherwise to a fresh BillingManager.
 */
package com.pn.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.ISpeificPurchaseListener;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiToGoogleHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.RuntimePermissionsRequester;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ScanQRCodeHelper;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PnSDK {


    private static final String TAG = "PnSDK PnSDK";


    /**
     * SDK passport信息变更Action
     */
    public static final String ACTION_SDK_PASSPORT = "PnSDKPassportNotification";
    /**
     * SDK 补发通知
     */
    public static final String ACTION_REQUEST_PAYMENT = "PnSDKRequestPaymentNotification";

    /**
     * SDK 支付成功通知
     */
    public static final String ACTION_PAYMENT = "PnSDKPaymentNotification";

    /**
     * SDK 广告奖励通知
     */
    public static final String ACTION_AD_REWARDS = "PnSDKAdRewardsNotification";


    /**
     * Epoch seconds of the last signIn call that was let through. It starts at 0, so the first
     * call always passes the one-second check.
     */
    private static long signInlastClick;


    /**
     * Stores the language id under "langid" in PnSP and then clears the cached translated text, so
     * later lookups are resolved again in the new language.
     */
    public static void setLanguage(String langid) {

        PnLog.i(TAG, String.format(Locale.CHINA, "setLanguage(%s)", langid));
        PnSP.put("langid", langid);
        PnUtils.clearCacheTranslateText();

    }

    /**
     * The version string is written into Api.SDK_VER before init, so the log below and everything
     * Api.init starts see it. Any Throwable here is only printed, and a null activity is rejected
     * afterwards.
     */
    public static void startWithAppID(Activity activity, String appid, String serviceid, String rid, String langid) {

        try {
            if (!TextUtils.isEmpty("2023-05-31 11:56:29")) {
                Api.SDK_VER = "2023-05-31 11:56:29";
            }
            PnLog.i(TAG, "SDK_VER_CODE: 1.0.69");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        PnLog.i(TAG, "SDK_VER: " + Api.SDK_VER);

        if (activity == null) {
            throw new NullPointerException("startWithAppID(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "startWithAppID(%s,%s, %s, %s, %s)", activity.toString(), appid, serviceid, rid, langid));
        // Api.init receives every identifier unchanged, and this class does no further setup.
        Api.getInstance().init(activity, appid, serviceid, rid, langid);
    }

    /**
     * Returns null when Api.isSigned() is false, and also when the parsed JWT is missing or has an
     * empty jwt or uid. Otherwise it returns a new map with the keys jwt, uid, age, idmd5, guest
     * and aa-status.
     */
    public static Map<String, Object> getAccountInfo() {

        Map<String, Object> result = null;

        if (!Api.isSigned()) {
            PnLog.i(TAG, "getAccountInfo()：用户没登录，返回null");
            return null;
        } else {
            PnLog.i(TAG, "getAccountInfo()");
        }

        PnAccountInfo pnAccountInfo = PnJwtUtil.parseJwt();

        if (pnAccountInfo != null && !TextUtils.isEmpty(pnAccountInfo.getJwt()) && !TextUtils.isEmpty(pnAccountInfo.getUid())) {
            result = new HashMap<>();

            result.put("jwt", pnAccountInfo.getJwt());
            result.put("uid", pnAccountInfo.getUid());
            result.put("age", pnAccountInfo.getAge());
            result.put("idmd5", pnAccountInfo.getIdmd5());
            result.put("guest", pnAccountInfo.getGuest());

            String aaStatus;
            // Map.getOrDefault exists only from API 24 (N). Older devices use get and replace null
            // with "", so both paths put "" under "aa-status" when the cache has no entry.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){//android 7.0(N) or above
                aaStatus = PnApplication.tempCache.getOrDefault("privateAntiAStatus","");
            }else {
                aaStatus = PnApplication.tempCache.get("privateAntiAStatus");
                if(aaStatus==null){
                    aaStatus = "";
                }
            }
            result.put("aa-status", aaStatus);
        }

        return result;
    }

    /**
     * Opens PnMainActivity with no extras. Calls that land in the same wall-clock second as the
     * last accepted call are dropped.
     */
    public static void signIn(Activity activity) {

        if (activity == null) {
            throw new NullPointerException("signIn(activity) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "signIn(%s)", activity.toString()));

        // 防止短时间内重复调用导致界面重叠显示
        long nowTime = System.currentTimeMillis() / 1000;

        // Both values are whole seconds, so the check really means "same second": calls at 100.2 s
        // and 100.9 s both become 100, and the second is dropped, while calls at 100.9 s and 101.0
        // s both pass.
        if ((nowTime - signInlastClick) < 1) {
            PnLog.d(TAG, "调用signIn接口时间间距小于1秒，return");
            return;
        }

        signInlastClick = nowTime;


        Intent intent = new Intent(activity, PnMainActivity.class);

        activity.startActivity(intent);
    }


    public static void signOut(Activity activity) {

        if (activity == null) {
            throw new NullPointerException("signOut(activity) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "signOut(%s)", activity.toString()));
        // Sign-out is handed entirely to Api. Nothing here clears signInlastClick or the cached
        // account data.
        Api.getInstance().signOut(activity);
    }

    /**
     * 扫描二维码接口
     *
     * @param activity         Activity
     * @param scanQRListener   扫描回调监听
     * @param pnParamsExtraMap 扩展参数，预留
     */
    public static void scanQRCode(Activity activity, final PnScanQRListener scanQRListener, Map pnParamsExtraMap) {
        // pnParamsExtraMap is not read. Only the activity and the listener reach ScanQRCodeHelper,
        // which reports the result through onScanComplete.
        if (activity == null) {
            throw new NullPointerException("scanQRCode(activity ,scanQRListener , extraMap) , activity does not allow null");
        }

        PnLog.v(TAG, String.format(Locale.CHINA, "scanQRCode(%s , scanQRListener , extraMap)", activity.toString()));

        ScanQRCodeHelper.openScanQRCode(activity, scanQRListener);
    }

    /**
     * Callback that receives the scanned barcode text from ScanQRCodeHelper.
     */
    public interface PnScanQRListener {
        void onScanComplete(String barcode);
    }


    public static void userCenter(Activity activity, String srvid, String rid, String eid, Map params) {

        if (activity == null) {
            throw new NullPointerException("userCenter(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "userCenter(%s,%s, %s, %s, %s)", activity.toString(), srvid, rid, eid, params));

        // extra stays "" when params is null, so Api.navigate always gets a non-null string.
        String extra = "";
        if (null != params) {
            if (params.containsKey("level")) {
                try {
                    // The value is turned into a string and parsed, so both 12 and "12" give level
                    // 12. Values such as "12.5", "abc" or null throw NumberFormatException, which
                    // is caught: the level is not set, but navigation still goes ahead.
                    int level = Integer.valueOf(String.valueOf(params.get("level")));
                    DataHelper.setLevel(level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The whole map, "level" included, is serialized as the JSON extra, for example
            // {"level":12,"vip":1}.
            JSONObject jsonObject = new JSONObject(params);
            extra = jsonObject.toString();
            PnLog.d(TAG, "userCenter extra: " + extra);
        }

        // DataHelper gets the server id before navigation, so tracking done during the opened page
        // can use it.
        DataHelper.setServer(srvid);
        Api.getInstance().navigate(activity, "userCenter", srvid, rid, eid, extra);

    }

    /**
     * Uses the same level parsing, JSON extra and server recording as userCenter, and differs only
     * in the "bugReport" route name passed to Api.navigate.
     */
    public static void bugReport(Activity activity, String srvid, String rid, String eid, Map params) {
        if (activity == null) {
            throw new NullPointerException("bugReport(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "bugReport(%s,%s, %s, %s, %s)", activity.toString(), srvid, rid, eid, params));

        String extra = "";
        if (null != params) {

            if (params.containsKey("level")) {
                try {
                    int level = Integer.valueOf(String.valueOf(params.get("level")));
                    DataHelper.setLevel(level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            JSONObject jsonObject = new JSONObject(params);
            extra = jsonObject.toString();
            PnLog.d(TAG, "bugReport, extra: " + extra);
        }

        DataHelper.setServer(srvid);
        Api.getInstance().navigate(activity, "bugReport", srvid, rid, eid, extra);

    }

    /**
     * Unlike the other navigation methods, this one does not read "level" or record a server id.
     * It forwards the type and the JSON extra through the four-argument navigate overload under
     * the "openService" route.
     */
    public static void openService(final Activity activity, @NonNull String pnParamsType, Map params) {

        if (activity == null) {
            throw new NullPointerException("openService(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "openService(%s,%s,%s)", activity.toString(), pnParamsType, params));

        String extra = "";
        if (null != params) {
            JSONObject jsonObject = new JSONObject(params);
            extra = jsonObject.toString();
            PnLog.d(TAG, "openServiceWithName, extra: " + extra);
        }

        Api.getInstance().navigate(activity, "openService", pnParamsType, extra);

    }

    public static void evtTrack(Activity activity, String evtname) {

        PnLog.i(TAG, String.format(Locale.CHINA, "evtTrack(activity,%s)", evtname));

        // Forwards the event name straight to DataHelper. No null check is made on the activity
        // here.
        DataHelper.evtTrack(activity, evtname, true);

    }

    @Deprecated
    public static void storeReview(Activity activity) {
        PnLog.i(TAG, "storeReview(activity)");

        // Routes PnMainActivity to its store-review mode through the "type" extra value
        // "storereview".
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "storereview");
        activity.startActivity(intent);

    }


    /**
     * Uses the same flow as userCenter: level parsing, JSON extra and server recording, then
     * navigation under the lowercase route "appreview" with guid in the id slot.
     */
    public static void appReview(Activity activity, String srvid, String rid, String guid, Map params) {

        if (activity == null) {
            throw new NullPointerException("appReview(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "appReview(%s,%s, %s, %s, %s)", activity.toString(), srvid, rid, guid, params));

        String extra = "";
        if (null != params) {
            if (params.containsKey("level")) {
                try {
                    int level = Integer.valueOf(String.valueOf(params.get("level")));
                    DataHelper.setLevel(level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            JSONObject jsonObject = new JSONObject(params);
            extra = jsonObject.toString();
            PnLog.d(TAG, "appReview extra: " + extra);
        }

        DataHelper.setServer(srvid);
        Api.getInstance().navigate(activity, "appreview", srvid, rid, guid, extra);
    }

    /**
     * Starts a purchase through Api.payment after a three-second throttle. Clicks inside that
     * window return without any callback.
     */
    public static void payWithProductID(Activity activity, String productid, String srvid, String rid, Map params) {


        if (activity == null) {
            throw new NullPointerException("payWithProductID(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "payWithProductID(%s,%s, %s, %s, %s)", activity.toString(), productid, srvid, rid, params));

        long nowtime = (System.currentTimeMillis() / 1000);
        PnLog.d(TAG, "点击时间timestamp: " + nowtime + " 上次点击时间lastClick: " + PnUtils.lastClick + " 时间差: " + (nowtime - PnUtils.lastClick) + "秒");
        // PnUtils.lastClick is shared with instagramFeedWithImage. A payment at second 200
        // therefore also blocks an Instagram share at second 202, and the reverse holds too.
        if ((nowtime - PnUtils.lastClick) < 3) {
            PnLog.d(TAG, "点击时间小于3秒，return");
            return;
        }
        // The timestamp is recorded before the params are parsed or the payment starts, so the
        // window applies even if the later steps fail.
        PnUtils.lastClick = nowtime;
        PnLog.d(TAG, "记录点击时间：" + PnUtils.lastClick);

        String extra = "";
        if (null != params) {

            if (params.containsKey("level")) {
                try {
                    int level = Integer.valueOf(String.valueOf(params.get("level")));
                    DataHelper.setLevel(level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            JSONObject jsonObject = new JSONObject(params);
            extra = jsonObject.toString();
            PnLog.d(TAG, "payWithProductID extra: " + extra);
        }

        DataHelper.setServer(srvid);
        Api.getInstance().payment(activity, productid, srvid, rid, extra);

    }

    /**
     * Builds a display price from the SKU's micro-units and currency code, and returns "" for a
     * null SKU. Currency.getInstance throws IllegalArgumentException for a code it does not know.
     */
    public static String formatPrice(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return "";
        }

        PnLog.i(TAG, "formatPrice(" + skuDetails.toString() + ")");

        // Micros are millionths of the currency unit: 4990000 becomes 4.99 and 5000000 becomes
        // 5.0.
        double price = skuDetails.getPriceAmountMicros() / (double) (1000 * 1000);
        DecimalFormat df = new DecimalFormat("0.00");
        String priceStr = df.format(price);
        String priceCurrencyCode = skuDetails.getPriceCurrencyCode();

        Currency currency = Currency.getInstance(priceCurrencyCode);

        // Trailing zeros and then a bare dot are stripped, and any value still holding a decimal
        // point is reformatted to two places. So "5.00" becomes "5.", then "5"; "1.50" becomes
        // "1.5", then "1.50" again; and "4.99" stays "4.99". Whole amounts lose their decimals,
        // and all others keep two.
        if (priceStr.indexOf(".") > 0) {
            priceStr = priceStr.replaceAll("0+?$", "");// 去掉多余的0
            priceStr = priceStr.replaceAll("[.]$", "");// 如最后一位是.则去掉
            if (priceStr.indexOf(".") > 0) {
                priceStr = df.format(Double.valueOf(priceStr));
            }
        }

        // The symbol comes from Currency.getSymbol() for the default locale, so USD may be shown
        // as "$" on one device and "US$" on another, giving for example "$5" or "$1.50".
        String result = currency.getSymbol() + priceStr;
        PnLog.d(TAG, "formatPrice result: "+result);

        return result;
    }


    public static void facebookFeedWithImage(Activity ctx, Bitmap image, IFeedListener iFeedListener) {

        if (ctx == null) {
            throw new NullPointerException("facebookFeedWithImage(...) , activity does not allow null");
        }

        PnLog.i(TAG, "facebookFeedWithImage");


        FacebookHelper.getInstance().facebookFeedWithImage(ctx, image, iFeedListener);
    }

    /**
     * The params map is serialized only for the log line. The share goes through the
     * three-argument overload, which does the null check.
     */
    public static void facebookFeedWithImage(Activity ctx, Bitmap image, Map params, IFeedListener iFeedListener) {
        String extra = "";
        if (null != params) {


            JSONObject jsonObject = new JSONObject(params);
            extra = jsonObject.toString();
        }
        PnLog.i(TAG, "facebookFeedWithImage() extra: " + extra);

        PnSDK.facebookFeedWithImage(ctx, image, iFeedListener);
    }

    /**
     * Uses the same three-second PnUtils.lastClick window as payWithProductID, but returns
     * silently without logging the skip.
     */
    public static void instagramFeedWithImage(Activity ctx, Bitmap image) {

        if (ctx == null) {
            throw new NullPointerException("instagramFeedWithImage(...) , activity does not allow null");
        }

        PnLog.i(TAG, "instagramFeedWithImage");

        long nowtime = (System.currentTimeMillis() / 1000);
        if ((nowtime - PnUtils.lastClick) < 3) {
            return;
        }
        PnUtils.lastClick = nowtime;

        FacebookHelper.instagramFeed(ctx, image);

    }

    /**
     * As with the Facebook overload, params are only logged, and the share is delegated to the
     * two-argument version with its throttle and null check.
     */
    public static void instagramFeedWithImage(Activity ctx, Bitmap image, Map params) {
        String extra = "";
        if (null != params) {

            JSONObject jsonObject = new JSONObject(params);
            extra = jsonObject.toString();
        }

        PnLog.i(TAG, "instagramFeedWithImage() extra: " + extra);

        PnSDK.instagramFeedWithImage(ctx, image);
    }

    /**
     * Must be called from the host Activity's onActivityResult. Results go to the Facebook helper,
     * and also to the permission requester when one has been set.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {


        PnLog.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        // The requester is a static that may never have been assigned, so it is null-checked
        // before use.
        if (mRuntimePermissionsRequester != null) {
            mRuntimePermissionsRequester.onActivityResult(requestCode);
        }

    }

    /**
     * Gives a view press feedback: it shrinks to 90% over 150 ms on touch-down and springs back on
     * up or cancel.
     */
    static void setTouchListener(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(150).start();
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs after the animation starts.
                return false;
            }
        });

    }


    /**
     * Shared with onActivityResult, which forwards request codes to it when it is non-null.
     */
    static RuntimePermissionsRequester mRuntimePermissionsRequester;

    public static void requestPermissions(Activity activity, IRequestPermissionsListener listener, boolean cancelable, String... requestPermissionsArray) {

        if (activity == null) {
            throw new NullPointerException("requestPermissions(...) , activity does not allow null");
        }

        PnLog.i(TAG, "requestPermissions(" + activity.toString() + ", listener , " + cancelable + " , " + requestPermissionsArray.toString() + ")");


        // The copy is used only to build the log string. Api.requestPermissions receives the
        // original array, tagged with the source "sdk".
        String[] permissions = requestPermissionsArray.clone();
        StringBuffer requestPermissionsArrayStr = new StringBuffer();
        if (permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                requestPermissionsArrayStr.append(permissions[i]).append(" ");
            }
            PnLog.d(TAG, "requestPermissionsArrayStr: " + requestPermissionsArrayStr.toString());
        }


        Api.getInstance().requestPermissions(activity, listener, "sdk", cancelable, requestPermissionsArray);

    }

    @Deprecated
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, String... requestPermissionsArray) {
        PnLog.i(TAG, "requestPermission");
        requestPermission(activity, listener, true, requestPermissionsArray);
    }

    @Deprecated
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, boolean cancelableOnClickKeyBack, String... requestPermissionsArray) {
        // The boolean is passed to requestPermissions negated.
        requestPermissions(activity, listener, !cancelableOnClickKeyBack, requestPermissionsArray);
    }

    public static void facebookFeedWithMessage(Activity activity, String msg, String imageurl, IFeedListener iFeedListener) {
        if (activity == null) {
            throw new NullPointerException("facebookFeedWithMessage(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "facebookFeedWithMessage(activity,%s, %s)", msg, imageurl));

        FacebookHelper.getInstance().feedWithLink(activity, msg, imageurl, iFeedListener);
    }

    /**
     * params are only serialized for logging. The share itself uses the four-argument overload
     * with the message, image URL and listener.
     */
    public static void facebookFeedWithMessage(Activity activity, String msg, String imageurl, Map params, IFeedListener iFeedListener) {
        String extra = "";
        if (null != params) {

            JSONObject jsonObject = new JSONObject(params);
            extra = jsonObject.toString();
        }

        PnLog.i(TAG, "facebookFeedWithMessage() extra: " + extra);

        PnSDK.facebookFeedWithMessage(activity, msg, imageurl, iFeedListener);
    }

    @Deprecated
    public static void onCreateApplication(Application application) {
        PnLog.i(TAG, "onCreatApplication(application)，Deprecated");
    }

    public static void showWebContent(Activity activity, String url) {
        if (activity == null) {
            throw new NullPointerException("showWebContent(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "showWebContent(%s,%s)", activity.toString(), url));

        // PnMainActivity reads "type" = "openUrl" together with the "openUrl" extra to show the
        // given URL.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "openUrl");
        intent.putExtra("openUrl", url);
        activity.startActivity(intent);
    }

    /**
     * Prefers the uid from the parsed JWT. When that is empty, it falls back to PnUtils.getGuid(),
     * so a value is returned before sign-in too.
     */
    public static String getDistinctID() {

        String guid = PnJwtUtil.parseJwt().getUid();
        if (TextUtils.isEmpty(guid)) {
            PnLog.d(TAG, "getDistinctID() parseJwt no have guid，Obtain from self");
            guid = PnUtils.getGuid();
        }

        PnLog.i(TAG, "getDistinctID(),guid: " + guid);

        return guid;
    }

    public static void setNotification(String id, long triggerAtSeconds, String title, String msg, Map params) {
        PnLog.i(TAG, String.format(Locale.CHINA, "setNotification(%s,%s,%s,%s,%s)", id, triggerAtSeconds, title, msg, params));


        // Seconds are converted to milliseconds before enqueueing, so 60 becomes 60000. The same
        // id is passed to deleteNotifications to cancel the work later.
        WorkManagerHelper.workEnqueue(id, triggerAtSeconds * 1000, title, msg, params);
    }

    public static void setNotification(String id, Date triggerAtDate, String title, String msg, Map params) {
        PnLog.i(TAG, String.format(Locale.CHINA, "setNotification(%s,%s,%s,%s,%s)", id, triggerAtDate, title, msg, params));


        // The Date overload passes the date unchanged to WorkManagerHelper's own Date variant.
        WorkManagerHelper.workEnqueue(id, triggerAtDate, title, msg, params);
    }

    public static void deleteNotifications(List<String> idList) {

        PnLog.d(TAG, "deleteNotifications(notificationIds)");

        // Cancels scheduled notification work by the ids given to setNotification.
        WorkManagerHelper.deleteWork(idList);
    }

    public static void queryWithProducts(Activity activity, List<String> productIds, final ISkuDetailsResponseListener iSkuDetailsResponseListener) {

        if (activity == null) {
            throw new NullPointerException("queryWithProducts(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "queryWithProducts(%s, %s)", activity.toString(), productIds));

        // Logs each requested SKU. A null or empty list is passed on to the store helper without
        // any check.
        if (productIds != null && productIds.size() > 0) {
            for (String sku : productIds) {
                PnLog.d(TAG, "sku: " + sku);
            }
        }


        // HarmonyOS devices query the Huawei store. Everything else builds a new BillingManager
        // for each call.
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().queryWithProductsByIds(activity, productIds, iSkuDetailsResponseListener);
        } else {
            try {

                BillingManager mBillingManager = new BillingManager(activity, null);

                mBillingManager.queryWithProductIds(productIds, iSkuDetailsResponseListener);

            } catch (NoClassDefFoundError error) {
                PnLog.e(TAG, "查询产品项，BillingManager init error.");
                error.printStackTrace();
            }
        }
    }

    /**
     * Reports, through listener.onPurchaseResponse, the purchase for one subscription SKU, or null
     * when the SKU is not owned, not in service or cannot be converted.
     */
    public static void querySubscription(Activity activity, final String sku, final ISpeificPurchaseListener listener) {

        if (activity == null) {
            throw new NullPointerException("querySubscription(...) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "querySubscription(%s, %s , listener)", activity.toString(), sku));

        if (HuaweiHelper.isHarmonyOS()) {

            HuaweiIAPHelper.getInstance().obtainOwnedSubscriptionPurchases(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> res) {
                    // Nothing owned means null is reported at once.
                    if (res == null || res.size() == 0) {
                        PnLog.w(TAG, "没有查询到已购买的订阅项");
                        listener.onPurchaseResponse(null);
                        return;
                    }

                    boolean isExist = false;
                    // The loop skips non-matching product ids and stops at the first match. At
                    // most one response comes from inside the loop, and the !isExist check
                    // afterwards covers the no-match case, so the listener gets exactly one call
                    // on this path.
                    for (InAppPurchaseData inAppPurchaseData : res) {
                        if (!TextUtils.equals(sku, inAppPurchaseData.getProductId())) {
                            //不相等，跳过
                            continue;
                        } else {
                            PnLog.d(TAG, "查询到此订阅项已经购买：" + sku);
                            isExist = true;
                        }

                        if (inAppPurchaseData.isSubValid()) {
                            // Huawei purchase data is converted into a Google Play Purchase, so
                            // callers handle one type on both stores. A failed conversion gives
                            // null.
                            Purchase purchase = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(inAppPurchaseData);
                            if (purchase != null) {
                                PnLog.d(TAG, "查询到此订阅项在服务期，返回数据误。");
                                listener.onPurchaseResponse(purchase);
                            } else {
                                PnLog.e(TAG, "类的转换发生错误。");
                                listener.onPurchaseResponse(null);
                            }
                        } else {
                            PnLog.w(TAG, "查询的订阅项不处于服务状态");
                            listener.onPurchaseResponse(null);
                        }
                        break;
                    }

                    if (!isExist) {
                        PnLog.w(TAG, "没有查询到订阅项：" + sku);
                        listener.onPurchaseResponse(null);
                    }

                }
            });
        } else {
            try {
                BillingManager mBillingManager = new BillingManager(activity, null);

                mBillingManager.querySubscription(sku, listener);

            } catch (NoClassDefFoundError error) {
                PnLog.e(TAG, "查询指定订阅，BillingManager init error.");
                error.printStackTrace();
            }
        }

    }

    /**
     * Reports every owned subscription that is in service as a list of Purchase, or null when none
     * qualify.
     */
    public static void querySubscriptions(Activity activity, final IPurchaseResponseListener listener) {
        if (activity == null) {
            throw new NullPointerException("querySubscriptions(...) , activity does not allow null");
        }

        PnLog.i(TAG, "querySubscriptions(activity , listener)");


        if (HuaweiHelper.isHarmonyOS()) {


            HuaweiIAPHelper.getInstance().obtainOwnedSubscriptionPurchases(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> res) {
                    if (res == null || res.size() == 0) {
                        PnLog.w(TAG, "没有查询到已购买的订阅项");
                        listener.onPurchaseResponse(null);
                        return;
                    }

                    List<Purchase> purchases = new ArrayList<>();

                    for (InAppPurchaseData inAppPurchaseData : res) {

                        PnLog.d(TAG, "查询到的订阅项：" + inAppPurchaseData.getProductId() + "  是否处于服务状态：" + inAppPurchaseData.isSubValid());
                        // Entries that are out of service, or that fail conversion, are left out
                        // rather than ending the query. For example, three owned items with one
                        // expired give a list of two.
                        if (inAppPurchaseData.isSubValid()) {
                            Purchase purchase = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(inAppPurchaseData);
                            if (purchase != null) {
                                purchases.add(purchase);
                            } else {
                                PnLog.e(TAG, "类的转换发生错误: " + inAppPurchaseData.getProductId());
                            }
                        }
                    }
                    // An empty result is reported as null, never as an empty list, so listeners
                    // must null-check.
                    if (purchases.size() > 0) {
                        PnLog.d(TAG, "获取到订阅项，size： " + purchases.size());
                        listener.onPurchaseResponse(purchases);
                    } else {
                        PnLog.d(TAG, "获取到订阅项，size：" + 0);
                        listener.onPurchaseResponse(null);
                    }

                }
            });

        } else {
            try {
                BillingManager mBillingManager = new BillingManager(activity, null);

                mBillingManager.querySubscriptions(listener);

            } catch (NoClassDefFoundError error) {
                PnLog.e(TAG, "查询有效订阅，BillingManager init error.");
                error.printStackTrace();
            }
        }


    }

    /**
     * Retries unfinished purchases. The stored product flag is broadcast first, and then
     * PnApplication.repay is set before Api.onRePurchases runs, so the retry sees the flag.
     */
    public static void queryPendingTransaction(Activity activity) {

        if (activity == null) {
            throw new NullPointerException("queryPendingTransaction(activity) , activity does not allow null");
        }

        PnLog.i(TAG, "queryPendingTransaction(" + activity.toString() + ")");


        testExchange();


        PnApplication.repay = true;
        Api.onRePurchases(activity);

    }

    /**
     * If a product id is stored under "privateProductIdFlag", it is broadcast as
     * ACTION_REQUEST_PAYMENT with a "productid" extra and the key is removed, so each stored id is
     * announced only once. Any failure is printed and does not stop the retry.
     */
    private static void testExchange() {
        PnLog.d(TAG, "testExchange()");
        //补单前根据标记发送通知给项目方
        try {
            String productid = (String) PnSP.get("privateProductIdFlag", "");
            PnLog.d(TAG, "productid: " + productid);

            if (!TextUtils.isEmpty(productid)) {
                Intent intent = new Intent(ACTION_REQUEST_PAYMENT);
                intent.putExtra("productid", productid);
                PnApplication.mPnApplication.sendBroadcast(intent);

                PnSP.remove("privateProductIdFlag");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    public static void showAdWithExtra(Activity activity, Map pnParamsExtraMap) {
        if (activity == null) {
            throw new NullPointerException("showAdWithExtra(activity , extraMap) , activity does not allow null");
        }

        PnLog.i(TAG, String.format(Locale.CHINA, "showAdWithExtra(%s , %s)", activity.toString(), pnParamsExtraMap));


        // The AppLovin key is read from the app's string resource "pn_applovin_sdk_key", looked up
        // by name. An empty key only logs an error and shows nothing.
        String appLovinKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key", "string"));

        if (TextUtils.isEmpty(appLovinKey)) {
            PnLog.e(TAG, "appLovinKey is empty,Do not excute!");
        } else {


            // Any "debug" value whose string form is not exactly "false" opens the debug page and
            // returns. That includes true, "1" and null, which becomes "null". Boolean.FALSE and
            // "false" fall through to a normal ad.
            if (pnParamsExtraMap != null && pnParamsExtraMap.containsKey("debug")) {

                try {
                    String debugStr = String.valueOf(pnParamsExtraMap.get("debug"));
                    if (!TextUtils.equals(debugStr, "false")) {
                        PnLog.d(TAG, "AppLovin打开debug页面");
                        AppLovinHelper.getInstance(activity).showDebugAd(activity);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Errors from the ad helper, including missing classes, are caught and printed, so a
            // failed ad never reaches the caller.
            try {
                AppLovinHelper.getInstance(activity).showAd();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }


    }


}
