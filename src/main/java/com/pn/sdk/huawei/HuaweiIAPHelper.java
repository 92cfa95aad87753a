/*
 * Wraps the Huawei IAP client behind one shared instance so the SDK can look up products, launch
 * purchases, read owned purchases, consume them and open the subscription pages. Each operation
 * builds an IAP request, starts a Task, and reports back through one of the nested listener
 * interfaces, mostly from the Task's success and failure callbacks. Product lookups go through
 * queryProductsDetailsAsync, which can chain up to three loadProduct calls and merge their
 * results; queryWithProductsByIds then converts the merged list into Google billing SkuDetails.
 * Purchases depend on call order: gotoPay stores a callback in mCallBackMap, and the host Activity
 * must forward its result to onActivityResult so that callback can receive the parsed
 * PurchaseResultInfo.
 */
package com.pn.sdk.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

@SuppressWarnings("unused")
public class HuaweiIAPHelper {
    /**
     * instance.
     */
    private static volatile HuaweiIAPHelper instance = null;

    private final String TAG = "PnSDK HuaweiIAPHelper";

    /**
     * Request code for the IAP cashier. gotoPay launches the cashier with it, and onActivityResult
     * uses the same value to find the stored callback.
     */
    private final int REQUEST_CODE_PAY = 6666;
    /**
     * Request code for the login page that isEnvReady opens when the account is not signed in;
     * onActivityResult checks for it separately from the pay code.
     */
    private final int REQUEST_CODE_LOGIN = 7777;

    /**
     * Holds pending result callbacks keyed by request code. Only REQUEST_CODE_PAY is ever stored,
     * so a second gotoPay before a result arrives replaces the first caller's callback.
     */
    private HashMap<Integer, OnActivityResultCallBack> mCallBackMap = new HashMap<>();

    /**
     * 支付流程中状态码，有正常值的，也有错误值的
     */
    public interface IapResponseCode {
        /**
         * 正常值
         */
        int OK = 0;
        /**
         * 错误值
         */
        int RESOLUTION_NOT_START = -1;

        /**
         * The negative codes below are local to this class. They share the onFailureListener int
         * channel with IAP status codes, which gotoPay and loadProduct pass through unchanged.
         */
        int START_RESOLUTION_EXCEPTION = -2;

        int PURCHASE_INTENT_RESULT_STATUS_NULL = -3;

        int PURCHASE_INTENT_RESULT_NULL = -4;

        int UNKNOW_ERROR = -5;
    }

    /**
     * Value 0 matches none of the -1, -2 or -3 markers in queryProductsDetailsAsync, so passing it
     * runs a single query of price type 0 with no chaining.
     */
    public static final int ALL_PRICE_TYPE = 0;

