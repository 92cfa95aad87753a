// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Purchase data read from Huawei's INAPP_PURCHASE_DATA JSON (keys as in the real SDK: productId, orderId, purchaseToken, purchaseState, consumptionState, kind, subIsvalid ...). */
public class InAppPurchaseData {
    private final JSONObject j;

    public InAppPurchaseData(String json) throws JSONException {
        j = new JSONObject(json);
    }

    private String s(String k) { return j.optString(k, null); }
    private int i(String k) { return j.optInt(k); }
    private long l(String k) { return j.optLong(k); }

    public String getApplicationId() { return s("applicationId"); }
    public String getOrderID() { return s("orderId"); }
    public String getPackageName() { return s("packageName"); }
    public String getProductId() { return s("productId"); }
    public String getProductName() { return s("productName"); }
    public String getPurchaseToken() { return s("purchaseToken"); }
    public String getDeveloperPayload() { return s("developerPayload"); }
    public String getDeveloperChallenge() { return s("developerChallenge"); }
    public String getCurrency() { return s("currency"); }
    public String getCountry() { return s("country"); }
    public String getPayOrderId() { return s("payOrderId"); }
    public String getPayType() { return s("payType"); }
    public String getLastOrderId() { return s("lastOrderId"); }
    public String getProductGroup() { return s("productGroup"); }
    public String getSubscriptionId() { return s("subscriptionId"); }
    public String getOriSubscriptionId() { return s("oriSubscriptionId"); }
    public String getRenewPrice() { return s("renewPrice"); }
    /** 0 purchased, 1 cancelled, 2 refunded, 3 pending; absent = Integer.MIN_VALUE (initialized). */
    public int getPurchaseState() { return j.optInt("purchaseState", Integer.MIN_VALUE); }
    /** 0 not consumed, 1 consumed. */
    public int getConsumptionState() { return i("consumptionState"); }
    /** 0 consumable, 1 non-consumable, 2 subscription. */
    public int getKind() { return i("kind"); }
    public int getQuantity() { return j.optInt("quantity", 1); }
    public int getAccountFlag() { return i("accountFlag"); }
    public int getPurchaseType() { return i("purchaseType"); }
    public int getRenewStatus() { return i("renewStatus"); }
    public int getRetryFlag() { return i("retryFlag"); }
    public int getTrialFlag() { return i("trialFlag"); }
    public int getCancelReason() { return i("cancelReason"); }
    public int getCancelWay() { return i("cancelWay"); }
    public int getDaysLasted() { return i("daysLasted"); }
    public int getDeferFlag() { return i("deferFlag"); }
    public int getExpirationIntent() { return i("expirationIntent"); }
    public int getIntroductoryFlag() { return i("introductoryFlag"); }
    public int getNotifyClosed() { return i("notifyClosed"); }
    public int getNumOfDiscount() { return i("numOfDiscount"); }
    public int getNumOfPeriods() { return i("numOfPeriods"); }
    public int getPriceConsentStatus() { return i("priceConsentStatus"); }
    public int getCancelledSubKeepDays() { return i("cancelledSubKeepDays"); }
    public long getPrice() { return l("price"); }
    public long getPurchaseTime() { return l("purchaseTime"); }
    public long getOriPurchaseTime() { return l("oriPurchaseTime"); }
    public long getResumeTime() { return l("resumeTime"); }
    public long getCancellationTime() { return l("cancellationTime"); }
    public long getCancelTime() { return l("cancelTime"); }
    public long getGraceExpirationTime() { return l("graceExpirationTime"); }
    public long getExpirationDate() { return l("expirationDate"); }
    public boolean isSubValid() { return j.optBoolean("subIsvalid"); }
    public boolean isAutoRenewing() { return j.optBoolean("autoRenewing"); }
}
