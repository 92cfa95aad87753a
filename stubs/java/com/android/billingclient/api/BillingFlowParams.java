// Stand-in for the Google Play Billing library (com.android.billingclient, SkuDetails-era API): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    public SkuDetails getSkuDetails() { return skuDetails; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) { p.skuDetails = skuDetails; return this; }

        public BillingFlowParams build() { return p; }
    }
}
