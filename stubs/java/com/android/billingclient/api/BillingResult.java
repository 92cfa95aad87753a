// Stand-in for the Google Play Billing library (com.android.billingclient, SkuDetails-era API): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingResult r = new BillingResult();

        public Builder setResponseCode(int code) { r.responseCode = code; return this; }

        public Builder setDebugMessage(String msg) { r.debugMessage = msg; return this; }

        public BillingResult build() { return r; }
    }
}
