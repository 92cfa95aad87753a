// Stand-in for the Google Play Billing library (com.android.billingclient, SkuDetails-era API): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList;

    public String getSkuType() { return skuType; }

    public List<String> getSkusList() { return skusList; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String skuType;
        private List<String> skusList;

        public Builder setType(String type) { skuType = type; return this; }

        public Builder setSkusList(List<String> skus) { skusList = skus == null ? null : new ArrayList<>(skus); return this; }

        public SkuDetailsParams build() {
            SkuDetailsParams p = new SkuDetailsParams();
            p.skuType = skuType;
            p.skusList = skusList;
            return p;
        }
    }
}
