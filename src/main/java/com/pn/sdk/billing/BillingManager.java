/*
 * Wraps a Google Play BillingClient so the SDK can look up products, launch purchases, consume or
 * acknowledge them, and report every outcome to an IBillingUpdatesListener. Most requests are
 * wrapped in a Runnable and passed to executeServiceRequest. It runs them at once when the client
 * is ready, or hands them to startServiceConnection, which runs them only after an OK setup.
 * Results from the billing flow, and successful purchase queries via onQueryPurchasesFinished,
 * reach onPurchasesUpdated. That method picks one purchase for handlePurchase, or turns a failure
 * code into a user message and an onBillingStates callback. The static mIsPurchasing flag decides
 * whether failures are shown to the user, and isPendingTransaction with isBillingVailable lets a
 * setup timeout make the next product query fail fast.
 */
package com.pn.sdk.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all the interactions with Google Play Billing library
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "PnSDK BillingManager";
    /**
     * Response code of the most recent connection setup, or -1 before any setup has finished; the
     * SERVICE_DISCONNECTED branch returns before recording, so that code is never stored here.
     */
    private int mBillingClientResponseCode = -1;
    private BillingClient mBillingClient;
    /**
     * Set by the caller before a request; cleared when executeServiceRequest finds the client
     * ready, or consumed by a setup SERVICE_TIMEOUT, which also flips isBillingVailable to false.
     */
    private boolean isPendingTransaction;
    /**
     * Static, so it is shared by every BillingManager instance. It becomes true in
     * initiatePurchaseFlow, and a successful onQueryPurchasesFinished overwrites it with its
     * argument. showFail and showFailResetGame only display messages while it is true, and
     * handlePurchase forwards it to the listener.
     */
    private static boolean mIsPurchasing = false;
    /**
     * When false, the next queryProductDetailsAsync reports SERVICE_TIMEOUT instead of querying,
     * and resets this to true, provided an updates listener is set.
     */
    private boolean isBillingVailable = true;
    private static final int REMEDY_TIMES = 10;
    /**
     * May be null; every use in this class checks for null first.
     */
    private IBillingUpdatesListener mBillingUpdatesListener;
    /**
     * Activity passed to launchBillingFlow when showing the purchase dialog.
     */
    private Activity mActivity;

    /**
     * 初始化BillingManager
     *  @param activity the main Activity that instantiates the BillingManager, and receives the billing
     *                 updates through the {@link IBillingUpdatesListener}
     * @param listener the {@link IBillingUpdatesListener} implementation to get all the updates.
     */
    public BillingManager(Activity activity, final IBillingUpdatesListener listener) {
        PnLog.v(TAG, "*** BillingManager() ***" + " >>  初始化BillingManager 创建BillingClient");
        mActivity = activity;
        mBillingUpdatesListener = listener;
        // The client reports purchase results to this object's onPurchasesUpdated. It is not
        // connected yet; executeServiceRequest connects on the first request.
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

    }


    /**
     * Marks the next connection attempt as a pending-transaction check, so a setup SERVICE_TIMEOUT
     * disables one product query (see startServiceConnection).
     */
    public void setIsPendingTransaction(boolean isPendingTransaction) {
        this.isPendingTransaction = isPendingTransaction;
    }

    /**
     * Called by BillingClient after launchBillingFlow and directly by onQueryPurchasesFinished.
     * Code OK or 7 (item already owned) counts as success: the last purchase in the list is
     * examined, and only a PURCHASED state reaches handlePurchase, while PENDING and
     * UNSPECIFIED_STATE are only logged. Every other code shows a message, gated by mIsPurchasing,
     * and passes the code to invokeCancle.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        PnLog.d(TAG, "*** onPurchasesUpdated() *** >> " + "执行完查询, billingResult responseCode: " + billingResult.getResponseCode());
        PnLog.d(TAG, "BillingManager toString: " + this.toString());
        String logHead = "onPurchasesUpdated()>> ";
        BillingUtils.OutputBillingResponseCodeLog(billingResult.getResponseCode());

        // 7: item already owned
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == 7) {
            PnLog.d(TAG, logHead + "billing查询成功");
            // A null or empty list still calls handlePurchase with null, so the listener's
            // onPurchaseUpdate fires with no purchase.
            if (purchases == null || purchases.size() == 0){
                PnLog.d(TAG, logHead + "no hava purchase");
                handlePurchase(null);
                return;
            }
            Purchase validPurchase = null;
            // Each element overwrites validPurchase, so with purchases [A, B] only B is inspected
            // further; the acknowledged check here only logs.
            for(Purchase purchase: purchases){
                PnLog.d(TAG, logHead + "purchase.toString(): " + purchase.toString());
                if(!purchase.isAcknowledged()) {
                    PnLog.d(TAG, "purchase not acknowledge: " + purchase.getSkus().toString());
                } else{
                    PnLog.d(TAG, "purchase has acknowledge.");
                }
                validPurchase = purchase;
            }

            // validPurchase is null here only when the last list element was null.
            if (validPurchase != null) {
                PnLog.d(TAG, logHead + "有效负载：" + validPurchase.getDeveloperPayload() + "  购买的商品信息：" + validPurchase.toString());
                int purchaseState = validPurchase.getPurchaseState();
                PnLog.d(TAG, "purchaseState: " + purchaseState);
                if (purchaseState == Purchase.PurchaseState.PENDING) {
                    // Here you can confirm to the user that they've started the pending
                    // purchase, and to complete it, they should follow instructions that
                    // are given to them. You can also choose to remind the user in the
                    // future to complete the purchase if you detect that it is still
                    // pending.
                    PnLog.d(TAG, logHead + "待处理的购买（应用外）");
                }
                // Only a completed purchase is handed on; this method does not tell the listener
                // about PENDING or UNSPECIFIED_STATE purchases.
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    PnLog.d(TAG, logHead + "已经完成Google Play购买");
                    handlePurchase(validPurchase);
                }
                if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    PnLog.d(TAG, logHead + "未指明状态");
                }
            } else {
                PnLog.d(TAG, logHead + "purchase is null！");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // USER_CANCELED is reported as 1, the library's value for that code, and no message is
            // shown.
            PnLog.e(TAG, logHead + "user cancelled the purchase flow , skipping");
            invokeCancle(1);
        } else if (billingResult.getResponseCode() == -1) {
            // Code -1 is SERVICE_DISCONNECTED in the billing library; the message used is the
            // restart-the-game variant with id 05.
            PnLog.e(TAG, "打开购买页面时发生异常，检查账号配置。也有可能绑定Google服务失败,billingclient没准备好,重启游戏");
            showFailResetGame("05");
            invokeCancle(-1);
        } else if (billingResult.getResponseCode() == 6) { // Google Play internal error
            // Code 6 is ERROR, a Google Play internal error; the user is asked to retry with id
            // 13.
            PnLog.e(TAG, logHead + "resultCode: ERROR ");
            showFail("13");
            invokeCancle(6);
        } else if (billingResult.getResponseCode() == 5){
            // Code 5 is DEVELOPER_ERROR and -3 below is SERVICE_TIMEOUT; each maps to its own
            // retry id.
            PnLog.d(TAG, logHead + "resultCode: DEVELOPER_ERROR , 传入的SkuDetail is nll. ");
            showFail("06");
            invokeCancle(5);
        } else if (billingResult.getResponseCode() == -3){
            PnLog.d(TAG, logHead + "resultCode: SERVICE_TIMEOUT , 请求超时。 ");
            showFail("07");
            invokeCancle(-3);
        } else {
            // Any other code, for example 2 (SERVICE_UNAVAILABLE) or 3 (BILLING_UNAVAILABLE),
            // lands here and is passed unchanged to onBillingStates.
            PnLog.d(TAG, logHead + " get unknow resultCode: " + billingResult.getResponseCode());
            showFailResetGame("15");
            invokeCancle(billingResult.getResponseCode());
        }

        // Extra logging for every non-OK code, including 7. Entries whose skus contain
        // android.test.purchased are skipped, and the first other purchase logs the debug message
        // and ends the method early, skipping the end log.
        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
            if (null != purchases) {
                for (Purchase purchase : purchases) {
                    if(purchase == null) continue;
                    if(purchase.getSkus().contains("android.test.purchased")) continue;
                    PnLog.e(TAG, logHead + "失败：error02:" + billingResult.getDebugMessage() + "---" + billingResult.getResponseCode());
                    return;
                }
            }
        }
        PnLog.d(TAG, logHead + "--end--");
    }


    /**
     * Start a purchase flow
     * @param skuDetails the product to purchase
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        PnLog.d(TAG, "**** initiatePurchaseFlow() ****  开始执行购买流");
        // Set before the null check, so even a null skuDetails leaves failure messages enabled for
        // later callbacks.
        mIsPurchasing = true;
        if(skuDetails == null) {
            PnLog.e(TAG, "initiatePurchaseFlow()>> skuDetails is null , return!");
            return;
        } else {
            PnLog.d(TAG, "initiatePurchaseFlow()>> skuDetails.toString:" + skuDetails.toString());
        }
        // Deferred so it runs only once the client is connected; the purchase outcome arrives
        // later through onPurchasesUpdated.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                // Only logs when the user is not signed in; the purchase dialog still launches.
                if(!Api.isSigned()){
                    PnLog.e(TAG, "initiatePurchaseFlow()>> uid 是0！用户没登录！不应该看到此日志！");
                }

                PnLog.d(TAG, "initiatePurchaseFlow()>> 执行购买弹框 start");
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // The BillingResult returned here is not examined; success or failure of the flow
                // is delivered to onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);

                // The listener is told as soon as launchBillingFlow returns, which can come before
                // the purchase result.
                if(mBillingUpdatesListener != null){
                    mBillingUpdatesListener.launchBillingFlow();
                }

                PnLog.d(TAG, "initiatePurchaseFlow(object , string)>> end");
            }
        };


        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Clean resources. It's a good idea to call this method in your
     * {@link /Activity#onDestroy} method.
     */
    public void destroy() {
        PnLog.d(TAG, "*** destroy() *** >> " + "BillingManager destroy. 销毁购买功能");
        // endConnection and the null assignment happen only when the client is ready; a client
        // that is not ready is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }


    /**
     * Lets the caller force or clear the fail-fast path of queryProductDetailsAsync.
     */
    public void setBillingVailable(boolean vailable) {
        isBillingVailable = vailable;
    }

    /**
     * Queries SkuDetails for one item type and forwards the raw BillingResult and list to the
     * caller's listener, whatever the response code.
     */
    public void queryProductDetailsAsync(final String itemType, final List<String> productIdList, final SkuDetailsResponseListener listener){

        PnLog.d(TAG, "*** queryProductDetailsAsync() *** 查询productDetail。 isBillingVailable：" + isBillingVailable);
        // Fail-fast path: after a setup timeout disabled billing, one query is answered with
        // SERVICE_TIMEOUT through the updates listener and the flag is restored, so only that call
        // is skipped. Without an updates listener the query proceeds and the flag stays false.
        if (!isBillingVailable) {
            PnLog.w(TAG, "当前超时，状态不可用");
            if (null != mBillingUpdatesListener) {
                PnLog.w(TAG, "当前超时，状态不可用，返回-3");
                mBillingUpdatesListener.onBillingStates(BillingClient.BillingResponseCode.SERVICE_TIMEOUT);
                isBillingVailable = true;//恢复默认值，以免接下来所有付费均直接返回
                return;
            }
        }
        final Runnable querSkus = new Runnable() {
            @Override
            public void run() {
                PnLog.v(TAG, "使用新版billing(4.0.0)查询方式");
                    SkuDetailsParams.Builder productDetailsParams = SkuDetailsParams.newBuilder();
                    // The type comes from itemType, such as INAPP or SUBS, and the ids are passed
                    // as given, with no check for an empty list.
                    productDetailsParams.setType(itemType);
                    //set Products details
                    productDetailsParams.setSkusList(productIdList);
                    mBillingClient.querySkuDetailsAsync(productDetailsParams.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NonNull @NotNull BillingResult billingResult, @Nullable @org.jetbrains.annotations.Nullable List<SkuDetails> list) {
                                    PnLog.d(TAG, "queryProductDetailsAsync()>> 查询productDetail结束" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
                                    listener.onSkuDetailsResponse(billingResult, list);
                                }
                            }
                    );
            }
        };

        executeServiceRequest(querSkus);
    }

    /**
     * Looks up subscription SkuDetails; the listener receives the list on OK, and null on any
     * other code or when the client is null.
     */
    public void querySubsWithProductIds(final List<String> skuList, final ISkuDetailsResponseListener listener) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // A null client answers the caller with null after a restart-game message with id
                // 11.
                if (mBillingClient == null)
                {
                    showFailResetGame("11");
                    PnLog.e(TAG, "queryWithProducts(): billingClient was null  -quitting ! showFail(11) ");
                    listener.onSkuDetailsResponse(null);
                } else {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Same ids as the in-app query, typed as SUBS.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        PnLog.e(TAG, "queryWithProducts failed!");
                                        listener.onSkuDetailsResponse(null);
                                    } else {
                                        listener.onSkuDetailsResponse(skuDetailsList);
                                    }
                                }
                            });
                }
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Two-stage lookup: in-app products first, then subscriptions for the same ids, merging both
     * lists. When neither stage yields a non-empty list it falls back to a WebView page through
     * openProductsHtml.
     */
    private void querySkusWithProductIds(final List<String> skuList, final ISkuDetailsResponseListener listener) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null)
                {
                    showFailResetGame("11");
                    PnLog.e(TAG, "queryWithProducts(): billingClient was null  -quitting ! showFail(11) ");
                    listener.onSkuDetailsResponse(null);
                } else {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // First stage uses INAPP; subscriptions are queried afterwards in both
                    // branches of the callback.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    // If the in-app query fails, the subscription result alone
                                    // decides: a non-empty list is returned, otherwise the WebView
                                    // fallback runs.
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        PnLog.e(TAG, "查询消费项失败，开始查询订阅项");
                                        querySubsWithProductIds(skuList, new ISkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(List<SkuDetails> result) {
                                                if (hasResponse(result)) {
                                                    listener.onSkuDetailsResponse(result);
                                                } else {
                                                    PnLog.d(TAG, "页面查询0");
                                                    openProductsHtml(skuList, listener);
                                                }
                                            }
                                        });
                                    } else {
                                        PnLog.d(TAG, "查询消费项结束，开始查询订阅项");
                                        querySubsWithProductIds(skuList, new ISkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(List<SkuDetails> result) {
                                                // A null subscription result (failed query or null
                                                // client) skips the merge, and the in-app list is
                                                // judged alone.
                                                if (result != null) {
                                                    PnLog.v(TAG, "订阅项不为null");
                                                    // The in-app query succeeded but gave no list, so
                                                    // only the subscription list counts.
                                                    if (skuDetailsList == null) {
                                                        PnLog.d(TAG, "消费项列表为null ， 返回订阅项列表");
                                                        if (hasResponse(result)) {
                                                            listener.onSkuDetailsResponse(result);
                                                        } else {
                                                            PnLog.d(TAG, "页面查询1");
                                                            openProductsHtml(skuList, listener);
                                                        }
                                                        return;
                                                    } else {
                                                        PnLog.d(TAG, "消费项列表增加订阅项列表");
                                                        // Merge: in-app [a] plus subscriptions [b] gives the
                                                        // listener [a, b] in that order. This adds to the
                                                        // list the library passed in.
                                                        skuDetailsList.addAll(result);
                                                    }
                                                }
                                                PnLog.d(TAG, "返回消费项列表&订阅项列表");
                                                // Example: in-app returns [] and the subscription
                                                // query fails, so hasResponse([]) is false and the
                                                // WebView fallback runs.
                                                if (hasResponse(skuDetailsList)) {
                                                    listener.onSkuDetailsResponse(skuDetailsList);
                                                } else {
                                                    PnLog.d(TAG, "页面查询2");
                                                    openProductsHtml(skuList, listener);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * True only for a non-null, non-empty list; null and empty are treated alike as no answer.
     */
    private boolean hasResponse(List<SkuDetails> skuDetailsList) {
        if (null == skuDetailsList || skuDetailsList.isEmpty()) {
            PnLog.d(TAG, "skuDetailsList isEmpty , return false.");
            return false;
        }
        return true;
    }

    /**
     * Fallback product lookup through a bundled HTML page. The WebView is created on the main
     * thread with the application instance, the page pulls the ids through onPageData, and
     * products come back through onProduct.
     */
    private void openProductsHtml(List<String> skuList, ISkuDetailsResponseListener listener) {
        PnLog.d(TAG, "openProductsHtml()");
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnWebView pageRuquester = new PnWebView(PnApplication.mPnApplication){
                    @Override
                    public void onPageData() {
                        // Builds a JSON object whose productIdentifiers key holds the ids in list
                        // order; a null or empty skuList sends an empty array.
                        String params = "";
                        JSONArray ids = new JSONArray();
                        if (null == skuList || skuList.isEmpty()) {
                            PnLog.d(TAG, "skuList isEmpty");
                        } else {
                            PnLog.d(TAG, "skuList: " + skuList.toString());
                            for (int i=0 ; i< skuList.size() ; i++) {
                                ids.put(skuList.get(i));
                            }
                        }
                        JSONObject pageJson = new JSONObject();
                        try {
                            pageJson.put("productIdentifiers", ids);
                            params=pageJson.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PnLog.d(TAG, "jsonStr to js: " + params);
                        this.setPageData(params);
                    }

                    // Each product callback from the page is forwarded to the caller's listener
                    // after the base handling; the parameter shadows the outer skuList.
                    @Override
                    public void onProduct(List<SkuDetails> skuList) {
                        super.onProduct(skuList);
                        if (null != listener) {
                            listener.onSkuDetailsResponse(skuList);
                        }
                    }

                };
                // The bridge is registered under PnSDKNative before loadUrl, so the page's scripts
                // can reach it once loading starts.
                JsApi jsApi = new JsApi(pageRuquester, null);
                pageRuquester.addJavascriptInterface(jsApi, "PnSDKNative");
                pageRuquester.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/products.html");
            }
        });
    }
    // 兼容查询方式
    public void queryWithProductIds(List<String> skuList, final ISkuDetailsResponseListener
            listener) {
        // The null check only guards the log; a null list is still passed on to the lookup.
        if(skuList != null) {
            PnLog.d(TAG, "productIdList:" + skuList.toString());
        }
        PnLog.v(TAG, "使用billing(4.0.0)查询方式");
        querySkusWithProductIds(skuList, listener);
    }

    /**
     * Consumes an in-app purchase by token so it can be bought again. Only purchasetoken is put
     * into ConsumeParams.
     */
    public void consumeAsync(final String purchasetoken, final String transactionid,
                             final String price, final String currency) {
        PnLog.v(TAG, "*** consumeAsync() *** 执行消费");
        PnLog.d(TAG, "执行消费 purchaseToken: " + purchasetoken + " transactionid："+ transactionid);
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PnLog.d("PnSDK BillingManager", "consumeAsync()>> onConsumeResponse完成消费");
                } else {
                    PnLog.e("PnSDK BillingManager", "consumeAsync()>> onConsumeResponse消费失败");
                }

                // The listener hears about success and failure alike and must inspect the response
                // code.
                if (null != mBillingUpdatesListener){
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }
            }
        };
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder cp = ConsumeParams.newBuilder().setPurchaseToken(purchasetoken);
                    PnLog.d(TAG, "执行消费 没有负载");
                mBillingClient.consumeAsync(cp.build(), onConsumeListener);
            }
        };
        PnLog.d(TAG, "consumeAsync()>> 执行消费：BillingClient.consumeAsync");
        executeServiceRequest(consumeRequest);
    }

    /**
     * 订阅项确认
     */
    public void acknowledgePurchase(Purchase purchase){
        // finish for unacknowledged (old) subscriptions
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            // Only a PURCHASED purchase that is not yet acknowledged is sent; other states and
            // acknowledged purchases are ignored. The result is only logged, so the caller gets no
            // callback, and the call does not go through executeServiceRequest.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull @NotNull BillingResult billingResult) {
                                PnLog.d(TAG, "subscriptions acknowledge : " + billingResult.getResponseCode());
                            }
                        });
            }
        }

    }

    /**
     * Acknowledges by token and calls listener.onAcknowledged once the request completes, whatever
     * the result code. The client must be non-null and connected, because this call does not go
     * through executeServiceRequest and attempts no reconnect.
     */
    public void acknowledgePurchase(String purchasetoken
    , final IAcknowledgePurchaseListener listener){
        PnLog.v(TAG, "**--acknowledgePurchase()--**");

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchasetoken)
                        .build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull @NotNull BillingResult billingResult) {
                        PnLog.d(TAG, "acknowledge : " + billingResult.getResponseCode());
                        listener.onAcknowledged();
                    }
                });
    }


    /**
     * Returns -1 until the first connection setup finishes, then the last recorded setup code.
     */
    public int getBillingClientResponseCode(){
        return mBillingClientResponseCode;
    }

    /**
     * Forwards a purchase, or null when there was none, together with the shared mIsPurchasing
     * flag. The listener can thus tell a purchase just made (true) from one found by a query path
     * that cleared the flag (false).
     */
    private void handlePurchase(final Purchase purchases) {
        PnLog.d(TAG, "*** handlePurchase() *** 验证购买 callback");
        if(purchases != null) PnLog.d(TAG, "handlePurchase()>> purchase.getOrderId():" + purchases.getOrderId());
        if (mBillingUpdatesListener != null) {
            PnLog.d(TAG, "handlePurchase()>> mBillingUpdatesListener.onPurchaseUpdate(..)");
            mBillingUpdatesListener.onPurchaseUpdate(purchases, mIsPurchasing);
        }

    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(BillingResult result,
                                            List<Purchase> purchasesList, boolean isPurchasing) {
        //查询事件结束点
        PnLog.d(TAG, "*** onQueryPurchasesFinished() ***" + "  查询购买结束");
        // Bridge from purchase queries into onPurchasesUpdated. On a non-OK code it shows a
        // message only when isPurchasing is true and reports the code via invokeCancle. On OK it
        // copies isPurchasing into the static mIsPurchasing before delegating. Every call in this
        // class passes false, so a successful query turns purchase-time messages off.
        String logHead = "onQueryPurchasesFinished()>>  ";

        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PnLog.w(TAG, logHead + "result code (" + result.getResponseCode() + ") was bad -quitting");

            if (isPurchasing)
            {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                {
                    PnLog.e(TAG, logHead + "billingClient isReady == false! showFail(12)  ");
                    showFail("12");
                }
                else if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT)
                {
                    PnLog.e(TAG, logHead + "PurchasesResult>>  resultCode: SERVICE_TIMEOUT , 请求超时。showFail(07)");
                    showFail("07");
                }
                else if (result.getResponseCode() == BillingClient.BillingResponseCode.ERROR)
                {
                    PnLog.e(TAG, logHead + "PurchasesResult>>  resultCode: INTERNAL_ERROR , Google 内部未知错误，重启游戏。showFail(13)");
                    showFailResetGame("13");
                }
                PnLog.d(TAG, logHead + "result code (" + result.getResponseCode() + ") was bad -quitting ! ");
            }

            invokeCancle(result.getResponseCode());
        } else {
            PnLog.d(TAG, logHead + "Query inventory was successful");
            // Must come before onPurchasesUpdated, because handlePurchase and the showFail helpers
            // read the flag there.
            mIsPurchasing = isPurchasing;
            //查询回调事件 onPurchasesUpdated
            onPurchasesUpdated(result, purchasesList);
        }
    }

    /**
     * Connects the client and runs excuteOnSuccess only when setup returns OK; for any other code
     * the request is dropped. Public, so callers can also connect ahead of time with a null
     * runnable.
     */
    public void startServiceConnection(final Runnable excuteOnSuccess) {
        PnLog.d(TAG, "**** startServiceConnection() **** 开始连接Google play");
        // startConnection is asynchronous; the listener below runs later, possibly after this
        // method has returned.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PnLog.d(TAG, "startServiceConnection()>> " + " onBillingSetupFinished()>> " + "billing 设置完毕，返回code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    PnLog.d(TAG, "startServiceConnection()>>  " + "Service connection is valid ");
                    if (excuteOnSuccess != null) {
                        PnLog.d(TAG, "startServiceConnection()>>  " + "Service connection is valid,Action.");
                        excuteOnSuccess.run();
                    }
                } else {
                    // DEVELOPER_ERROR at setup is treated as a connection already in progress; the
                    // user is asked to retry with id 08.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR){
                        PnLog.e(TAG, "startServiceConnection()>>  " + "Client is already in the process of connecting to billing service , 稍后再试!");
                        showFail("08");
                    }
                    else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE){
                        PnLog.e(TAG, "Client UNAVAILABLE! ， 检查Google play 服务、是否设置Google账户、国家地区...");
                        showFail("03-BILLING_UNAVAILABLE");
                    }
                    else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
                        // The client cannot be reused: destroy() ends and drops it when ready.
                        // Both exits return early, skipping invokeCancle and leaving
                        // mBillingClientResponseCode unchanged.
                        PnLog.e(TAG, "startServiceConnection()>>  " + "Client was already closed and can't be reused. Please create another instance ,billingClent失效");
                       try {
                           //先销毁 - 初始化billingClient
                           destroy();
                           PnLog.w(TAG, "startServiceConnection()>> " + " 已经销毁client,重新执行购买时会重新实例client。");
                           showFail("09");
                           return;
                       }catch (Exception e){
                           //*** 说明上次销毁后 未续建 -  重启游戏
                           if (e != null){
                               PnLog.e(TAG, e.toString());
                           }
                           PnLog.e(TAG, "startServiceConnection()>> " + " 发生严重错误，需要重启游戏才能继续充值");
                           showFailResetGame("11");
                           return;
                       }

                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT){
                        // A timeout during a pending-transaction check disables one product query
                        // and clears the pending flag; outside such a check only the code is
                        // reported.
                        PnLog.e(TAG, "执行掉单查询时，发现超时不可用，检查网络.."+billingResult.getResponseCode());
                        if (isPendingTransaction){
                            PnLog.d(TAG, "执行掉单查询时，发现超时不可用");
                            isBillingVailable = false;
                            isPendingTransaction= false;
                        }
                    }
                    // Reached by DEVELOPER_ERROR, BILLING_UNAVAILABLE, SERVICE_TIMEOUT and any
                    // other non-OK code except SERVICE_DISCONNECTED.
                    invokeCancle(billingResult.getResponseCode());
                }
                //记录当前连接状态
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            // Later loss of the connection only notifies the listener with false; nothing
            // reconnects here, and executeServiceRequest calls startServiceConnection whenever
            // isReady() reports false.
            @Override
            public void onBillingServiceDisconnected() {
                PnLog.e(TAG, "startServiceConnection()>> " + " onBillingServiceDisconnected()");
                if (null != mBillingUpdatesListener){
                    mBillingUpdatesListener.onBillingClientSetupFinished(false);
                }
            }
        });
    }

    /**
     * Gate for queued requests: it runs the request now when the client is ready, otherwise
     * startServiceConnection runs it after an OK setup. A ready client also clears
     * isPendingTransaction, since no setup, and so no setup timeout, will follow.
     */
    private void executeServiceRequest(Runnable runnable) {

        PnLog.d(TAG, "*** executeServiceRequest() *** 执行任务");
        // If billing service was disconnected, we try to reconnect 1 time
        PnLog.d(TAG, "executeServiceRequest()>>  mBillingClient.isReady(): " + mBillingClient.isReady());
        if (mBillingClient.isReady()) {
            PnLog.d(TAG, "executeServiceRequest()>>   serviceConnected!");
            if (isPendingTransaction){
                isPendingTransaction = false;
            }
            runnable.run();
        } else {
            PnLog.d(TAG, "executeServiceRequest()>>  mBillingClient startConnection and execute.");
            startServiceConnection(runnable);

        }
    }

    /**
     * Retry message with an id; shown only while mIsPurchasing is true, so background queries fail
     * with logs only.
     */
    private void showFail(String id) {
        if (mIsPurchasing) {
            PnLog.e(TAG, "*** showFail() *** " + id);
            PnMessage.showMessageTranslate("ERROR_INFO_RETRY", id);
        }
    }

    /**
     * Same gating as showFail but uses the ERROR_INFO text, which the logs pair with restarting
     * the game.
     */
    private void showFailResetGame(String id) {
        if (mIsPurchasing) {
            PnLog.e(TAG, "*** showFail() *** " + id);
            PnMessage.showMessageTranslate("ERROR_INFO", id);
        }
    }

    /**
     * Failure paths end here: the listener receives the raw response code through onBillingStates,
     * then invoke logs the cancel.
     */
    private void invokeCancle(int responseCode) {
        PnLog.d(TAG, "*** invokeCancle() ***");

        if (null != mBillingUpdatesListener) {
            mBillingUpdatesListener.onBillingStates(responseCode);
        }
        invoke(false, null);
    }

    /**
     * Only logs: true logs the start of payment, false the cancel.
     */
    private void invoke(boolean success, SkuDetails mDetails) {
        //付款结果
        if (success) {
            PnLog.d(TAG, "onPayment start");
        } else {
            PnLog.d(TAG, "onCancel end");
        }
    }

    /**
     * Checks whether one subscription id is owned and acknowledged. The listener receives the last
     * acknowledged purchase whose skus contain subscripId, or null when none matches, the query
     * fails or the client is null. An owned but unacknowledged match also yields null.
     */
    public void querySubscription(final String subscripId, final ISpeificPurchaseListener listener){
        PnLog.d(TAG, "**** querySubscription() **** 查询指定的订阅项目是否有效");
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null)
                {
                    showFailResetGame("11");
                    PnLog.e(TAG, "querySubscription()>> billingClient was null  -quitting ! showFail(11) ");
                    if (null != listener)
                        listener.onPurchaseResponse(null);
                } else {
                    PnLog.d(TAG, "querySubscription()>> Querying subscriptions start");
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull List<Purchase> list) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                                PnLog.d(TAG, "querySubscription()>> result code (" + billingResult.getResponseCode() + ") was bad -quitting");
                                if (null != listener)
                                    listener.onPurchaseResponse(null);
                                // Non-OK: the caller gets null first, then the code goes to
                                // onBillingStates.
                                invokeCancle(billingResult.getResponseCode());
                            } else {
                                Purchase confirmedPurchases = null;
                                // Later acknowledged matches overwrite earlier ones, so the last
                                // one in the list is returned.
                                for (Purchase purchase: list){
                                    if (purchase == null) {
                                        PnLog.d(TAG, "purchase is null, continue");
                                        continue;
                                    }
                                    if (!purchase.getSkus().contains(subscripId)) continue;
                                    PnLog.d(TAG, "查询到指定的订阅项："+purchase.getSkus().toString() + "  是否确认：" + purchase.isAcknowledged());
                                    if (purchase.isAcknowledged()){
                                        confirmedPurchases = purchase;
                                    }
                                }
                                if (null != listener)
                                    listener.onPurchaseResponse(confirmedPurchases);
                            }
                        }
                    });
                }
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * 查询所有已确认的订阅项；未确认的订阅交由 onQueryPurchasesFinished 处理。
     */
    public void querySubscriptions(final IPurchaseResponseListener listener){
        // Hands acknowledged subscriptions to the listener. A failed query or an empty owned list
        // gives null and reports the code through invokeCancle, so an empty list reports code 0
        // (OK).
        PnLog.d(TAG, "**** querySubscriptions() **** 查询所有有效的订阅项目");
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null)
                {
                    showFailResetGame("11");
                    PnLog.e(TAG, "querySubscriptions()>> billingClient was null  -quitting ! showFail(11) ");
                    if (null != listener)
                        listener.onPurchaseResponse(null);
                } else {
                    PnLog.d(TAG, "querySubscriptions()>> Querying subscriptions start");
                    // 查询已支付项
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull @NotNull BillingResult billingResult,
                                                             @NonNull @NotNull List<Purchase> list) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PnLog.d(TAG, "querySubscriptions()>> result code (" + billingResult.getResponseCode() + ") was bad -quitting");
                                if (null != listener)
                                    listener.onPurchaseResponse(null);
                                invokeCancle(billingResult.getResponseCode());
                            } else {
                                // An empty owned list counts as no subscriptions.
                                if ((list != null) && (list.size() == 0)) {
                                    PnLog.d(TAG, "querySubscriptions()>> Purchase list is null! ");
                                    if (null != listener)
                                        listener.onPurchaseResponse(null);
                                    invokeCancle(billingResult.getResponseCode());
                                } else {
                                    // Can stay empty when every subscription is unacknowledged;
                                    // the listener then receives an empty list, not null.
                                    List<Purchase> confirmedPurchases = new ArrayList<>();
                                    for (Purchase purchase: list){
                                        if(purchase == null) {
                                            PnLog.d(TAG, "purchase is null, continue");
                                            continue;
                                        }
                                        if (purchase.isAcknowledged()) {
                                            PnLog.d(TAG, "已确认订阅："+purchase.getSkus().toString());
                                            confirmedPurchases.add(purchase);
                                        } else {
                                            PnLog.d(TAG, "订阅未确认："+purchase.getSkus().toString());
                                            // Each unacknowledged entry passes the whole list
                                            // again, so two unacknowledged subscriptions run
                                            // onPurchasesUpdated twice on the same list, each time
                                            // acting on its last element.
                                            onQueryPurchasesFinished(billingResult, list, false);
                                        }
                                    }

                                    if (null != listener)
                                        listener.onPurchaseResponse(confirmedPurchases);
                                }
                            }
                        }
                    });
                }
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * 查询消费项及订阅项中未确认的购买；
     * 如存在未确认的购买，交由 onQueryPurchasesFinished 处理；
     * 否则走失败回调。
     */
    public void queryUnacknowlegePurchase(){
        // Recovers unfinished purchases. Owned in-app items come first, and any non-empty OK
        // in-app result goes to onQueryPurchasesFinished, acknowledged or not. Only when that
        // finds nothing are subscriptions checked. No listener is taken; results arrive through
        // IBillingUpdatesListener.
        PnLog.d(TAG, "**** queryUnacknowlegePurchase() **** 查询未确认的购买项");
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null)
                {
                    showFailResetGame("11");
                    PnLog.e(TAG, "queryUnacknowlegePurchase()>> billingClient was null  -quitting ! showFail(11) ");
                } else {
                    PnLog.d(TAG, "queryUnacknowlegePurchase()>> Querying consum & subscriptions start");
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull List<Purchase> list) {
                                    PnLog.d(TAG, "queryUnacknowlegePurchase()>> INAPP onQueryPurchasesResponse");
                                    // Example: OK with one owned consumable sends that list on,
                                    // while OK with an empty list or any error code falls through
                                    // to the subscription query.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK  && list.size()>0)
                                    {
                                        PnLog.d(TAG, "queryUnacknowlegePurchase()>> 存在未确认的消费项");
                                        onQueryPurchasesFinished(billingResult, list, false);
                                    } else {
                                        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                                new PurchasesResponseListener() {
                                                    @Override
                                                    public void onQueryPurchasesResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull List<Purchase> list) {
                                                        PnLog.d(TAG, "queryUnacknowlegePurchase()>> SUBS onQueryPurchasesResponse");
                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size()>0)
                                                        {
                                                            // Stops at the first unacknowledged subscription,
                                                            // but the whole list, acknowledged entries included,
                                                            // is passed on.
                                                            for (Purchase purchase: list){
                                                                if (!purchase.isAcknowledged()) {
                                                                    PnLog.d(TAG, "queryUnacknowlegePurchase()>> 存在未确认的订阅项："+purchase.getSkus().toString());
                                                                    onQueryPurchasesFinished(billingResult, list, false);
                                                                    return;
                                                                }
                                                            }
                                                            // No unacknowledged subscription: OK with a null
                                                            // list makes onPurchasesUpdated call
                                                            // handlePurchase(null), so onPurchaseUpdate gets
                                                            // null, and then onBillingStates gets the code.
                                                            onQueryPurchasesFinished(billingResult, null, false);
                                                            PnLog.d(TAG, "queryUnacknowlegePurchase()>> 不存在未确认的订阅项");
                                                            invokeCancle(billingResult.getResponseCode());
                                                        } else {
                                                            // A failed or empty subscription query follows the
                                                            // same route; with a non-OK code
                                                            // onQueryPurchasesFinished also calls invokeCancle,
                                                            // so onBillingStates receives the code from both
                                                            // calls.
                                                            onQueryPurchasesFinished(billingResult, null, false);
                                                            PnLog.d(TAG, "queryUnacknowlegePurchase()>> 不存在未确认的订阅项");
                                                            invokeCancle(billingResult.getResponseCode());
                                                        }
                                                    }
                                                });

                                    }
                                }
                            });
                }
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Callback for acknowledgePurchase(String, ...); it carries no result and fires after any
     * response code.
     */
    public interface IAcknowledgePurchaseListener{
        public abstract void onAcknowledged();
    }

    public interface OnVerifyListener{
        public void onVerifyFinished(boolean result, String desc);
    }
}
