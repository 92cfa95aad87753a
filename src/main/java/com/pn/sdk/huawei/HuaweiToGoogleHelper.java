/*
 * Converts Huawei in-app purchase records and product listings into Google Play Billing Purchase
 * and SkuDetails objects, so callers can handle Huawei results through the Google billing types.
 * Each single-item converter copies selected Huawei getter values into a JSONObject under
 * Google-style keys and passes the serialized string to the Google constructor. The list
 * converters call these once per element and drop any element whose conversion fails. No state is
 * shared beyond the log tag, so the methods can be called in any order.
 */
package com.pn.sdk.huawei;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


public class HuaweiToGoogleHelper {

    private static final String TAG = "PnSDK HuaweiToGoogleHelper";


    /**
     * Returns null only when the list itself is null. Otherwise it returns a new list that keeps
     * input order and omits every element whose conversion returned null, so three inputs with one
     * failing JSON build yield a two-element list.
     */
    public static List<Purchase> convertInAppPurchaseDataListToPurchaseList(@NonNull List<InAppPurchaseData> inAppPurchaseDataList) {

        if (inAppPurchaseDataList == null) {
            PnLog.w(TAG, "convertInAppPurchaseDataListToPurchaseList(inAppPurchaseDataList), inAppPurchaseDataList is null,return null!");
            return null;
        }
        List<Purchase> purchases = new ArrayList<Purchase>();
        Iterator<InAppPurchaseData> iterator = inAppPurchaseDataList.iterator();
        while (iterator.hasNext()) {
            InAppPurchaseData inAppPurchaseData = iterator.next();

            // A null element or a JSONException makes this return null; such elements are skipped
            // here without a log line of their own.
            Purchase purchase = convertInAppPurchaseDataToPurchase(inAppPurchaseData);
            if (purchase != null) {
                PnLog.d(TAG, "inAppPurchaseData.getProductId(): " + inAppPurchaseData.getProductId());
                purchases.add(purchase);
            }
        }

        return purchases;
    }

