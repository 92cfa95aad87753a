// Stand-in for the Google Play Billing library (com.android.billingclient, SkuDetails-era API): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.android.billingclient.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Product details read from the Play JSON (keys productId, type, price_amount_micros, price_currency_code ...). */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
        if (TextUtils.isEmpty(getSku())) throw new IllegalArgumentException("SKU cannot be empty.");
        if (TextUtils.isEmpty(getType())) throw new IllegalArgumentException("SkuType cannot be empty.");
    }

    public String getSku() { return json.optString("productId"); }

    public String getType() { return json.optString("type"); }

    public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }

    @Override
    public String toString() { return "SkuDetails: " + originalJson; }
}
