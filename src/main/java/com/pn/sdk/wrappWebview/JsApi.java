/*
 * Bridges an H5 page running in a PnWebView to native SDK features. The page calls Method with a
 * JSON command that carries a method name and an optional promiseId. A switch then dispatches it
 * to login, key-value storage, navigation, local notifications, permissions, clipboard, ads, or a
 * purchase flow through Google Play Billing, Huawei IAP, WeChat or Alipay. Answers go back through
 * callJs or callJsForStr, which wrap promiseId, result and error into a PnSDK.resolvePromise(...)
 * script run in the WebView. Billing callbacks carry no promise id of their own, so the latest
 * store request's id is kept in mPromiseId and reused. UI work is posted through
 * JsUtils.executeMain because JavascriptInterface calls arrive on a WebView background thread.
 */
package com.pn.sdk.wrappWebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliPayHelper;
import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.firebase.FirebaseHelper;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.StoreReviewHelper;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.utils.ClipboardUtil;
import com.pn.sdk.utils.Parameter;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.IWechatPaymentListener;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one WebView. The two fragment-based constructors also bind the hosting
 * activity and fragment. The WebView-only constructor leaves mActivity and mBaseFragment null.
 * Commands that touch the fragment (homepage, permission while in the background, close while in
 * the background) therefore expect one of the first two constructors. hideClose checks for null
 * instead.
 */
public class JsApi {
    public final static String PNSDK_NATIVE = "PnSDKNative";
    private static final String TAG = "PnSDK JsApi";
    //本地h5页面访问路径
    public final static String HTML_BASE_PATH = "file:///android_asset/pnsdk/ui/assets/html/pages/";
    /**
     * Activity used for sign-in, billing, permission requests, clipboard access and ACTION_VIEW
     * intents; null when the bridge is built from a WebView and fragment manager only.
     */
    private Activity mActivity;
    /**
     * Fragment hosting the WebView; receives close, hide-close, anti-addiction and
     * parked-permission flags from the page.
     */
    private BaseFragment mBaseFragment;

    /**
     * Target of every resolvePromise script, of page loads for target 301 and the home page, and
     * the source of pageData and the onProduct product list.
     */
    private PnWebView mWebView;
    /**
     * Exists only when the payment constructor succeeded. While it is null, the Google branches of
     * pending lookup, product query, pay and finish log an error and return without calling back
     * to the page.
     */
    private BillingManager mBillingManager;

    /**
     * Command names accepted in the method field of the JSON given to Method. Matching is exact
     * and case-sensitive, and a name not listed in the switch falls to its default case, which
     * sends no answer.
     */
    private final String API_LOGIN = "login";
    private final String API_LOGOUT = "logout";
    private final String API_INIT = "init";
    private final String API_CLOSE = "close";
    private final String API_EXIT = "exit";
    private final String API_TOAST = "toast";
    private final String API_OPEN = "open";
    private final String API_STORE_REVIEW = "storereview";
    private final String API_HOMEPAGE = "homepage";
    private final String API_PARAMS = "params";
    private final String API_SP_SAVE = "save";
    private final String API_SP_GET = "get";
    private final String API_EVENT = "event";
    private final String API_FCM = "fcm";
    private final String API_NOTIFY = "notify";
    private final String API_WAIT = "wait";
    private final String API_GET_PENDING_TRANSACTION = "getPendingTransaction";
    private final String API_GET_PRODUCT = "getProduct";
    private final String API_PAY = "pay";
    private final String API_FINISH_TRANSACTION = "finishTransaction";
    private final String API_ANDROID_TOAST = "androidToast";
    private final String API_HIDE_CLOSE = "hideClose";
    private final String API_TRANLATES = "tranlates";
    private final String API_CLIPBOARD = "clipboard";
    private final String API_LOG = "log";
    private final String API_SET_NOTIFICAYION = "setNotification";
    private final String API_DELETE_NOTIFICAYIONS = "deleteNotifications";
    private final String API_SCAN_QR_CODE = "scanQRCode";
    private final String API_PERMISSION = "permission";
    private final String API_PAGE_DATA = "pageData";
    private final String API_ERROR_PAGE = "errorPage";
    private final String API_SHOW_AD = "showAd";
    private final String API_PRODUCTS = "products";
    private final String API_READ_FILE = "readFile";
    private final String API_OPEN_SERVICE = "openService";

    /**
     * Fragment stack of the hosting activity. closeWait and close finish the activity once it
     * holds zero fragments. WaitThread shows nothing when it is null. OpenUrlThread launches
     * PnMainActivity instead when it is null.
     */
    private SingleFragmentManager singleFragmentManager;
    private BlockingQueue<BaseFragment> baseFragmentsQueue;

    /**
     * Promise id answered by BillingManager callbacks and by the Huawei pending lookup. It is
     * overwritten by getPendingTransaction, by the Google branch of getProduct and by Google pay.
     * A second such request made before the first completes therefore takes over the answer.
     */
    private String mPromiseId;
    private boolean billingClientState = false;