        /**
         * Builds a Google Purchase by serializing a JSON object made from the Huawei fields.
         * Returns null for null input or when building or parsing the JSON throws; the exception
         * is printed, not rethrown.
         */
        public static Purchase convertInAppPurchaseDataToPurchase(@NonNull InAppPurchaseData inAppPurchaseData) {

            if (inAppPurchaseData == null) {
                PnLog.d(TAG, "inAppPurchaseData is null, return null");
                return null;
            }
            boolean acknowledged = false;
            String orderId = "";
            String productId = "";
            String packageName = "";
            long purchaseTime = 0;
            int purchaseState = 0;
            String purchaseToken = "";
            int quantity = 0;
            boolean autoRenewing = false;
            String developerPayload = "";


            inAppPurchaseData.getAccountFlag();
            inAppPurchaseData.getProductName();
            inAppPurchaseData.getPayOrderId();
            inAppPurchaseData.getPayType();
            inAppPurchaseData.getPrice();
            inAppPurchaseData.getOriPurchaseTime();
            inAppPurchaseData.getOriSubscriptionId();
            inAppPurchaseData.getPurchaseType();
            inAppPurchaseData.getRenewPrice();
            inAppPurchaseData.getRenewStatus();
            inAppPurchaseData.getResumeTime();
            inAppPurchaseData.getRetryFlag();
            inAppPurchaseData.getTrialFlag();
            inAppPurchaseData.getApplicationId();
            inAppPurchaseData.getCancelledSubKeepDays();
            inAppPurchaseData.getCancellationTime();
            inAppPurchaseData.getCancelReason();
            inAppPurchaseData.getCancelTime();
            inAppPurchaseData.getCancelWay();
            inAppPurchaseData.getConsumptionState();
            inAppPurchaseData.getCountry();
            inAppPurchaseData.getCurrency();
            inAppPurchaseData.getDaysLasted();
            inAppPurchaseData.getDeferFlag();
            inAppPurchaseData.getDeveloperChallenge();
            inAppPurchaseData.getExpirationIntent();
            inAppPurchaseData.getGraceExpirationTime();
            inAppPurchaseData.getIntroductoryFlag();
            inAppPurchaseData.getKind();
            inAppPurchaseData.getLastOrderId();
            inAppPurchaseData.getNotifyClosed();
            inAppPurchaseData.getNumOfDiscount();
            inAppPurchaseData.getNumOfPeriods();
            inAppPurchaseData.getPriceConsentStatus();
            inAppPurchaseData.getProductGroup();
            inAppPurchaseData.isSubValid();
            inAppPurchaseData.getSubscriptionId();

            // The acknowledged flag comes from isSubValid(), so a record that Huawei reports as
            // not a valid subscription is marked unacknowledged in the Google JSON.
            acknowledged =           inAppPurchaseData.isSubValid();
            orderId =                inAppPurchaseData.getOrderID();
            productId =              inAppPurchaseData.getProductId();
            packageName =            inAppPurchaseData.getPackageName();
            purchaseTime =           inAppPurchaseData.getPurchaseTime();
            inAppPurchaseData.getExpirationDate();
            purchaseState =          inAppPurchaseData.getPurchaseState();
            purchaseToken =          inAppPurchaseData.getPurchaseToken();
            quantity =               inAppPurchaseData.getQuantity();
            autoRenewing =           inAppPurchaseData.isAutoRenewing();
            developerPayload =       inAppPurchaseData.getDeveloperPayload();

            Purchase purchase = null;
            String jsonPurchaseInfo;
            try {
                JSONObject jsonObjectPurchase = new JSONObject();
                jsonObjectPurchase.put("orderId", orderId);
                jsonObjectPurchase.put("packageName", packageName);
                jsonObjectPurchase.put("productId", productId);
                jsonObjectPurchase.put("purchaseTime", purchaseTime);
                // Map the Huawei purchase state onto the Google Play purchase state values
                int purchaseState2 = purchaseState;
                // Huawei state 0 becomes 1, states 1 and 2 both become 0, and state 3 becomes 2.
                // Any other value, such as 5, is written through unchanged. Working on the copy
                // purchaseState2 leaves the original purchaseState as it was.
                if (purchaseState2 == 0) {
                    purchaseState2 = 1;
                } else if (purchaseState2 == 1){
                    purchaseState2 = 0;
                }else if (purchaseState2 == 2) {
                    purchaseState2 = 0;
                } else if (purchaseState2 == 3) {
                    purchaseState2 = 2;
                }
                jsonObjectPurchase.put("purchaseState", purchaseState2);
                jsonObjectPurchase.put("purchaseToken", purchaseToken);
                jsonObjectPurchase.put("autoRenewing", autoRenewing);
                jsonObjectPurchase.put("acknowledged", acknowledged);
                jsonObjectPurchase.put("quantity", quantity);
                jsonObjectPurchase.put("developerPayload", developerPayload);




                jsonPurchaseInfo = jsonObjectPurchase.toString();
                // The signature argument is an empty string, so getSignature() on the resulting
                // Purchase yields an empty string. The Purchase constructor parses the JSON and
                // may throw JSONException, which the catch below handles.
                purchase = new Purchase(jsonPurchaseInfo, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return purchase;

        }




    /**
     * Follows the same contract as the purchase list converter: null in gives null out, and failed
     * elements are left out, each one logging an error.
     */
    public static List<SkuDetails> convertProductInfoListToSkuDetailsList(@NonNull List<ProductInfo> productInfoList) {
        if (productInfoList == null) {
            PnLog.w(TAG, "convertProductInfoListToSkuDetailsList(productInfoList), productInfoList is null,return null!");
            return null;
        }
        List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
        for (ProductInfo productInfo : productInfoList) {
            SkuDetails skuDetails = crateSkuDetails(productInfo);
            if (skuDetails != null) {
                skuDetailsList.add(skuDetails);
            }else {
                PnLog.e(TAG, "生成skuDetails时发生错误。");
            }
        }
        return skuDetailsList;
    }



    /**
     * Maps one Huawei ProductInfo to a SkuDetails. Returns null for null input or when building
     * the JSON or parsing it into SkuDetails throws JSONException.
     */
    private static SkuDetails crateSkuDetails(@NonNull ProductInfo productInfo) {

        if (productInfo == null) {
            PnLog.w(TAG, "productInfo is null,return null!");
            return null;
        }
        PnLog.d(TAG, "crateSkuDetails() , 查询到的ProductId: " + productInfo.getProductId());

        productInfo.getStatus();
        String productid = productInfo.getProductId();
        // Huawei's numeric price type is kept as an int and written unchanged under the JSON
        // "type" key.
        int type = productInfo.getPriceType();
        String price = productInfo.getPrice();
        long micros_price = productInfo.getMicrosPrice();
        long original_price_micros = productInfo.getOriginalMicroPrice();
        String original_price = productInfo.getOriginalLocalPrice();
        String currency = productInfo.getCurrency();
        String productName = productInfo.getProductName();
        String productDesc = productInfo.getProductDesc();
        String subPeriod = productInfo.getSubPeriod();
        String subSpecialPrice = productInfo.getSubSpecialPrice();
        long subSpecialPriceMicros = productInfo.getSubSpecialPriceMicros();
        String subSpecialPeriod = productInfo.getSubSpecialPeriod();
        int subSpecialPeriodCycles = productInfo.getSubSpecialPeriodCycles();
        String subFreeTrialPeriod = productInfo.getSubFreeTrialPeriod();
        productInfo.getSubGroupId();
        productInfo.getSubGroupTitle();
        productInfo.getSubProductLevel();
        productInfo.getOfferUsedStatus();





        SkuDetails skuDetails = null;
            try {
                JSONObject jsonObjectSkuDetails = new JSONObject();
                // Keys use the Google SKU JSON field names so the SkuDetails getters can read
                // them. Micro amounts are copied without scaling, so a Huawei micro price of
                // 6990000 stays 6990000.
                jsonObjectSkuDetails.put("type", type);
                jsonObjectSkuDetails.put("productId", productid);
                jsonObjectSkuDetails.put("description", productDesc);
                jsonObjectSkuDetails.put("title", productName);
                jsonObjectSkuDetails.put("price_amount_micros", micros_price);
                jsonObjectSkuDetails.put("price", price);
                jsonObjectSkuDetails.put("original_price", original_price);
                jsonObjectSkuDetails.put("original_price_micros", original_price_micros);

                // The subscription-only fields are written for every product. For a
                // non-subscription product they hold whatever the Huawei getters returned.
                jsonObjectSkuDetails.put("freeTrialPeriod", subFreeTrialPeriod);

                jsonObjectSkuDetails.put("subscriptionPeriod", subPeriod);

                jsonObjectSkuDetails.put("introductoryPriceCycles", subSpecialPeriodCycles);
                jsonObjectSkuDetails.put("introductoryPricePeriod", subSpecialPeriod);
                jsonObjectSkuDetails.put("introductoryPriceAmountMicros", subSpecialPriceMicros);
                jsonObjectSkuDetails.put("introductoryPrice", subSpecialPrice);

                jsonObjectSkuDetails.put("price_currency_code", currency);

                String jsonSkuDetails = jsonObjectSkuDetails.toString();
                // The verbose log prints the complete JSON, which lets the mapped fields be
                // compared against the Huawei values.
                PnLog.v(TAG, "crateSkuDetails(), jsonSkuDetails: " + jsonSkuDetails);
                // The SkuDetails constructor parses this string. A JSONException from it is caught
                // below, and the method then returns null.
                skuDetails = new SkuDetails(jsonSkuDetails);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return skuDetails;
    }




}
