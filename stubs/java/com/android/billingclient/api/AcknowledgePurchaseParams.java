// Stand-in for the Google Play Billing library (com.android.billingclient, SkuDetails-era API): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; return this; }

        public AcknowledgePurchaseParams build() {
            if (purchaseToken == null) throw new IllegalArgumentException("Purchase token must be set");
            AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();
            p.purchaseToken = purchaseToken;
            return p;
        }
    }
}
