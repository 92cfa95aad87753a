// Stand-in for the Google Play Billing library (com.android.billingclient, SkuDetails-era API): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