    //销毁WebView
    private Runnable destroyWebView = new Runnable() {
        // Hides the view, drops history and cache, loads about:blank to stop the current page,
        // frees memory and pauses timers, then destroys the WebView. destroy comes last because
        // every earlier call needs a live WebView.
        @Override
        public void run() {
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
                mWebView.freeMemory();
                mWebView.pauseTimers();
                mWebView.destroy();
            }
        }
    };

    /**
     * Chains to the fragment constructor first, so mActivity is already set when BillingManager
     * receives it. NoClassDefFoundError is caught so a build without the billing library still
     * gets a working bridge, just with mBillingManager left null.
     */
    public JsApi(Activity activity, BaseFragment baseFragment, boolean payment) {
        this(activity, baseFragment);
        if (payment) {
            try {
                mBillingManager = new BillingManager(mActivity, getBillingUpdatesListener());
            } catch (NoClassDefFoundError e) {
                PnLog.e(TAG, "BillingManager init error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Pulls the WebView and fragment manager from the fragment, so baseFragment must be non-null.
     * mBillingManager stays null unless the payment constructor chains here.
     */
    public JsApi(Activity activity, BaseFragment baseFragment) {
        this.mActivity = activity;
        this.mBaseFragment = baseFragment;
        this.mWebView = baseFragment.getPnWebview();
        this.singleFragmentManager = baseFragment.getSingleFragmentManager();
    }

    //直接传入WebView
    public JsApi(PnWebView mWebView, SingleFragmentManager sfm) {
        // mActivity, mBaseFragment and mBillingManager all stay null. Only commands that need just
        // the WebView or the fragment manager work fully on this bridge.
        this.mWebView = mWebView;
        this.singleFragmentManager = sfm;
    }

    /**
     * Entry point for page JavaScript, fed a string such as
     * {"method":"toast","msg":"hi","promiseId":"7"}. Unparseable JSON leaves jsonObject null. A
     * missing method key leaves methodName empty. In both cases the command returns with no
     * answer. promiseId is optional and defaults to the empty string, which is still echoed back
     * by callJs.
     */
    @JavascriptInterface
    public void Method(String json) {
        PnLog.v(TAG, "Method: " + json + "  " + this.toString());
        JSONObject jsonObject = null;
        String methodName = "";
        String promiseId = "";
        // getString("method") throws after jsonObject is already assigned, so a missing method
        // ends at the empty-name check below, not at the null check.
        try {
            jsonObject = new JSONObject(json);
            methodName = jsonObject.getString("method");
            if (jsonObject.has("promiseId")) {
                promiseId = jsonObject.getString("promiseId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            PnLog.e(TAG, "object is null");
            return;
        }

        if (methodName.isEmpty()) {
            PnLog.e(TAG, "methodName is empty");
            return;
        }

        switch (methodName) {
            case API_LOGIN:
                //防止短时间内多次发起
                long currentTime = System.currentTimeMillis() / 1000;
                // Throttle measured in whole seconds and shared through PnUtils.lastClick. A login
                // at second 100 blocks another until second 103, since 102 - 100 = 2 is below 3.
                // The payment notification resets lastClick to 0, which lifts the throttle at
                // once. A throttled login returns with no answer.
                if (currentTime - PnUtils.lastClick < 3) {
                    PnLog.d(TAG, "发起登录间隔小于3秒，return");
                    return;
                }
                PnUtils.lastClick = currentTime;

                PnLog.i(TAG, "API_LOGIN");
                // provider and extra fall back to empty strings when absent. An empty provider is
                // still handed to signIn, and an empty extra counts as not bind below.
                String provider = "";
                try {
                    provider = jsonObject.getString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String extra = "";
                try {
                    extra = jsonObject.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copied into effectively final locals so the anonymous listener can capture them.
                String finalPromiseId = promiseId;
                String finalProvider = provider;
                String finalExtra = extra;
                PnLog.d(TAG, "login provider：" + provider + " extra: " + extra);
                // Registers the current activity so PnUtils.finshSignActivity can close it after
                // an authorization-type login.
                PnUtils.addSignActivity(mActivity);
                Api.getInstance().signIn(mActivity, provider, extra, new ILoginListener() {
                    @Override
                    public void onLoginResult(boolean success, String openId, String idToken, String email, String msg) {
                        if (success) {
                            PnLog.i(TAG, "登录成功！");
                            // Stores the provider that last signed in, persistently, under
                            // loginType.
                            PnSP.put("loginType",finalProvider);

                            // idtoken and email are added only when non-empty, so a provider that
                            // returns neither yields just {"openid": ...}.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("openid", openId);
                                if(!TextUtils.isEmpty(idToken)){
                                    jsonObject.put("idtoken", idToken);
                                }
                                if(!TextUtils.isEmpty(email)){
                                    jsonObject.put("email", email);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //授权方式登录，授权成功后再请求登录
                            if (TextUtils.equals(finalProvider, "wechat") || TextUtils.equals(finalProvider, "atauth") ||
                                    TextUtils.equals(finalProvider, "ntauth") || TextUtils.equals(finalProvider, "taptap") ||
                                    TextUtils.equals(finalProvider, "qq")) {
                                // For these five authorization providers the page promise is not
                                // resolved here. openId goes to requestLogin for the server login
                                // instead. The sign activity is closed first unless extra is
                                // exactly bind, in which case it stays open.
                                PnLog.d(TAG, "登录方式：" + finalProvider + "授权成功");
                                //关闭登录Activity
                                if (!finalExtra.equals("bind")) {
                                    PnLog.d(TAG, "!finalExtra.equals(bind)");
                                    PnUtils.finshSignActivity();
                                }
                                //请求登录
                                Api.getInstance().requestLogin(mActivity, finalProvider, openId, finalExtra);
                            } else {
                                // Every other provider resolves the page promise directly with the
                                // openid, idtoken and email object.
                                callJs(finalPromiseId, jsonObject, "");
                            }

                        } else {
                            PnLog.w(TAG, "登录失败！");
                            // Both branches send the same answer: no result and no error, so the
                            // page sees a failed login as an empty result.
                            if (TextUtils.equals(finalProvider, "wechat") || TextUtils.equals(finalProvider, "atauth") ||
                                    TextUtils.equals(finalProvider, "ntauth") || TextUtils.equals(finalProvider, "taptap") ||
                                    TextUtils.equals(finalProvider, "qq")) {
                                PnLog.w(TAG, "登录方式：" + finalProvider + "授权失败");
                                callJsForStr(finalPromiseId, null, null);
                            } else {
                                callJsForStr(finalPromiseId, null, null);
                            }
                        }
                        //登录失败提示语
                        if (!TextUtils.isEmpty(msg)) {
                            // Runs on success as well as failure: any non-empty msg supplied by
                            // the listener is shown to the user.
                            PnLog.w(TAG, "登录失败 msg: " + msg);
                            PnMessage.showMessage(msg);
                        }

                    }
                });
                break;

            case API_LOGOUT:
                PnLog.i(TAG, "API_LOGOUT");
                PnSDK.signOut(mActivity);
                break;

            case API_CLOSE:
                PnLog.i(TAG, "API_CLOSE");
                close();
                break;

            case API_EXIT:
                PnLog.i(TAG, "API_EXIT");
                PnUtils.exit();
                break;

            case API_HOMEPAGE:
                PnLog.i(TAG, "API_HOMEPAGE");
                // Reloads main.html in this WebView on the main thread; see homePgae.
                homePgae();
                break;

            case API_TOAST:
                PnLog.i(TAG, "API_TOAST");
                try {
                    // msg is required. An empty msg or the literal text {} shows nothing. This
                    // command shows the text through the translation lookup, while androidToast
                    // shows it exactly as given.
                    String msg = jsonObject.getString("msg");
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        PnLog.v(TAG, "API_TOAST,showMessageTranslate msg: " + msg);
                        PnMessage.showMessageTranslate(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_ANDROID_TOAST:
                PnLog.i(TAG, "API_ANDROID_TOAST");
                try {
                    String msg = jsonObject.getString("msg");
                    PnLog.i(TAG, "API_ANDROID_TOAST, msg: " + msg);
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        PnMessage.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_STORE_REVIEW:
                PnLog.i(TAG, "API_STORE_REVIEW");
                StoreReviewHelper.openStoreReview(mActivity);
                break;

            case API_PARAMS:
                PnLog.i(TAG, "API_PARAMS");
                // Resolves with the app, device and SDK parameter object assembled by params().
                callJs(promiseId, params(), "");
                break;

            case API_SP_SAVE:
                PnLog.i(TAG, "API_SP_SAVE");
                try {
                    // key is required; without it the JSONException skips the whole save.
                    String key = jsonObject.getString("key");
                    Object value = null;
                    //值为JSON null时先判断，避免取到 JSONObject.NULL
                    if (jsonObject.isNull("value")) {
                        PnLog.d(TAG, "object.isNull(value) == true, set value to null");
                    } else {
                        value = jsonObject.get("value");
                    }
                    // persistence is required here. If it is absent, JSONException cancels the
                    // save. The cast expects a JSON true or false.
                    boolean persistence = (boolean) jsonObject.get("persistence");
                    PnLog.d(TAG, "API_SP_SAVE key: " + key + ", value：" + value + ", 是否持久保存：" + persistence);
                    // Non-persistent values go into the in-memory tempCache as text, so a number 5
                    // is stored as "5". A null value removes the key there rather than storing
                    // anything. Persistent values are passed to PnSP.put as the parsed object,
                    // which may be null.
                    if (!persistence) {
                        if (value != null) {
                            PnLog.i(TAG, "!persistence , value toString: " + value.toString());
                            PnApplication.tempCache.put(key, value.toString());
                        } else {
                            PnApplication.tempCache.remove(key);
                            PnLog.e(TAG, "!persistence , value is null , remove" + key);
                        }
                    } else {
                        PnSP.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_SP_GET:
                PnLog.i(TAG, "API_SP_GET");
                try {
                    String key = jsonObject.getString("key");
                    Object defaultValue;
                    //值为JSON null时先判断，避免取到 JSONObject.NULL
                    if (jsonObject.isNull("defaultvalue")) {
                        defaultValue = null;
                        PnLog.d(TAG, "defaultvalueObj is null , defaultValue set null!  ");
                    } else {
                        defaultValue = jsonObject.get("defaultvalue");
                        PnLog.d(TAG, "defaultvalueObj: " + defaultValue);
                    }
                    // Unlike save, persistence is optional here and defaults to false, so a get
                    // without it reads tempCache.
                    boolean persistence = false;
                    if (jsonObject.has("persistence")) {
                        persistence = (boolean) jsonObject.get("persistence");
                    }
                    String getValue = "";
                    if (!persistence) {
                        // Example: key missing from tempCache with defaultvalue 10 answers "10".
                        // With no default, getValue stays null and is passed on as null.
                        getValue = PnApplication.tempCache.get(key);
                        if (getValue == null && defaultValue != null) {
                            getValue = String.valueOf(defaultValue);
                        }
                    } else {
                        // String.valueOf turns a null lookup into the text "null", which
                        // callJsForStr then drops like an empty result.
                        getValue = String.valueOf(PnSP.getUniversal(key, defaultValue));
                    }
                    PnLog.d(TAG, "API_SP_GET key: " + key + ", persistence: " + persistence + ", defaultValue：" + defaultValue + ", getValue：" + getValue);
                    callJsForStr(promiseId, getValue, "");
                } catch (JSONException e) {
                    // The only case in this switch that reports a parse failure to the page: it
                    // sends an error string instead of a result.
                    callJs(promiseId, null, "获取参数异常");
                    e.printStackTrace();
                }
                break;

            case API_OPEN:
                PnLog.i(TAG, "API_OPEN");
                try {
                    // Both url and target are required. open then ignores an empty url and any
                    // target other than 301, 302 or 303.
                    String url = jsonObject.getString("url");
                    String target = jsonObject.getString("target");
                    open(url, target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_NOTIFY:
                PnLog.i(TAG, "API_NOTIFY");
                try {
                    // notice selects one of three broadcasts. An unknown or missing notice is only
                    // logged. No notice sends an answer to the page.
                    String notice = "";
                    if (jsonObject.has("notice")) {
                        notice = jsonObject.getString("notice");
                    }
                    String data = "";
                    if (TextUtils.equals(notice, "PnSDKPassportNotification")) {
                        PnLog.d(TAG, "sendBroadcast: PnSDKPassportNotification");
                        Intent intent = new Intent("PnSDKPassportNotification");
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                    if (TextUtils.equals(notice, "PnSDKRequestPaymentNotification")) {
                        PnLog.d(TAG, "sendBroadcast: PnSDKRequestPaymentNotification");
                        // For this notice, data is the bare product id string, not JSON, and it is
                        // put into the intent under productid.
                        String productid = "";
                        if (jsonObject.has("data")) {
                            productid = jsonObject.getString("data");
                            PnLog.d(TAG, "productid: " + productid);
                        }
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", productid);
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                    if (TextUtils.equals(notice, "PnSDKPaymentNotification")) {
                        PnLog.d(TAG, "sendBroadcast: PnSDKPaymentNotification");
                        // Clears the login throttle timestamp so the next login is not held back
                        // by the 3-second check.
                        PnUtils.lastClick = 0;
                        if (jsonObject.has("data")) {
                            data = jsonObject.getString("data");
                        }
                        // Missing or empty data means the payment failed. Non-empty data must
                        // parse as a JSON object; otherwise JSONException ends in the catch below
                        // and no broadcast is sent.
                        if (TextUtils.isEmpty(data)) {
                            PnLog.e(TAG, "充值失败，发送广播！");
                            //发送支付失败广播
                            Api.getInstance().sendPaymentFailedBroadcast();
                            return;
                        }
                        PnLog.d(TAG, "data: " + data);
                        String productid = "";
                        String nonce = "";
                        String orderid = "";
                        String transactionid = "";
                        // productid, nonce, orderid and transactionid are each optional inside
                        // data and default to empty strings in the success broadcast.
                        JSONObject transationJson = new JSONObject(data);
                        if (transationJson.has("productid")) {
                            productid = transationJson.getString("productid");
                        }
                        if (transationJson.has("nonce")) {
                            nonce = transationJson.getString("nonce");
                        }
                        if (transationJson.has("orderid")) {
                            orderid = transationJson.getString("orderid");
                        }
                        if (transationJson.has("transactionid")) {
                            transactionid = transationJson.getString("transactionid");
                        }
                        PnLog.i(TAG, "充值成功，发送广播！");
                        //发送支付成功广播
                        Api.getInstance().sendPaymentEndBroadcast(productid, nonce, orderid, transactionid);
                        return;
                    }
                    PnLog.d(TAG, "notify: " + notice + " data: " + data);
                    return;
                } catch (JSONException e) {
                    PnLog.e(TAG, "API_NOTIFY Has Excetion!");
                    e.printStackTrace();
                }
                break;

            case API_FCM:
                PnLog.i(TAG, "API_FCM");
                // Opens the notification settings; reads no fields and sends no answer.
                FirebaseHelper.goNotifactionSetting();
                break;

            case API_EVENT:
                PnLog.i(TAG, "API_EVENT");
                try {
                    // event is required; the name is tracked through DataHelper.evtTrack with its
                    // flag set to true.
                    String event = jsonObject.getString("event");
                    DataHelper.evtTrack(mActivity, event, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_WAIT:
                PnLog.i(TAG, "API_WAIT");
                try {
                    // msg and seconds are both required. seconds equal to 0 closes the wait page
                    // instead of opening one. The broad catch covers parsing and posting only,
                    // since WaitThread runs later.
                    String msg = jsonObject.getString("msg");
                    int seconds = jsonObject.getInt("seconds");
                    //seconds为0时关闭等待页面
                    if (seconds == 0) {
                        PnLog.d(TAG, "API_WAIT,msg:" + msg + ", seconds:" + seconds);
                        closeWait();
                        return;
                    }
                    PnLog.d(TAG, "API_WAIT,msg:" + msg + ", seconds:" + seconds);

                    // WaitThread is passed to JsUtils.executeMain as a plain Runnable; start() is
                    // never called, so no separate thread is created here.
                    JsUtils.executeMain(new WaitThread(msg, seconds));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case API_GET_PENDING_TRANSACTION:
                PnLog.i(TAG, "API_GET_PENDING_TRANSACTION");
                // The answer arrives asynchronously, through the Huawei callback or the billing
                // listener.
                getPendingTransaction(promiseId);
                break;

            case API_GET_PRODUCT:
                PnLog.i(TAG, "API_GET_PRODUCT");
                try {
                    // productid is required. The empty type makes getProduct look among in-app
                    // products first and then subscriptions.
                    String productid = jsonObject.getString("productid");
                    getProduct("", promiseId, productid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_PAY:
                PnLog.i(TAG, "API_PAY");
                try {
                    String productid = "";
                    if (jsonObject.has("productid")) {
                        productid = jsonObject.getString("productid");
                    }
                    String data = "";
                    if (jsonObject.has("data")) {
                        data = jsonObject.getString("data");
                    }
                    PnLog.d(TAG, "API_PAY,productid:" + productid + ", data: " + data);
                    // data is a JSON string carrying provider, orderid, info, price and mode; pay
                    // explains how each one is used. Both fields default to empty.
                    pay(mActivity, promiseId, productid, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_FINISH_TRANSACTION:
                PnLog.i(TAG, "API_FINISH_TRANSACTION");
                try {
                    String productid = "";
                    String purchasetoken = "";
                    String transactionid = "";
                    String price = "";
                    String currency = "";

                    // Missing fields are only logged and stay empty. An empty or non-numeric price
                    // makes Float.parseFloat throw NumberFormatException, which is caught below.
                    // That happens after finishTransaction has already run, so the purchase is
                    // still completed but the success event is not reported.
                    if (jsonObject.has("productid")) {
                        productid = jsonObject.getString("productid");
                    }
                    if (jsonObject.has("purchasetoken")) {
                        purchasetoken = jsonObject.getString("purchasetoken");
                    } else {
                        PnLog.e(TAG,"API_FINISH_TRANSACTION,缺少purchasetoken！");
                    }
                    if (jsonObject.has("transactionid")) {
                        transactionid = jsonObject.getString("transactionid");
                    } else {
                        PnLog.e(TAG,"API_FINISH_TRANSACTION,缺少transactionid！");
                    }
                    if (jsonObject.has("price")) {
                        price = jsonObject.getString("price");
                    } else {
                        PnLog.e(TAG,"API_FINISH_TRANSACTION,缺少price！");
                    }
                    if (jsonObject.has("currency")) {
                        currency = jsonObject.getString("currency");
                    } else {
                        PnLog.e(TAG,"API_FINISH_TRANSACTION,缺少currency！");
                    }
                    // Example: price "6.99" and currency "USD" are reported as 6.99f with the
                    // provider label google. That label is used even when finishTransaction took
                    // the Huawei branch.
                    finishTransaction(purchasetoken, transactionid, price, currency);
                    //上报支付成功事件
                    DataHelper.paymentSuccess(mActivity, productid, Float.parseFloat(price), transactionid, currency, "google");
                } catch (JSONException | NumberFormatException e) {
                    PnLog.e(TAG, "API_FINISH_TRANSACTION has exception!");
                    e.printStackTrace();
                }
                break;

            case API_HIDE_CLOSE:
                PnLog.i(TAG, "API_HIDE_CLOSE");
                try {
                    // hidden is required; with no fragment bound, the flag is dropped.
                    boolean hidden = jsonObject.getBoolean("hidden");
                    PnLog.d(TAG, "API_HIDE_CLOSE: " + hidden);
                    if (mBaseFragment != null) {
                        mBaseFragment.setHiddenClose(hidden);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_TRANLATES:
                PnLog.i(TAG, "API_TRANLATES");
                try {
                    String traslate = "";
                    // The whole translation JSON is stored as text under translateContent; an
                    // absent json field stores empty text. The permissionMsgUpdate broadcast is
                    // sent only after the store, so any receiver reads the new content.
                    if (jsonObject.has("json")) {
                        traslate = jsonObject.getString("json");
                    }
                    PnLog.d(TAG, "多语言更新完成，发送广播。traslate: " + traslate);
                    PnSP.put("translateContent", traslate);

                    Intent intent = new Intent("permissionMsgUpdate");
                    PnApplication.mPnApplication.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_CLIPBOARD:
                PnLog.i(TAG, "API_CLIPBOARD");
                try {
                    // Empty or missing data reads the clipboard and answers with its text.
                    // Non-empty data writes it to the clipboard and answers with no result.
                    String data = "";
                    if (jsonObject.has("data")) {
                        data = jsonObject.getString("data");
                    }
                    PnLog.d(TAG, "clipboard data: " + data);
                    final String clipboardPromiseId = promiseId;
                    if (TextUtils.isEmpty(data)) {
                        PnLog.d(TAG, "取剪贴板内容");
                        ClipboardUtil.getClipboardText(mActivity, new ClipboardUtil.ClipboardCallback() {
                            @Override
                            public void invoke(String clipboardData) {
                                PnLog.d(TAG, "clipboardData: " + clipboardData);
                                // Reading clipboard text that is exactly pnsdk.log also switches
                                // PnLog.isOutLog on, as a side effect of the read.
                                if (!TextUtils.isEmpty(clipboardData) && TextUtils.equals(clipboardData, "pnsdk.log"))
                                    PnLog.isOutLog = true;
                                callJsForStr(clipboardPromiseId, clipboardData, "");
                            }
                        });
                    } else {
                        PnLog.d(TAG, "data有值，写入剪贴板");
                        ClipboardUtil.setClipboardText(mActivity, data);
                        callJsForStr(clipboardPromiseId, null, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_LOG:
                PnLog.i(TAG, "API_LOG");
                // Only writes the page's msg and logs fields to the native log; nothing is
                // answered.
                String logMsg = "";
                String logs = "";
                try {
                    if (jsonObject.has("msg")) {
                        logMsg = jsonObject.getString("msg");
                    }
                    if (jsonObject.has("logs")) {
                        logs = jsonObject.getString("logs");
                    }
                    PnLog.d(TAG, "API_LOG,msg: " + logMsg + ", logs:" + logs);
                } catch (JSONException e) {
                    PnLog.e(TAG, "API_LOG has exception!");
                    e.printStackTrace();
                }
                break;

            case API_SET_NOTIFICAYION:
                PnLog.i(TAG, "API_SET_NOTIFICAYION");
                // Every field defaults to empty. A JSONException stops reading at the failing
                // field, but the notification is still enqueued with whatever was read. extra is
                // read and discarded, and null is passed in its place.
                String notification_id = "";
                String datetime = "";
                String title = "";
                String body = "";
                try {
                    if (jsonObject.has("notification_id")) {
                        notification_id = jsonObject.getString("notification_id");
                    }
                    if (jsonObject.has("datetime")) {
                        datetime = jsonObject.getString("datetime");
                    }
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("body")) {
                        body = jsonObject.getString("body");
                    }
                    if (jsonObject.has("extra")) {
                        jsonObject.getString("extra");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "notification_id: " + notification_id + " datetime: " + datetime + " title: " + title + " body: " + body);
                WorkManagerHelper.workEnqueue(notification_id, datetime, title, body, null);

                break;

            case API_DELETE_NOTIFICAYIONS:
                PnLog.i(TAG, "API_DELETE_NOTIFICAYIONS");
                // notification_ids is a JSON array of strings held as text, such as ["a","b"].
                // Gson turns it into a list for deleteNotifications. An empty or missing value
                // passes null, which removes all local notifications.
                String notification_ids = "";
                try {
                    if (jsonObject.has("notification_ids")) {
                        notification_ids = jsonObject.getString("notification_ids");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //如果为空，移除所有推送
                if (TextUtils.isEmpty(notification_ids)) {
                    PnLog.d(TAG, "移除所有本地推送");
                    PnSDK.deleteNotifications(null);
                } else {
                    if (!TextUtils.isEmpty(notification_ids)) {
                        List<String> idList = new ArrayList<String>();
                        Gson mGson = new Gson();
                        // The order and any duplicates of the array are kept in idList.
                        String[] idArray = mGson.fromJson(notification_ids, String[].class);
                        for (String id : idArray) {
                            idList.add(id);
                        }
                        PnLog.d(TAG, "idList=" + idList.toString());
                        PnSDK.deleteNotifications(idList);
                    }
                }
                break;

            case API_SCAN_QR_CODE:
                PnLog.i(TAG, "API_SCAN_QR_CODE");
                // Resolves when the scanner reports back. callJsForStr sends the scan text as an
                // object if it parses as one, otherwise as a string.
                final String qrcodePromiseId = promiseId;

                PnSDK.scanQRCode(mActivity, new PnSDK.PnScanQRListener() {
                    @Override
                    public void onScanComplete(String result) {
                        PnLog.d(TAG, "扫码结果：" + result);
                        callJsForStr(qrcodePromiseId, result, "");
                    }
                }, null);
                break;

            case API_PERMISSION:
                PnLog.i(TAG, "API_PERMISSION");
                try {
                    // action and permission are required. A PERMIT request while the app is in the
                    // background is parked on the fragment with setTempAction and gets no answer
                    // here.
                    String action = jsonObject.getString("action");
                    String permission = jsonObject.getString("permission");

                    final String permissionPromiseId = promiseId;
                    PnLog.d(TAG, "API_PERMISSION，action: " + action + " permission: " + permission);
                    //App在后台时暂存action，不执行权限申请
                    if (!PnApplication.isForground && TextUtils.equals(action, "PERMIT")) {
                        PnLog.w(TAG,"API_PERMISSION，stop permission,app not forground");
                        mBaseFragment.setTempAction(action);
                        return;
                    }
                    // The listener's integer code is sent back as text; for example, code 0
                    // becomes "0".
                    Api.getInstance().permission(mActivity, action, permission, new Api.IRequestPermissionResult() {
                        @Override
                        public void onResponseResult(int code) {
                            PnLog.d(TAG, "Api.getInstance().permission() , responseCode: " + code);
                            callJsForStr(permissionPromiseId, String.valueOf(code), "");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case API_PAGE_DATA:
                PnLog.i(TAG, "API_PAGE_DATA");
                // The WebView's page data is answered as an object when it parses as one,
                // otherwise as text.
                String pageData = mWebView.getPageData();
                PnLog.d(TAG,"PageData: " + pageData);
                callJsForStr(promiseId, pageData, "");
                break;

            case API_ERROR_PAGE:
                PnLog.i(TAG, "API_ERROR_PAGE");
                // refer is read and logged only; no answer is sent.
                String refer = "";
                try {
                    if (jsonObject.has("refer")) {
                        refer = jsonObject.getString("refer");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "refer: " + refer);
                break;

            case API_SHOW_AD:
                PnLog.i(TAG, "API_SHOW_AD");
                try {
                    // A debug map {debug: value} is passed only when extra is a JSON object that
                    // contains a debug key. The break inside then leaves the switch, so the plain
                    // call below is skipped. Every other case, including a malformed extra, shows
                    // the ad with null extras.
                    if (jsonObject.has("extra")){
                        String jsonObjectExtra = jsonObject.getString("extra");
                        JSONObject adExtraJson = new JSONObject(jsonObjectExtra);
                        if (adExtraJson.has("debug")){
                            Map map = new HashMap();
                            map.put("debug",adExtraJson.get("debug"));
                            PnSDK.showAdWithExtra(mActivity,map);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnSDK.showAdWithExtra(mActivity,null);
                break;

            case API_PRODUCTS:
                PnLog.i(TAG, "API_PRODUCTS");
                // products may hold a JSON array or its text, since getString returns the array's
                // text either way. A value that fails the isJSONArray check leaves productsArray
                // null, and an empty list is delivered. The list goes to the WebView's onProduct,
                // not through a promise.
                String locale = "";
                JSONArray productsArray = null;
                if (jsonObject.has("products")) {
                    try {
                        String prductsArrayStr = jsonObject.getString("products");
                        if (PnUtils.isJSONArray(prductsArrayStr)){
                            productsArray = new JSONArray(prductsArrayStr);
                            PnLog.d(TAG,"jsonArray: "+productsArray.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("locale")) {
                    try {
                        locale = jsonObject.getString("locale");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                List<SkuDetails> skuDetailsList = parseSkuDetails(locale,productsArray);
                mWebView.onProduct(skuDetailsList);
                break;

            case API_READ_FILE:
                PnLog.i(TAG, "API_READ_FILE");
                // path and ext default to empty when missing. The asset content is answered
                // asynchronously through the same promise once the read finishes.
                String path = "";
                String ext = "";
                try {
                    path = jsonObject.getString("path");
                    ext = jsonObject.getString("ext");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                 PnLog.d(TAG,"path: "+path+" ext: "+ext);

                final String readFilePromiseId = promiseId;
                PnUtils.readAssetFileContent(mActivity,path, ext, new PnUtils.IReadFileContent() {
                    @Override
                    public void onReadFileContent(String content) {
                        callJsForStr(readFilePromiseId,content,"");
                    }
                });
                break;

            case API_OPEN_SERVICE:
                PnLog.i(TAG, "API_OPEN_SERVICE");
                // name and extra default to empty. Only the survey service with a non-empty extra
                // gets a feature map of roleid and nickname, each empty when absent. Every other
                // service gets a null map.
                String name = "";
                String serviceExtra = "";
                try {
                    name = jsonObject.getString("name");
                    serviceExtra = jsonObject.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG,"API_OPEN_SERVICE，name: "+name+" extraService: "+serviceExtra);
                Map featureMap = null;
                if (TextUtils.equals(name,"survey") && !TextUtils.isEmpty(serviceExtra)){
                    String roleid = "";
                    String nickname = "";
                    try {
                        JSONObject surveyExtraJson = new JSONObject(serviceExtra);
                        if (surveyExtraJson.has("roleid")){
                            roleid = surveyExtraJson.getString("roleid");
                        }
                        if (surveyExtraJson.has("nickname")){
                            nickname = surveyExtraJson.getString("nickname");
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    PnLog.d(TAG,"API_OPEN_SERVICE,roleid: "+roleid+" nickname: "+nickname);

                    featureMap = new HashMap();
                    featureMap.put("roleid",roleid);
                    featureMap.put("nickname",nickname);
                }

                PnSDK.openService(mActivity,name,featureMap);
                break;

            default:
                // Unlisted commands send no answer to the page.
                return;
        }
    }

    /**
     * Looks for purchases that were paid but not yet completed. A null mActivity ends the call
     * with a thrown NullPointerException. On HarmonyOS, Huawei IAP is queried and answered in its
     * callback. Otherwise BillingManager is marked as doing a pending-purchase lookup and queried,
     * and the answer arrives later through onPurchaseUpdate.
     */
    private void getPendingTransaction(final String promiseId) {
        PnLog.d(TAG, "getPendingTransaction");
        if (mActivity == null) {
            PnLog.e(TAG, "getPendingTransaction activity is null, canot inistance billingManager!");
            throw new NullPointerException("getPendingTransaction activity is null, canot inistance billingManager!");
        }
        // Both branches answer through mPromiseId, so it is stored before either runs. A later
        // request that overwrites it will receive this answer.
        this.mPromiseId = promiseId;
        if (HuaweiHelper.isHarmonyOS()) {
            PnLog.i(TAG,"huawei查询掉单～");
            HuaweiIAPHelper.getInstance().getPendingTransaction(mActivity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> inAppPurchaseDataList) {
                    if (inAppPurchaseDataList == null || inAppPurchaseDataList.size() == 0) {
                        PnLog.d(TAG, "getPendingTransaction(), 没有查询到要补单的商品");
                        callJs(mPromiseId, null, null);
                    } else {
                        // Only the first returned purchase is examined. State 0 means purchased
                        // and is answered with the purchase fields. Any other state is only logged
                        // and sends nothing.
                        InAppPurchaseDataMy inAppPurchaseData = inAppPurchaseDataList.get(0);
                        int purchaseState = inAppPurchaseData.getPurchaseState();
                        //0表示商品为已购买状态
                        if (purchaseState != 0) {
                            PnLog.d(TAG, "huawei: getPendingTransaction(),onResultListener() purchaseState:" + purchaseState);
                        } else {
                            String productid = inAppPurchaseData.getProductId();
                            String transactionid = inAppPurchaseData.getOrderID();
                            String purchasetoken = inAppPurchaseData.getPurchaseToken();

                            // The receipt packs the raw purchase data and its signature into one
                            // JSON string. The Google listener and the Huawei purchase result
                            // build the same shape.
                            String receipt = "";
                            JSONObject jsonData = new JSONObject();
                            try {
                                jsonData.put("INAPP_PURCHASE_DATA", inAppPurchaseData.getInAppPurchaseData());
                                jsonData.put("INAPP_DATA_SIGNATURE", inAppPurchaseData.getInAppSignature());

                                receipt = jsonData.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Parameter parameter = new Parameter();

                            parameter.add("productid", productid);
                            parameter.add("transactionid", transactionid);
                            parameter.add("receipt", receipt);
                            parameter.add("purchasetoken", purchasetoken);

                            // The collected Parameter entries become the fields of the result
                            // object sent to the page.
                            JSONObject json = new JSONObject(parameter);
                            PnLog.d(TAG,"Huawei: 获取待处理的订单 >> : "+ json.toString());
                            callJs(mPromiseId, json, null);
                        }
                    }
                }
            });

        } else {
            if (mBillingManager == null) {
                PnLog.e(TAG, "getPendingTransaction mBillingManager is null , return!");
                return;
            }
            PnLog.i(TAG,"Google查询掉单～");
            mBillingManager.setIsPendingTransaction(true);
            mBillingManager.queryUnacknowlegePurchase();
        }
    }

    /**
     * Answers whether productid exists, with its id and currency. On HarmonyOS, Huawei IAP is
     * queried and a miss or failure answers with no result. On Google, in-app products are queried
     * first with the empty type. If the id is not in that list, getProduct recurses once with type
     * subs, and a second miss answers with no result. Service disconnected answers error "12";
     * developer error answers "10".
     */
    private void getProduct(final String type, final String promiseId, String productid) {

        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().queryProductDetailsAsync(mActivity, productid, 0, new HuaweiIAPHelper.IProductInfoListListener() {
                @Override
                public void onSuccessListener(List<ProductInfo> productInfoList) {
                    if (productInfoList != null) {
                        //productInfoList中包含要购买的productid时，说明查询到了
                        boolean isExist = false;
                        for (ProductInfo item : productInfoList) {
                            // Ids are compared exactly; the first matching entry answers and ends
                            // the loop.
                            if (item.getProductId().equals(productid)) {
                                PnLog.d(TAG,"huawei getProduct(),存在商品："+productid);
                                isExist = true;

                                String productid = item.getProductId();
                                String currency = item.getCurrency();

                                Parameter parameter = new Parameter();

                                parameter.add("productid", productid);
                                parameter.add("currency", currency);

                                JSONObject json = new JSONObject(parameter);
                                PnLog.d(TAG,"huawei getProduct(): "+ json.toString());

                                callJs(promiseId, json, "");
                                break;
                            }
                        }
                        if (!isExist) {
                            PnLog.w(TAG,"查询到华为产品项不包含要购买的，不应该出现这个日志。");
                            callJs(promiseId, null, null);
                        }
                    } else {
                        PnLog.w(TAG,"没有查询到华为产品项");
                        callJs(promiseId, null, null);
                    }
                }
                @Override
                public void onFailureListener(int errCode) {
                    PnLog.e(TAG,"查询华为产品项失败,code:"+errCode);
                    callJs(promiseId, null, null);
                }
            });
        } else {
            if (mBillingManager == null) {
                PnLog.e(TAG, "getProduct mBillingManager is null , return!");
                return;
            }
            // Stored only on the Google path, although this query answers through its own listener
            // using the captured promiseId.
            this.mPromiseId = promiseId;
            List<String> productIdList = new ArrayList<>();
            productIdList.add(productid);
            PnLog.i(TAG, "getProduct(), type: " + type);
            mBillingManager.queryProductDetailsAsync(
                    TextUtils.isEmpty(type) ? "inapp" : type,
                    productIdList,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull List<SkuDetails> list) {
                            PnLog.d(TAG, "billingResult.getResponseCode(): " + billingResult.getResponseCode());
                            //-1：billing服务未连接
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                PnLog.e(TAG, "billingClient isReady == false! showFail(12)  ");
                                callJs(promiseId, null, "12");
                                return;
                            }
                            //5：参数错误
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                                PnLog.e(TAG, "Please fix the input params. SKU type can't be empty.");
                                callJs(promiseId, null, "10");
                                return;
                            }
                            //列表中包含要购买的productid时，说明查询到了
                            boolean isExist = false;
                            for (SkuDetails item : list) {
                                if (item.getSku().equals(productid)) {
                                    PnLog.d(TAG, "getProduct(),存在商品：" + item.getSku());
                                    isExist = true;

                                    String productid = item.getSku();
                                    String currency = item.getPriceCurrencyCode();

                                    Parameter parameter = new Parameter();

                                    parameter.add("productid", productid);
                                    parameter.add("currency", currency);

                                    JSONObject json = new JSONObject(parameter);
                                    PnLog.d(TAG, "getProduct(): " + json.toString());

                                    callJs(promiseId, json, "");
                                    break;
                                }
                            }
                            // Example: productid "vip" absent from inapp triggers
                            // getProduct("subs", ...). If it is absent there too, type is
                            // non-empty and the promise gets a null result.
                            if (!isExist) {
                                if (TextUtils.isEmpty(type)) {
                                    PnLog.d(TAG, "未查询到消费型商品，开始查询订阅");
                                    getProduct("subs", promiseId, productid);
                                } else {
                                    PnLog.w(TAG,"消耗型商品和订阅都不存在");
                                    callJs(promiseId, null, null);
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Chooses a payment route from data. weixin and alipay finish the calling activity and hand
     * orderInfo to the wallet SDK, reporting outcomes through toasts. Any other provider,
     * including none, goes to Huawei IAP on HarmonyOS or to Google Play Billing otherwise. price
     * stays -1 when absent and is used only for the WeChat product.
     */
    private void pay(Activity activity, String promiseId, String productid, String data) {
        PnLog.d(TAG,"pay: "+productid);
        String provider = "";
        int price = -1;
        String orderid = "";
        String orderInfo = "";
        if (!TextUtils.isEmpty(data)) {
            // A malformed data string is logged and leaves every field at its default. An empty
            // provider then sends the payment down the store billing branch.
            try {
                JSONObject payData = new JSONObject(data);
                if (payData != null) {
                    if (payData.has("provider")) {
                        provider = payData.getString("provider");
                    }
                    if (payData.has("orderid")) {
                        orderid = payData.getString("orderid");
                    }
                    if (payData.has("info")) {
                        orderInfo = payData.getString("info");
                    }
                    if (payData.has("price")) {
                        price = payData.getInt("price");
                    }
                    if (payData.has("mode")) {
                        String payMode = payData.getString("mode");
                        // Sandbox mode is switched on only for alipay with mode sandbox; mode is
                        // ignored for other providers.
                        if (TextUtils.equals(provider, "alipay") && TextUtils.equals(payMode, "sandbox")) {
                            PnLog.d(TAG, "阿里支付打开沙盒模式");
                            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // WeChat not being installed is the only wallet outcome answered through the promise, with
        // the error text REQUEST_NATIVE.
        if (TextUtils.equals(provider, "weixin")) {
            if (!WechatHelper.isWXAppInstalled()) {
                PnLog.e(TAG, "微信未安装，查原因！(检查<queries>标签下是否配置微信包名)");
                callJs(promiseId, null, "REQUEST_NATIVE");
                return;
            }

            //关闭当前Activity
            activity.finish();

            // The activity is already finishing here, so an empty orderInfo ends the call without
            // answering the page.
            if (TextUtils.isEmpty(orderInfo)) {
                PnLog.e(TAG, "weixin failed! orderInfo is empty!");
                return;
            }
            PnLog.d(TAG, "执行微信支付");

            // WeChat outcomes are only shown as toasts; promiseId is never resolved on this path.
            PnProduct product = new PnProduct(productid, orderid, price, new IWechatPaymentListener() {
                @Override
                public void onPaymentSuccess(String productid) {
                    PnLog.i(TAG, "微信支付成功。onPaymentSuccess");
                    PnMessage.showMessage("微信支付成功");
                }
                @Override
                public void onError() {
                    PnLog.e(TAG, "微信支付失败。onError");
                    PnMessage.showMessage("微信支付未成功");
                }
                @Override
                public void onCancel() {
                    PnLog.e(TAG, "微信支付取消。onCancel");
                    PnMessage.showMessage("微信支付取消");
                }
                @Override
                public void onInstalled(boolean ret) {
                    PnLog.d(TAG, "微信是否安装： " + ret);
                    if (!ret) {
                        PnLog.e(TAG, "微信未安装");
                        PnMessage.showMessage("微信未安装");
                    }
                }
            });
            WechatHelper.sendPayReq(orderInfo, product);

        } else if (TextUtils.equals(provider, "alipay")) {
            // As with WeChat, the activity is finished before orderInfo is checked, and Alipay
            // outcomes are reported only by toast.
            activity.finish();
            PnLog.d(TAG, "执行alipay支付");
            if (TextUtils.isEmpty(orderInfo)) {
                PnLog.e(TAG, "alipay failed! orderInfo is empty!");
                return;
            }

            PnProduct product = new PnProduct(productid, orderid, new IAliPaymentListener() {
                @Override
                public void onPaymentSuccess() {
                    PnLog.i(TAG,"支付宝支付成功。onPaymentSuccess");
                    PnMessage.showMessage("支付宝支付成功");
                }
                @Override
                public void onCancel() {
                    PnLog.e(TAG,"支付宝支付失败。");
                    PnMessage.showMessage("支付宝支付未成功");
                }
            });
            AliPayHelper.aliPay(mActivity, orderInfo, product);
        } else {
            if (HuaweiHelper.isHarmonyOS()) {
                startHuaweiPurchaseFlow(productid, promiseId);
            } else {
                if (mBillingManager == null) {
                    PnLog.e(TAG, "pay mBillingManager is null , return!");
                    return;
                }
                // Marks billing as available and clears the pending-lookup flag that
                // getPendingTransaction sets, then stores the promise id. The purchase result from
                // the billing listener will then resolve this pay request.
                mBillingManager.setBillingVailable(true);
                mBillingManager.setIsPendingTransaction(false);
                PnLog.d(TAG, "执行Google支付");
                this.mPromiseId = promiseId;
                startPurchaseFlow("", productid, promiseId);
            }
        }
    }

    /**
     * Queries the product, then starts Huawei checkout with its price type. The wait page is
     * closed once the checkout launches. The result comes back in onPurchaseResultCallBack.
     * Success resolves the promise with the same fields as the pending lookup. Any other return
     * code is sent as the error text.
     */
    private void startHuaweiPurchaseFlow(String productid, String finalPromiseId){
        PnLog.d(TAG,String.format(Locale.CHINA,"startHuaweiPurchaseFlow(%s,%s)",productid,finalPromiseId));

        HuaweiIAPHelper.getInstance().queryProductDetailsAsync(mActivity,productid,0, new HuaweiIAPHelper.IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                if (productInfoList != null){
                    // 开始执行购买
                    ProductInfo productInfo = productInfoList.get(0);
                    // Uses the first list entry without comparing it against productid, unlike
                    // getProduct.
                    String productId = productInfo.getProductId();
                    int priceType = productInfo.getPriceType();
                    PnLog.d(TAG,"startHuaweiPurchaseFlow,存在商品："+productId+ " 执行购买...");
                    HuaweiIAPHelper.getInstance().gotoPay(mActivity, productId, priceType, new HuaweiIAPHelper.IAPListener() {
                        @Override
                        public void onSuccessListener() {
                            PnLog.d(TAG,"启动华为IAP收银台");
                            closeWait();
                        }

                        @Override
                        public void onFailureListener(int errCode) {
                            PnLog.d(TAG,"华为执行购买发生异常,code: "+errCode);
                            callJs(finalPromiseId,null,""+errCode);
                        }
                    }, new HuaweiIAPHelper.OnActivityResultCallBack() {
                        @Override
                        public void onPurchaseResultCallBack(PurchaseResultInfo purchaseResultInfo) {
                            // Return code 0 is success. -1, 1 and 60051 are logged as already
                            // owned, and 60000 as a user cancel. Every non-zero code, however,
                            // reaches the page the same way, as error text; for example 60000
                            // becomes "60000".
                            switch (purchaseResultInfo.getReturnCode()){
                                case 0:
                                    //支付成功，回传订单数据及签名
                                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                                    String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                                    String productid = "";
                                    String transactionid = "";
                                    String purchasetoken = "";
                                    String receipt = "";
                                    try {
                                        // Parsed only to extract product id, order id and token. A
                                        // parse failure leaves them empty, but the receipt is
                                        // still built from the raw strings.
                                        InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                                        productid = inAppPurchaseDataBean.getProductId();
                                        transactionid = inAppPurchaseDataBean.getOrderID();
                                        purchasetoken = inAppPurchaseDataBean.getPurchaseToken();
                                        inAppPurchaseDataBean.getDeveloperPayload();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonData = new JSONObject();
                                    try {
                                        jsonData.put("INAPP_PURCHASE_DATA", inAppPurchaseData);
                                        jsonData.put("INAPP_DATA_SIGNATURE", inAppPurchaseDataSignature);
                                        receipt = jsonData.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Parameter parameter = new Parameter();

                                    parameter.add("productid", productid);
                                    parameter.add("transactionid", transactionid);
                                    parameter.add("receipt", receipt);
                                    parameter.add("purchasetoken", purchasetoken);
                                    JSONObject json = new JSONObject(parameter);
                                    PnLog.d(TAG,"华为支付成功: "+json.toString());

                                    callJs(finalPromiseId, json, null);

                                    break;
                                case -1:
                                case 1:
                                case 60051:
                                    PnLog.w(TAG,"您已经拥有该产品："+purchaseResultInfo.getReturnCode());
                                    callJs(finalPromiseId, null, ""+purchaseResultInfo.getReturnCode());
                                    break;
                                case 60000:
                                    PnLog.w(TAG,"用户取消付款");
                                    callJs(finalPromiseId, null, ""+purchaseResultInfo.getReturnCode());
                                    break;
                                default:
                                    PnLog.w(TAG,"支付失败"+purchaseResultInfo.getReturnCode());
                                    callJs(finalPromiseId, null, ""+purchaseResultInfo.getReturnCode());
                            }
                        }
                    });
                }
                else{
                    PnLog.e(TAG,"执行华为购买时，要购买的商品不存在");
                    callJs(finalPromiseId,null,null);
                }
            }
            @Override
            public void onFailureListener(int errCode) {
                PnLog.e(TAG,"查询充值项信息发生异常，code: "+errCode);
                callJs(finalPromiseId, null, String.valueOf(errCode));
            }
        });
    }

    /**
     * Mirrors the Google lookup in getProduct, trying inapp then subs, but launches the billing
     * flow on the first match. The purchase outcome arrives through the billing listener, not
     * here. Both error codes answer "12" here, while getProduct uses "10" for a developer error.
     */
    private void startPurchaseFlow(String type, String productid, String promiseId) {
        List<String> productIdList = new ArrayList<>();
        productIdList.add(productid);
        mBillingManager.queryProductDetailsAsync(
                TextUtils.isEmpty(type) ? "inapp" : type,
                productIdList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull List<SkuDetails> list) {
                        PnLog.d(TAG, "billingResult.getResponseCode(): " + billingResult.getResponseCode());
                        //-1：billing服务未连接
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            PnLog.e(TAG, "billingClient isReady == false! showFail(12)  ");
                            callJs(promiseId, null, "12");
                            return;
                        }
                        //5：参数错误
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                            PnLog.e(TAG, "Please fix the input params. SKU type can't be empty. ");
                            callJs(promiseId, null, "12");
                            return;
                        }
                        boolean isExist = false;
                        for (SkuDetails item : list) {
                            if (item.getSku().equals(productid)) {
                                PnLog.d(TAG, "startPurchaseFlow,存在商品：" + item.getSku());
                                isExist = true;
                                mBillingManager.initiatePurchaseFlow(item);
                                break;
                            }
                        }
                        if (!isExist) {
                            if (TextUtils.isEmpty(type)) {
                                PnLog.d(TAG, "执行购买时，未查询到消费型商品，开始查询订阅");
                                startPurchaseFlow("subs", productid, promiseId);
                            } else {
                                PnLog.e(TAG, "执行购买时，消耗型商品和订阅都不存在");
                                callJs(promiseId, null, null);
                            }
                        }
                    }
                });


    }

    /**
     * Completes a purchase the page has handled. On HarmonyOS the owned purchase is consumed
     * directly by its token. On Google it is first acknowledged, then consumed with the
     * transaction, price and currency passed along. No answer is sent to the page in either case.
     */
    private void finishTransaction(String purchasetoken, String transactionid, String price, String currency) {

        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().consumeOwnedPurchase(mActivity,purchasetoken);
        } else {
            if (mBillingManager == null) {
                PnLog.e(TAG, "finishTransaction fialed,mBillingManager is null!");
                return;
            }
            PnLog.d(TAG, "finishTransaction(), consumeAsync");
            mBillingManager.acknowledgePurchase(purchasetoken, new BillingManager.IAcknowledgePurchaseListener() {
                @Override
                public void onAcknowledged() {
                    PnLog.d(TAG, "finishTransaction(),购买项已经确认，执行消费！");
                    // Runs only when onAcknowledged fires, so consumption always follows
                    // acknowledgement.
                    mBillingManager.consumeAsync(purchasetoken, transactionid, price, currency);
                }
            });
        }
    }

    /**
     * Builds the listener that BillingManager reports to. Every answer it sends goes to
     * mPromiseId, whichever request set that id last.
     */
    private IBillingUpdatesListener getBillingUpdatesListener() {
        //BillingManager回调
        return new IBillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(boolean ret) {
                PnLog.d(TAG, "Billing: onBillingClientSetupFinished(): " + ret);
                // A failed setup answers with the fixed error text "Billing Service
                // Disconnected!"; a successful setup sends nothing.
                if (!ret) {
                    //billing初始化失败，返回特定字符串给h5
                    callJs(mPromiseId, null, "Billing Service Disconnected!");
                }
            }

            //消耗结束
            @Override
            public void onConsumeFinished(String token, int result) {
                // Consume results are only logged; the page is not told.
                if (result == BillingClient.BillingResponseCode.OK) {
                    PnLog.i(TAG, "Billing: onConsumeFinished完成消费");
                } else {
                    PnLog.i(TAG, "Billing: onConsumeFinished消费失败");
                }
            }

            //购买更新
            @Override
            public void onPurchaseUpdate(Purchase purchaseTemp, boolean isPurchasing) {
                PnLog.d(TAG, "Billing: onPurchaseUpdate() 更新购买项");

                // A null purchase and a state other than PURCHASED both answer with no result and
                // no error.
                if (purchaseTemp == null) {
                    PnLog.d(TAG, "Billing: onPurchaseUpdate() purchase is null!");
                    callJs(mPromiseId, null, null);
                    return;
                }
                Purchase purchase = purchaseTemp;
                // The purchase is rebuilt from its original JSON and signature. If that throws,
                // the received object is used as it is.
                try {
                    purchase = new Purchase(purchaseTemp.getOriginalJson(), purchaseTemp.getSignature());
                } catch (JSONException e) {
                    PnLog.e(TAG, "new Original Purchase has Exception!");
                    e.printStackTrace();
                }

                int purchaseState = purchase.getPurchaseState();
                if (purchaseState != Purchase.PurchaseState.PURCHASED) {
                    PnLog.d(TAG, "Billing: onPurchaseUpdate() purchaseState:" + purchaseState);
                    callJs(mPromiseId, null, null);
                } else {
                    PnLog.d(TAG, "purchaseTemp.getOrderId(): " + purchaseTemp.getOrderId() + "  purchaseTemp.getOriginalJson(): " + purchaseTemp.getOriginalJson());
                    String originalJsonStr = purchase.getOriginalJson();
                    String productid = "";
                    try {
                        PnLog.d(TAG, "解析purchases.getOriginalJson()");
                        JSONObject jsonObject = new JSONObject(originalJsonStr);
                        // productId is read from the raw JSON. A missing key leaves it empty, but
                        // the answer is still sent.
                        productid = jsonObject.getString("productId");
                    } catch (JSONException e) {
                        PnLog.e(TAG, "productid is empty!");
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(productid)) {
                        PnLog.w(TAG, "productid is empty!!");
                    }
                    String transactionid = purchase.getOrderId();
                    String purchasetoken = purchase.getPurchaseToken();

                    String receipt = "";
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                        jsonData.put("INAPP_DATA_SIGNATURE", purchase.getSignature());

                        receipt = jsonData.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Parameter parameter = new Parameter();

                    parameter.add("productid", productid);
                    parameter.add("transactionid", transactionid);
                    parameter.add("receipt", receipt);
                    parameter.add("purchasetoken", purchasetoken);

                    JSONObject json = new JSONObject(parameter);
                    PnLog.d(TAG,"Billing: IBillingUpdatesListener >> onPurchasesUpdate : "+ json.toString());

                    callJs(mPromiseId, json, null);
                }
            }

            //支付状态监听
            @Override
            public void onBillingStates(int state) {
                PnLog.d(TAG, "Billing: onBillingStates()" + state);
                // Any non-zero state answers with an empty error string and no result; state 0
                // sends nothing.
                if (state != 0) {
                    PnLog.e(TAG, "Billing: 支付过程发生异常：" + state);
                    callJs(mPromiseId, null, "");
                    PnLog.v(TAG, "Billing: 支付过程发生异常callJs end");
                }
            }

            @Override
            public void launchBillingFlow() {
                // Removes the wait page once BillingManager reports that the billing flow is
                // launching.
                closeWait();
            }
        };
    }

    //关闭等待页面
    private void closeWait() {
        // Removes the PnWaitFragment by its class name on the main thread and finishes the
        // activity when no fragment remains. Does nothing without a fragment manager.
        PnLog.d(TAG, "closeWait()");
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "closeWait begin");
                if (singleFragmentManager != null) {
                    PnLog.v(TAG, "before, fragments num:" + singleFragmentManager.getFragmentNum());
                    singleFragmentManager.removeFragmentByName(PnWaitFragment.class.getName());
                    PnLog.v(TAG, "after, fragments num:" + singleFragmentManager.getFragmentNum());
                    if (singleFragmentManager.getFragmentNum() == 0) {
                        PnLog.d(TAG, "closeWait 关闭页面");
                        singleFragmentManager.finishActivity();
                    }
                }
            }
        });
    }
    //关闭BaseFragment页面
    private void close() {
        // In the background the close is only flagged on the fragment with setClose(true). In the
        // foreground this bridge's own fragment is removed on the main thread, and the activity
        // finishes if that left zero fragments.
        PnLog.d(TAG,"close()");
        if (!PnApplication.isForground){
            PnLog.d(TAG,"stop close,app not forground");
            mBaseFragment.setClose(true);
        } else {
            //在主线程里执行
            JsUtils.executeMain(new Runnable() {
                @Override
                public void run() {
                    PnLog.v(TAG, "close start...");
                    if (singleFragmentManager != null) {
                        PnLog.v(TAG, "关闭 Fragment: " + mBaseFragment + "before, fragments num:" + singleFragmentManager.getFragmentNum());
                        singleFragmentManager.removeFragment(mBaseFragment);
                        PnLog.v(TAG, "after, fragments num:" + singleFragmentManager.getFragmentNum());
                        if (singleFragmentManager.getFragmentNum() == 0) {
                            PnLog.d(TAG, "close 关闭页面");
                            singleFragmentManager.finishActivity();
                        }
                    }
                    PnLog.v(TAG, "close end.");
                }
            });
        }
    }

    private void open(final String url, final String target) {
        // Target 301 loads the url into this WebView. 302 opens a new BaseFragment page, or
        // PnMainActivity when there is no fragment manager. 303 hands the url to the system with
        // ACTION_VIEW. Any other target, or an empty url, does nothing.
        if (!TextUtils.isEmpty(url)) {
            PnLog.d(TAG, "Open URL: " + url + " target: " + target);
            //301：当前WebView中打开
            if (TextUtils.equals("301", target)) {
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        // Before loading, the fragment is flagged when the url passes
                        // checkAntiAddiction, and the close button state is updated for the new
                        // url.
                        if (PnApplication.checkAntiAddiction(url)){
                            PnLog.d(TAG, "AntiAddiction, mBaseFragment.openedAddiction set true! 301");
                            mBaseFragment.openedAddiction = true;
                        }
                        PnUtils.checkCloseBtnStatus(mBaseFragment,url);
                        mWebView.loadUrl(url);
                    }
                });
                return;
            }

            //302：新页面中打开
            if (TextUtils.equals("302", target)) {
                JsUtils.executeMain(new OpenUrlThread(url));
                return;
            }

            //303：系统浏览器中打开
            if (TextUtils.equals("303", target) && mActivity != null) {
                // Target 303 needs mActivity, so it is skipped on a bridge built from the
                // WebView-only constructor.
                Uri content_url = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Opens wait.html in a PnWaitFragment and passes msg and seconds as a JSON result string, such
     * as {"msg":"Paying","seconds":30}, along with type wait and openBilling false in the bundle.
     */
    private class WaitThread extends Thread {
        String msg;
        int seconds;
        public WaitThread(String msg, int seconds) {
            this.msg = msg;
            this.seconds = seconds;
        }
        @Override
        public void run() {
            PnLog.d(TAG, "WaitThread,msg:" + this.msg + " seconds: " + this.seconds);
            String params = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", msg);
                jsonObject.put("seconds", seconds);
                params = jsonObject.toString();
                PnLog.v(TAG, "params: " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Bundle bundle = new Bundle();
            bundle.putString("result", params);
            bundle.putString("url", HTML_BASE_PATH + "wait.html");
            bundle.putString("type", "wait");
            bundle.putBoolean("openBilling",false);

            // Nothing is shown without a fragment manager.
            if (singleFragmentManager != null) {
                singleFragmentManager.show(PnWaitFragment.class, bundle, true);
            }
        }
    }

    /**
     * Opens url in a new BaseFragment when a fragment manager exists. Otherwise it starts
     * PnMainActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK because that
     * context is not an activity.
     */
    private class OpenUrlThread extends Thread {
        String url;

        public OpenUrlThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "OpenUrlThread,url:" + this.url);

            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            if (singleFragmentManager != null) {
                PnLog.d(TAG, "OpenUrlThread, singleFragmentManager.show()");
                singleFragmentManager.show(BaseFragment.class, bundle, false);
            } else {
                PnLog.d(TAG, "OpenUrlThread, singleFragmentManager is null , start new Activity");
                Intent sdkIntent = new Intent(PnApplication.mPnApplication, PnMainActivity.class);
                sdkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sdkIntent.putExtra("type", "openUrl");
                sdkIntent.putExtra("openUrl", url);
                PnApplication.mPnApplication.startActivity(sdkIntent);
            }
        }
    }

    /**
     * Builds {promiseId, result, error} and runs PnSDK.resolvePromise(...) in the WebView through
     * the main thread. org.json's put removes a key whose value is null, so a null result or error
     * is left out rather than sent as JSON null. For example, callJs("7", null, "12") sends
     * {"promiseId":"7","error":"12"}.
     */
    private void callJs(String promiseId, JSONObject result, String error) {
        String params = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promiseId", promiseId);
            jsonObject.put("result", result);
            jsonObject.put("error", error);
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is spliced in directly as a script literal, so the page receives an
        // object, not a quoted string.
        String jsMethodName = "javascript:PnSDK.resolvePromise(" + params + ")";
        PnLog.v(TAG, "callJs >>" + "promiseId: " + promiseId +"\njsMethodName>> " + jsMethodName);
        JsUtils.executeMain(new CallJsThread(mWebView,jsMethodName));
    }

    /**
     * Sends a string result. Text that parses as a non-empty JSON object is forwarded as an object
     * through callJs. Empty text and the literal "null" leave result out. Anything else, including
     * the literal {}, is sent as a JSON string. So {"a":1} arrives as an object while 5 arrives as
     * "5".
     */
    private void callJsForStr(String promiseId, String resultStr, String error) {
        if (PnUtils.isJSONObject(resultStr) && !TextUtils.equals(resultStr,"{}")) {
            try {
                PnLog.v(TAG,"callJsForStr()>> result isJSONObject!");
                callJs(promiseId,new JSONObject(resultStr),error);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String params = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promiseId", promiseId);
            if (TextUtils.isEmpty(resultStr) || TextUtils.equals(resultStr, "null")) {
                PnLog.v(TAG, "callJsForStr(),result is empty!");
            } else {
                PnLog.v(TAG,"callJsForStr(),result: "+resultStr);
                jsonObject.put("result", resultStr);
            }
            jsonObject.put("error", error);
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsMethodName = "javascript:PnSDK.resolvePromise(" + params + ")";
        PnLog.v(TAG, "callJsForStr()>> jsMethodName: " + jsMethodName);
        JsUtils.executeMain(new CallJsThread(mWebView, jsMethodName));
    }

    /**
     * On the main thread: loads main.html, hides the close button, and removes the type extra from
     * the activity intent, so later reads of that intent find no type.
     */
    private void homePgae() {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(HTML_BASE_PATH + "main.html");
                mBaseFragment.setHiddenClose(true);
                if (mActivity != null && mActivity.getIntent() != null ){
                    String type = mActivity.getIntent().getStringExtra("type");
                    if (type != null) {
                        PnLog.d(TAG,"homePgae,清除type: " + type);
                        mActivity.getIntent().removeExtra("type");
                    }
                    else {
                        PnLog.d(TAG,"homePgae,type is null");
                    }
                }
            }
        });

    }

    /**
     * Collects app, device, SDK, network and third-party version details into one object for the
     * page. tempCache entries are added after the built-in fields. fcmenabled is put directly on
     * the finished JSONObject, replacing any entry of that name.
     */
    private JSONObject params() {
        Parameter parameter = new Parameter();

        parameter.add("appid", PnUtils.getAppId());
        parameter.add("appkey", PnUtils.getAppKey());
        parameter.add("l", PnUtils.getLanguage());
        parameter.add("channel", PnUtils.getChannel());
        parameter.add("guid", PnUtils.getGuid());
        //厂商-设备型号
        String machine = Build.MANUFACTURER + "-" + Build.MODEL;
        parameter.add("machine", machine);
        parameter.add("bundleid", PnUtils.getPackageName());
        parameter.add("displayname", PnUtils.getAppName());
        parameter.add("vname", PnUtils.getVersion());
        parameter.add("vcode", "" + PnUtils.getVersionCode());
        parameter.add("os", PnUtils.getOSVersion());
        parameter.add("dev", PnUtils.getDeviceInfo());
        parameter.add("deviceid", PnUtils.getDeviceId());
        parameter.add("oaid", PnUtils.getOAID());
        parameter.add("fbl", PnUtils.getFbl());
        parameter.add("syslang", PnUtils.getSyslang());
        parameter.add("privatekey", "YOUR_PRIVATE_KEY");
        parameter.add("fcmToken", PnUtils.getFirebaseToken());

        // 获取应用签名哈希
        parameter.add("hashkey", PnUtils.getHashKey());

        // 获取sdk版本号
        parameter.add("sdkver", Api.SDK_VER);
        // 获取FacebookAPPId
        parameter.add("facebook_appid", FacebookHelper.getFacebookAppId());
        //是否有SIM卡，决定是否支持移动认证
        parameter.add("supportATAuth", PnUtils.hasSimCard() ? "yes" : "no");
        parameter.add("oneToken", PnUtils.getOneToken());
        //第三方SDK版本号
        parameter.add("privateafver", DataHelper.getAppsflyerVer());
        parameter.add("privatefirver", DataHelper.getFirebaseCommonVer());
        parameter.add("privatefirmsgver", DataHelper.getFirebaseMessageVer());
        parameter.add("privatefbver", FacebookHelper.getInstance().getVersion());
        parameter.add("privatetapver", TapHelper.getTapVer());

        //增加网络类型
        parameter.add("net", PnUtils.getNetworkType(PnApplication.mPnApplication));
        //增加运营商
        parameter.add("carrier", PnUtils.getOperatorName(PnApplication.mPnApplication));
        //增加是否是新设备字段 0/1
        String value = String.valueOf(PnSP.get("new", 0));
        // The new flag is read with default 0 and sent as text.
        PnLog.d(TAG, "Is new device(0/1)?: " + value);
        parameter.add("new", value);
        //core标识当前sdk内核号
        parameter.add("core", "1");

        //添加tempCache中的非持久化数据
        if (PnApplication.tempCache != null && PnApplication.tempCache.size() > 0) {
            for (Map.Entry<String, String> entry : PnApplication.tempCache.entrySet()) {
                parameter.add(entry.getKey(), entry.getValue());
            }
        }
        JSONObject paramsJson = new JSONObject(parameter);

        try {
            paramsJson.put("fcmenabled", PnUtils.fcmEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = paramsJson.toString();
        PnLog.v(TAG, "PARAMS: " + params);

        return paramsJson;
    }

    /*****************************JsonArray转SkuDetails start******************************/

    public List<SkuDetails> parseSkuDetails(String locale,JSONArray jsonArray){
        // Turns the page's product list into local SkuDetails objects without contacting Google
        // Play. Each element may hold productid and amount, both defaulting to empty. An element
        // that crateSkuDetails cannot build is skipped. A JSONException, such as from a non-object
        // element, stops the loop and keeps the entries built so far.
        PnLog.v(TAG,String.format(Locale.CHINA,"parseSkuDetails(%s , %s)",locale,String.valueOf(jsonArray)));
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (jsonArray != null){
            try {
                int jsonArryLength = jsonArray.length();
                PnLog.d(TAG,"parseSkuDetails(), jsonArray.length(): "+jsonArryLength);
                for (int i=0;i<jsonArryLength;i++){
                    JSONObject productJson = jsonArray.getJSONObject(i);
                    if (productJson != null){
                        String productid = "";
                        String amount = "";
                        if (productJson.has("productid")) {
                            productid = productJson.getString("productid");
                        }
                        if (productJson.has("amount")){
                            amount = productJson.getString("amount");
                        }
                        SkuDetails skuDetails = crateSkuDetails(productid,amount,locale);
                        if (skuDetails != null) {
                            skuDetailsList.add(skuDetails);
                            PnLog.d(TAG, "parseSkuDetails(), skuDetailsList: " + skuDetailsList);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return skuDetailsList;
    }

    //根据商品id、金额和地区拼装json，创建SkuDetails对象
    private SkuDetails crateSkuDetails(String productid,String amount,String localeStr){
        // Example: ("p1", "6.99", "en_US") gives locale en-US, currency USD, price "$6.99" and
        // price_amount_micros of about 6990000. The Locale is first built from the whole string
        // and rebuilt from language and country only when an underscore is present. A locale with
        // no country makes Currency.getInstance throw IllegalArgumentException, and null is
        // returned. A non-numeric amount does the same through NumberFormatException.
        PnLog.d(TAG,String.format(Locale.CHINA,"crateSkuDetails(%s , %s , %s)",productid,amount,localeStr));
        SkuDetails skuDetails = null;
        JSONObject skuDetailsJsonObj = new JSONObject();
        try {
            skuDetailsJsonObj.put("type", "inapp");
            skuDetailsJsonObj.put("title", productid);
            skuDetailsJsonObj.put("description",productid);
            Locale locale = new Locale(localeStr);
            if (!localeStr.isEmpty() && localeStr.contains("_")){
                String[] loc = localeStr.split("_");
                String language = loc[0];
                String country = loc[1];
                locale = new Locale(language,country);
            }
            String symbol = Currency.getInstance(locale).getSymbol(locale);
            PnLog.v(TAG,"crateSkuDetails(), symbol: "+symbol);

            skuDetailsJsonObj.put("price", ""+symbol+amount);
            skuDetailsJsonObj.put("price_currency_code",Currency.getInstance(locale).getCurrencyCode());
            skuDetailsJsonObj.put("price_amount_micros",Float.parseFloat(amount)*(1000*1000));
            skuDetailsJsonObj.put("skuDetailsToken", "");
            skuDetailsJsonObj.put("productId", productid);
            skuDetailsJsonObj.put("subscriptionPeriod","");

            String jsonSkuDetails = skuDetailsJsonObj.toString();
            PnLog.v(TAG,"crateSkuDetails(), jsonSkuDetails: "+jsonSkuDetails);
            skuDetails = new SkuDetails(jsonSkuDetails);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return skuDetails;
    }

    /*****************************JsonArray转SkuDetails end******************************/
}