    /**
     * instance
     *
     * @return HuaweiIAPHelper
     */
    public static HuaweiIAPHelper getInstance() {
        // Double-checked locking: the volatile field lets this unsynchronized first check skip the
        // lock once the instance exists.
        if (null == instance) {
            synchronized (HuaweiIAPHelper.class) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one instance.
                if (null == instance) {
                    instance = new HuaweiIAPHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @param inAppPurchaseDataListener 未消耗回调
     */
    public void getPendingTransaction(Activity act, InAppPurchaseDataListener inAppPurchaseDataListener) {
        // Pending transactions are taken to be owned consumables that have not been consumed yet.
        // The listener gets the purchases whose purchaseState is 0, or null.
        obtainOwnedConsumablePurchases(act, inAppPurchaseDataListener);
    }

    /**
     * 通过商品Ids查询商品信息
     *
     * @param act    上下文
     * @param ids    商品Id列表
     * @param listener 返回结果回调监听器
     */
    public void queryWithProductsByIds(final Activity act, List<String> ids
            , final ISkuDetailsResponseListener listener) {
        if (null != ids) {
            PnLog.d(TAG, "productIdList:" + ids.toString());
        }
        PnLog.d(TAG, "queryWithProductsByIds(),invoke isSandboxActivated()");
        // Only logs the sandbox state and does not wait for the answer. The product query below
        // starts straight away and does not depend on it.
        isSandboxActivated(act);
        PnLog.v(TAG, "华为查询充值项信息");
        // Passes ALL_PRICE_TYPE (0) and a null accumulator. Since 0 is not a chain marker, exactly
        // one obtainProductInfo call is made, for consumables only.
        queryProductsDetailsAsync(act, ids, ALL_PRICE_TYPE, null
                , new IProductInfoListListener() {
                    @Override
                    public void onSuccessListener(List<ProductInfo> list) {
                        // A null list covers both a null or empty IAP result and an empty merged
                        // list, so an empty query reaches the caller as null, not an empty
                        // SkuDetails list.
                        if (list == null) {
                            PnLog.w(TAG, "queryWithProductIds(), result is null!");
                            listener.onSkuDetailsResponse(null);
                        } else {
                            PnLog.d(TAG, "queryWithProductIds(), result size is:" + list.size());
                            // Converts the IAP ProductInfo objects into SkuDetails so callers can
                            // use the same listener type they use with Google billing.
                            List<SkuDetails> mInAppSkuList = HuaweiToGoogleHelper.convertProductInfoListToSkuDetailsList(list);
                            listener.onSkuDetailsResponse(mInAppSkuList);
                        }
                    }

                    @Override
                    public void onFailureListener(int returnCode) {
                        // Failure and an empty result look the same to this listener, since both
                        // deliver null; the return code only goes to the log.
                        listener.onSkuDetailsResponse(null);
                        PnLog.e(TAG, "queryWithProductIds(), query productInfoList failed, code:" + returnCode);
                    }
                });
    }

    /**
     * @param act
     * @param productIdList
     * @param priceType
     * @param productInfoListListener
     */
    private void loadProduct(final Activity act, List<String> productIdList
            , int priceType, final IProductInfoListListener productInfoListListener) {
        // Builds a single obtainProductInfo request for one price type. Multi-type lookups come
        // from queryProductsDetailsAsync calling this repeatedly.
        ProductInfoReq productInfoReq = new ProductInfoReq();
        productInfoReq.setPriceType(priceType);//商品类型：0:消耗型 1:非消耗型 2:订阅型
        productInfoReq.setProductIds(productIdList);
        // act是当前Activity
        IapClient mClient = Iap.getIapClient(act);
        Task<ProductInfoResult> task = mClient.obtainProductInfo(productInfoReq);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // A null result or an empty product list is reported as success with null, not as
                // failure. Callers tell "nothing found" apart from errors this way.
                if (result == null || result.getProductInfoList().isEmpty()) {
                    productInfoListListener.onSuccessListener(null);
                } else {
                    List<ProductInfo> productInfoList = result.getProductInfoList();
                    productInfoListListener.onSuccessListener(productInfoList);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int returnCode;
                // IAP errors pass on their own status code. Any other exception is mapped to
                // UNKNOW_ERROR (-5), so the listener always gets an int.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    returnCode = apiException.getStatusCode();
                    PnLog.e(TAG, "查询充值项信息，returnCode: " + returnCode);
                } else {
                    PnLog.e(TAG, "查询充值项发生外部错误");
                    returnCode = IapResponseCode.UNKNOW_ERROR;
                    e.printStackTrace();
                }
                productInfoListListener.onFailureListener(returnCode);
            }
        });
    }

    /**
     * queryProductDetailsAsync
     *
     * @param act
     * @param productId
     * @param priceType
     * @param listener
     */
    public void queryProductDetailsAsync(final Activity act, final String productId, final int priceType
            , final IProductInfoListListener listener) {
        // Checks the IAP environment first and queries only if it is ready. If not ready, the
        // listener gets the environment error code and no product request is sent.
        isEnvReady(act, new IAPListener() {
            @Override
            public void onSuccessListener() {
                // Wraps the single id in a list so the shared multi-id query path can handle it.
                // The null accumulator starts a fresh merge.
                List<String> productIdList = new ArrayList<>();
                productIdList.add(productId);
                queryProductsDetailsAsync(act, productIdList, priceType, null, listener);
            }

            @Override
            public void onFailureListener(int returnCode) {
                PnLog.d(TAG, "华为支付环境还没准备好，确认是否登录。" + returnCode);
                listener.onFailureListener(returnCode);
            }
        });
    }

