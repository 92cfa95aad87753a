// Stand-in for the Google Play Billing library (com.android.billingclient, SkuDetails-era API): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A purchase read from the Play purchase JSON, with the real library's mapping. */
public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }

    private final String originalJson, signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        this.signature = signature;
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public String getOrderId() { return json.optString("orderId"); }

    public String getPackageName() { return json.optString("packageName"); }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    public long getPurchaseTime() { return json.optLong("purchaseTime"); }

    /** Play's JSON says 0 for purchased and 4 for pending. */
    public int getPurchaseState() { return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED; }

    public String getPurchaseToken() { return json.optString("token", json.optString("purchaseToken")); }

    public String getDeveloperPayload() { return json.optString("developerPayload"); }

    public boolean isAcknowledged() { return json.optBoolean("acknowledged", true); }

    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }

    @Override
    public String toString() { return "Purchase. Json: " + originalJson; }
}
