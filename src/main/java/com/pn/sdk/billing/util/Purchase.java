/*
 * Extends the billing library's Purchase to also keep an item type given by the caller. Every
 * override only delegates to the base class, and toString labels the original JSON with that type.
 */
package com.pn.sdk.billing.util;

import org.json.JSONException;

public class Purchase extends com.android.billingclient.api.Purchase {
    String mItemType;

    /**
     * The base constructor parses jsonPurchaseInfo and may throw JSONException, in which case no
     * object is built.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
        mItemType = itemType;
    }

    public String getItemType() {
        return mItemType;
    }

    @Override
    public String getOrderId() {
        return super.getOrderId();
    }

    @Override
    public String getPackageName() {
        return super.getPackageName();
    }

    @Override
    public long getPurchaseTime() {
        return super.getPurchaseTime();
    }

    @Override
    public int getPurchaseState() {
        return super.getPurchaseState();
    }

    @Override
    public String getDeveloperPayload() {
        return super.getDeveloperPayload();
    }

    /**
     * Returns the same value as getPurchaseToken under a shorter name.
     */
    public String getToken() {
        return super.getPurchaseToken();
    }

    @Override
    public String getOriginalJson() {
        return super.getOriginalJson();
    }

    @Override
    public String getSignature() {
        return super.getSignature();
    }

    @Override
    public boolean isAutoRenewing() {
        return super.isAutoRenewing();
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + getOriginalJson();
    }
}