    /**
     * 华为商品类型：
     * 消耗型    0
     * 非消耗型   1
     * 订阅型    2
     * <p>
     * priceType 为 -1 时依次查询 0、1、2 三种类型，-2 时依次查询 1、2，-3 时只查询 2，
     * 各次结果累加到 hasProductInfoList 中，最后一起回调
     *
     * @param act
     * @param priceType
     * @param productIdList
     */
    private void queryProductsDetailsAsync(final Activity act, List<String> productIdList
            , final int priceType, final List<ProductInfo> hasProductInfoList
            , final IProductInfoListListener listener) {
        PnLog.d(TAG, String.format(Locale.CHINA, "queryProductsDetailsAsync(), priceType: %s", priceType));
        if (null != productIdList) {
            PnLog.v(TAG, "productIdList size: " + productIdList.size());
            for (String productId : productIdList) {
                PnLog.v(TAG, "productId:" + productId);
            }
        }

        // Maps a chain marker to a real price type: -1 becomes consumable, -2 non-consumable and
        // -3 subscription. Any other value, such as 0, 1 or 2, is used as given.
        int type = priceType;
        if (priceType == -1) {
            // 消耗型
            type = IapClient.PriceType.IN_APP_CONSUMABLE;
        } else if (priceType == -2) {
            // 非消耗型
            type = IapClient.PriceType.IN_APP_NONCONSUMABLE;
        } else if (priceType == -3) {
            // 订阅型
            type = IapClient.PriceType.IN_APP_SUBSCRIPTION;
        }
        // The first call of a chain creates the accumulator. The recursive calls below pass the
        // same list on, so results from each step add up in one place.
        final List<ProductInfo> finalHasProductInfoList;
        if (hasProductInfoList == null) {
            finalHasProductInfoList = new ArrayList<>();
        } else {
            finalHasProductInfoList = hasProductInfoList;
        }

        // For example, with priceType -1: this step loads consumables, then recurses with -2 to
        // load non-consumables, which recurses with -3 to load subscriptions. Only the -3 step (or
        // a single non-marker call) invokes the caller's listener.
        loadProduct(act, productIdList, type, new IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                // An empty or null step result adds nothing; the chain still goes on to the next
                // type.
                if (productInfoList != null && productInfoList.size() > 0) {
                    PnLog.d(TAG, "query productInfoList size:" + productInfoList.size());
                    finalHasProductInfoList.addAll(productInfoList);
                    PnLog.d(TAG, "finalHasProductInfoList size:" + finalHasProductInfoList.size());
                }

                // Moves to the next type in the chain; -1 leads to -2 and -2 leads to -3. A step's
                // success never ends the chain early.
                if (priceType == -1) {
                    queryProductsDetailsAsync(act, productIdList, -2, finalHasProductInfoList, listener);
                } else if (priceType == -2) {
                    queryProductsDetailsAsync(act, productIdList, -3, finalHasProductInfoList, listener);
                } else {
                    // End of the chain. Any products collected from any step are delivered
                    // together; if none were found, success is reported with null.
                    if (finalHasProductInfoList.size() > 0) {
                        listener.onSuccessListener(finalHasProductInfoList);
                    } else {
                        listener.onSuccessListener(null);
                    }
                }
            }

            @Override
            public void onFailureListener(int returnCode) {
                // A failed step does not stop the chain. The next type is still queried with the
                // products gathered so far.
                if (priceType == -1) {
                    queryProductsDetailsAsync(act, productIdList, -2, finalHasProductInfoList, listener);
                } else if (priceType == -2) {
                    queryProductsDetailsAsync(act, productIdList, -3, finalHasProductInfoList, listener);
                } else {
                    // Products collected by earlier steps win over a failure in the last step.
                    // Only when nothing was collected does the last step's return code reach the
                    // caller.
                    if (finalHasProductInfoList.size() > 0) {
                        listener.onSuccessListener(finalHasProductInfoList);
                    } else {
                        listener.onFailureListener(returnCode);
                    }
                }
            }
        });
    }

    /**
     * 拉起华为IAP收银台进行支付
     *
     * @param act
     * @param productId
     * @param priceType
     * @param iapListener
     */
    public void gotoPay(final Activity act, String productId
            , int priceType, final IAPListener iapListener
            , final OnActivityResultCallBack activityResultCallBack) {
        //@param priceType 商品的类型，0:消耗型商品, 1:非消耗型商品，2:订阅型商品；
        PnLog.i(TAG, String.format(Locale.CHINA, "gotoPay(%s , %s)", productId, priceType));
        // priceType must be the real IAP type (0, 1 or 2). The -1 to -3 chain markers are not
        // mapped here.
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        PnLog.i(TAG, "call createPurchaseIntent");

        // createPurchaseIntent only prepares the cashier. The payment outcome comes later through
        // onActivityResult, not through iapListener.
        IapClient mClient = Iap.getIapClient(act);
        Task<PurchaseIntentResult> task = mClient.createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                PnLog.i(TAG, "createPurchaseIntent, onSuccess");
                // A null result or a null status each gets its own local code (-4 or -3), so the
                // caller can tell them apart from IAP errors.
                if (result == null) {
                    PnLog.e(TAG, "result is null");
                    iapListener.onFailureListener(IapResponseCode.PURCHASE_INTENT_RESULT_NULL);
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    PnLog.e(TAG, "status is null");
                    iapListener.onFailureListener(IapResponseCode.PURCHASE_INTENT_RESULT_STATUS_NULL);
                    return;
                }
                // Only a status with a resolution can open the cashier. Without one, the caller
                // gets RESOLUTION_NOT_START (-1).
                if (status.hasResolution()) {
                    try {
                        PnLog.d(TAG, "启动华为IAP收银台");
                        // Success here means the cashier intent was obtained and is about to be
                        // started, not that payment went through. It fires before
                        // startResolutionForResult runs.
                        iapListener.onSuccessListener();


                        // Stored before the cashier starts, so the callback is already in place
                        // when the Activity result arrives under REQUEST_CODE_PAY.
                        mCallBackMap.put(REQUEST_CODE_PAY, activityResultCallBack);
                        // 支付结果在 onActivityResult 中返回
                        status.startResolutionForResult(act, REQUEST_CODE_PAY);
                    } catch (IntentSender.SendIntentException exp) {
                        PnLog.e(TAG, "启动华为IAP收银台发生错误: " + exp.getMessage());
                        // iapListener has already received onSuccessListener at this point, so a
                        // caller can also see this failure code after that success.
                        iapListener.onFailureListener(IapResponseCode.START_RESOLUTION_EXCEPTION);
                    }
                } else {
                    PnLog.e(TAG, "没有启动华为IAP收银台的意图");
                    iapListener.onFailureListener(IapResponseCode.RESOLUTION_NOT_START);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "拉起支付页面失败：" + e.getMessage());
                int returnCode;
                // IAP failures pass their own status code; other exceptions become UNKNOW_ERROR.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    returnCode = apiException.getStatusCode();
                    iapListener.onFailureListener(returnCode);
                    PnLog.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                } else {
                    iapListener.onFailureListener(IapResponseCode.UNKNOW_ERROR);
                }
            }
        });
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Result of the login page opened by isEnvReady. The response code and carrier id are
        // parsed here, but nothing else in this method uses them.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (null != data) {
                int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
                String carrierId = IapClientHelper.parseCarrierIdFromIntent(data);
            }
        }

        // The host Activity must forward its onActivityResult here; otherwise the callback stored
        // by gotoPay is never called.
        if (requestCode == REQUEST_CODE_PAY) {
            if (null == data) {
                PnLog.e(TAG, "华为支付onActivityResult has error!");
            } else {
                // Removed only when data is present. With null data the stored callback stays in
                // the map until the next gotoPay replaces it.
                OnActivityResultCallBack activityResultCallBack = mCallBackMap.remove(requestCode);
                // Turns the returned Intent into the IAP purchase result, which carries the return
                // code and purchase data for the callback.
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(act).parsePurchaseResultInfoFromIntent(data);
                if (activityResultCallBack != null) {
                    activityResultCallBack.onPurchaseResultCallBack(purchaseResultInfo);
                }
            }
        }
    }

    /**
     * @param purchaseToken 必传，为空时直接返回
     */
    public void consumeOwnedPurchase(Context context, String purchaseToken) {
        PnLog.i(TAG, "consumeOwnedPurchase()");
        // An empty or null token ends the call with only a log line, and no IAP request is sent.
        if (TextUtils.isEmpty(purchaseToken)) {
            PnLog.e(TAG, "purchaseToken is empty,return!");
            return;
        }
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        IapClient mClient = Iap.getIapClient(context);
        // Neither outcome of the consumption reaches the caller; both the success and failure
        // paths only log.
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                PnLog.i(TAG, "consumeOwnedPurchase success, 完成消费。" + result.getConsumePurchaseData());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "消费失败：" + e.getMessage());
                int returnCode;
                // Both IAP and other exceptions are just logged. returnCode is used only in the
                // message.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    returnCode = apiException.getStatusCode();
                    PnLog.e(TAG, "消费失败,returnCode: " + returnCode);
                } else {
                    PnLog.e(TAG, " 消费失败，发生异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param act
     * @param inAppPurchaseDataListener
     */
    public void obtainOwnedUnacknowledgePurchase(Activity act, final InAppPurchaseDataListener inAppPurchaseDataListener) {

    }

    /**
     * 查询已拥有的消耗型商品
     *
     * @param act
     * @param inAppPurchaseDataListener
     */
    public void obtainOwnedConsumablePurchases(Activity act, final InAppPurchaseDataListener inAppPurchaseDataListener) {
        // Delegates with the consumable price type; the two methods below do the same for
        // non-consumables and subscriptions.
        obtainOwnedOtherPurchases(act, IapClient.PriceType.IN_APP_CONSUMABLE, inAppPurchaseDataListener);
    }

    public void obtainOwnedNoConsumablePurchases(Activity act, final InAppPurchaseDataListener inAppPurchaseDataListener) {
        obtainOwnedOtherPurchases(act, IapClient.PriceType.IN_APP_NONCONSUMABLE, inAppPurchaseDataListener);
    }

    public void obtainOwnedSubscriptionPurchases(Activity act, final InAppPurchaseDataListener inAppPurchaseDataListener) {
        obtainOwnedOtherPurchases(act, IapClient.PriceType.IN_APP_SUBSCRIPTION, inAppPurchaseDataListener);
    }

    /**
     * @param act
     * @param priceType                 0 消耗型 1 非消耗型    2 订阅型
     * @param inAppPurchaseDataListener
     *                                  onResultListener  解析出来的数据存在为空
     */
    private void obtainOwnedOtherPurchases(final Activity act
            , final int priceType, final InAppPurchaseDataListener inAppPurchaseDataListener) {
        // These checks only choose a log line; the request below uses priceType whatever its
        // value.
        if (priceType == IapClient.PriceType.IN_APP_CONSUMABLE) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_CONSUMABLE");
        }
        if (priceType == IapClient.PriceType.IN_APP_NONCONSUMABLE) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_NONCONSUMABLE");
        }
        if (priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_SUBSCRIPTION");
        }

        // obtainOwnedPurchases is asked for one price type per call, so each of the three wrapper
        // methods sends one request.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(priceType);
        // 获取任务执行结果
        Task<OwnedPurchasesResult> task = Iap.getIapClient(act).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(). " + priceType);
                // A missing result or missing data list gives the listener null. A present but
                // empty list gives an empty list instead.
                if (null != result && null != result.getInAppPurchaseDataList()) {
                    List<InAppPurchaseDataMy> inAppPurchaseDataList = new ArrayList<>();
                    // The purchase data list and the signature list are read by the same index, so
                    // entry i of each describes the same purchase.
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // Each data string is parsed together with its signature; a JSONException
                        // drops only that entry and the loop goes on.
                        String inAppSignature = result.getInAppSignature().get(i);
                        try {
                            InAppPurchaseDataMy inAppPurchaseDataBean = new InAppPurchaseDataMy(inAppPurchaseData, inAppSignature);
                            int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                            // Keeps only entries whose purchaseState is 0; purchases in any other
                            // state are left out of the list the listener receives.
                            if (purchaseState == 0) {
                                inAppPurchaseDataList.add(inAppPurchaseDataBean);
                            }
                        } catch (JSONException e) {
                            PnLog.e(TAG, "new InAppPurchaseData(inAppPurchaseData) has JSONException!");
                            e.printStackTrace();
                        }
                    }
                    PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(),Owned size: " + inAppPurchaseDataList.size());
                    // Called once per request, after every entry has been parsed.
                    inAppPurchaseDataListener.onResultListener(inAppPurchaseDataList);
                } else {
                    PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(),Owned is null!");
                    inAppPurchaseDataListener.onResultListener(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int returnCode;
                PnLog.e(TAG, "obtainOwnedOtherPurchases onFailure()");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    returnCode = status.getStatusCode();
                    PnLog.e(TAG, "IapApiException, statusCode: " + returnCode
                            + " ,statusMessage: " + status.getStatusMessage());
                } else {
                    e.printStackTrace();
                }
                // Every failure, IAP or not, reaches the listener as null, so callers cannot tell
                // a failure from a successful query that had no data list.
                inAppPurchaseDataListener.onResultListener(null);
            }
        });
    }

    /**
     * 检查华为IAP支付环境是否可用
     *
     * @param act
     * @param iapListener
     */
    private void isEnvReady(Activity act, final IAPListener iapListener) {
        PnLog.d(TAG, "isEnvReady()");
        // A success callback means the environment is usable, and the listener's success starts
        // the dependent query, such as in queryProductDetailsAsync.
        Task<IsEnvReadyResult> task = Iap.getIapClient(act).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // The carrier id is only logged; the listener's success callback carries no data.
                String carrierId = result.getCarrierId();
                PnLog.d(TAG, "运营商编号: " + carrierId);
                iapListener.onSuccessListener();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // Only two IAP status codes get special handling here; for each, the meaning
                    // is given in the comment inside its branch.
                    if (status.getStatusCode() == 60050) {
                        // 用户未登录，使用startResolutionForResult接口可以拉起IAP返回的登录页面
                        if (status.hasResolution()) {
                            try {
                                PnLog.w(TAG, "账号未登录，启动IAP返回的登录页面");
                                // Opens the login page under REQUEST_CODE_LOGIN, so its result
                                // comes back to onActivityResult's login branch, not to this
                                // listener.
                                status.startResolutionForResult(act, REQUEST_CODE_LOGIN);
                                // Reported as a failure even though the login page was started, so
                                // the query that was waiting does not go ahead. The caller has to
                                // ask again after login.
                                iapListener.onFailureListener(IapResponseCode.RESOLUTION_NOT_START);

                            } catch (IntentSender.SendIntentException exp) {
                                PnLog.e(TAG, "SendIntentException:  " + exp.getMessage());
                                iapListener.onFailureListener(IapResponseCode.START_RESOLUTION_EXCEPTION);
                                exp.printStackTrace();
                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        // 当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中
                        PnLog.w(TAG, "用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
                        // Passes the IAP status code itself, not a local one, so the caller sees
                        // the region error as returned.
                        iapListener.onFailureListener(status.getStatusCode());
                    }
                } else {
                    // Non-IAP exceptions map to UNKNOW_ERROR (-5), the same code used by the other
                    // methods here.
                    iapListener.onFailureListener(IapResponseCode.UNKNOW_ERROR);
                    PnLog.e(TAG, "isEnvReady发生外部异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 通用结果回调接口
     */
    public interface IAPListener {
        /**
         * onSuccessListener
         */
        void onSuccessListener();

        /**
         * onFailureListener
         *
         * @param returnCode
         */
        void onFailureListener(int returnCode);
    }

    /**
     * Used for product lookups. A null list on success means no products were found, and a failure
     * gives either an IAP status code or a local IapResponseCode.
     */
    public interface IProductInfoListListener {
        /**
         * onSuccessListener
         */
        void onSuccessListener(List<ProductInfo> productInfoList);

        /**
         * onFailureListener
         *
         * @param returnCode
         */
        void onFailureListener(int returnCode);
    }

    /**
     * Receives owned purchases. A null list means the query failed or returned no data, and an
     * empty list means no entry passed parsing and the purchaseState check.
     */
    public interface InAppPurchaseDataListener {
        /**
         * onResultListener
         */
        void onResultListener(List<InAppPurchaseDataMy> inAppPurchaseDataList);
    }

    /**
     * Stored per purchase by gotoPay and called once from onActivityResult with the parsed payment
     * result.
     */
    public interface OnActivityResultCallBack {
        /**
         * 支付结果回调接口
         */
        void onPurchaseResultCallBack(PurchaseResultInfo purchaseResultInfo);
    }


    /**
     * 启动订阅管理页面
     */
    public void startIapManagerActivity(Activity act) {
        // The manager page needs no product id, so an empty string is passed; startIapActivity
        // only sets the id for the edit type.
        int type = StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY;
        startIapActivity(act, type, "");
    }

    /**
     * 启动商品编辑页面
     *
     * @param act
     * @param productId
     */
    public void startIapEditActivity(Activity act, String productId) {
        // Opens the edit page for one subscription. productId is set on the request because the
        // type is TYPE_SUBSCRIBE_EDIT_ACTIVITY.
        int type = StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY;
        startIapActivity(act, type, productId);
    }

    /**
     * 启动IAP提供的页面
     *
     * @param act
     * @param type
     * @param subscribeProductId
     */
    private void startIapActivity(final Activity act, int type, String subscribeProductId) {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(type);
        // type是TYPE_SUBSCRIBE_EDIT_ACTIVITY时，传递订阅商品Id
        if (type == StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY) {
            // Only set for the edit page; for every other type the id argument is ignored.
            req.setSubscribeProductId(subscribeProductId);
        }
        IapClient mClient = Iap.getIapClient(act);
        Task<StartIapActivityResult> task = mClient.startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                PnLog.d(TAG, "startIapActivity() onSuccess");
                // The IAP result starts the page itself from the given Activity. Nothing is
                // reported back to the caller.
                if (result != null) {
                    result.startActivity(act);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure to open the page is only logged; the caller gets no callback.
                PnLog.e(TAG, "startIapActivity() onFailure");
            }
        });
    }

    /**
     * isSandboxActivated
     */
    public void isSandboxActivated(Activity act) {
        PnLog.i(TAG, "isSandboxActivated()");
        // An empty request is enough; the answer is only logged and is not returned, so callers
        // cannot rely on this for sandbox state.
        IsSandboxActivatedReq req = new IsSandboxActivatedReq();
        IapClient mClient = Iap.getIapClient(act);
        Task<IsSandboxActivatedResult> task = mClient.isSandboxActivated(req);
        task.addOnSuccessListener(new OnSuccessListener<IsSandboxActivatedResult>() {
            @Override
            public void onSuccess(IsSandboxActivatedResult result) {
                PnLog.d(TAG, "isSandboxActivated success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "isSandboxActivated fail");
                // IAP failures log their status code and message; other exceptions print a stack
                // trace.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    String message = apiException.getMessage();
                    PnLog.e(TAG, "判断沙盒失败：returnCode：" + returnCode + "  message：" + message);
                } else {
                    PnLog.e(TAG, "判断沙盒失败其他外部错误");
                    e.printStackTrace();
                }
            }
        });
    }
}
