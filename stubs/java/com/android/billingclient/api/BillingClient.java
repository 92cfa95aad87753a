// Stand-in for the Google Play Billing library (com.android.billingclient, SkuDetails-era API): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public abstract class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3, FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1,
                SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ERROR = 6,
                ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp", SUBS = "subs";
    }

    // ---- test API: the "Play store" of this stand-in; empty means nothing to sell and nothing owned ----
    /** Products and subscriptions on sale (matched by getSku() and getType()). */
    public static final List<SkuDetails> testProducts = new ArrayList<>();
    /** Owned purchases, by type: queryPurchasesAsync answers these; a bought item is added, a consumed one removed. */
    public static final List<Purchase> testInappPurchases = new ArrayList<>(), testSubsPurchases = new ArrayList<>();
    /** Outcome of the next launchBillingFlow: OK buys the item (a new Purchase is made and owned); anything else buys nothing. */
    public static int testFlowResponse = BillingResponseCode.USER_CANCELED;
    /** Purchase tokens asked to be acknowledged / consumed while connected. */
    public static final List<String> acknowledgedTokens = new ArrayList<>(), consumedTokens = new ArrayList<>();

    public static void testReset() {
        testProducts.clear(); testInappPurchases.clear(); testSubsPurchases.clear();
        acknowledgedTokens.clear(); consumedTokens.clear();
        testFlowResponse = BillingResponseCode.USER_CANCELED;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private int state; // 0 disconnected, 1 connected, 2 closed

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pending;

        private Builder(Context context) { this.context = context; }

        public Builder enablePendingPurchases() { pending = true; return this; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pending) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(context, listener) { };
        }
    }

    private static BillingResult result(int code, String msg) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build();
    }

    private static final BillingResult DISCONNECTED = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    private static final BillingResult OK = result(BillingResponseCode.OK, "");

    public boolean isReady() { return state == 1; }

    public void startConnection(BillingClientStateListener l) {
        if (state == 2) { l.onBillingSetupFinished(DISCONNECTED); return; }
        state = 1;
        l.onBillingSetupFinished(OK);
    }

    public void endConnection() { state = 2; }

    private static List<Purchase> owned(String type) {
        return SkuType.SUBS.equals(type) ? testSubsPurchases : testInappPurchases;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        if (!isReady()) { l.onSkuDetailsResponse(DISCONNECTED, found); return; }
        if (params.getSkuType() == null || params.getSkuType().isEmpty()) {
            l.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty."), found); return;
        }
        if (params.getSkusList() == null || params.getSkusList().isEmpty()) {
            l.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, "SKU list can't be empty."), found); return;
        }
        for (SkuDetails d : testProducts)
            if (params.getSkuType().equals(d.getType()) && params.getSkusList().contains(d.getSku())) found.add(d);
        l.onSkuDetailsResponse(OK, found);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(isReady() ? OK : DISCONNECTED, isReady() ? new ArrayList<>(owned(skuType)) : new ArrayList<>());
    }

    /** The "billing page": answers testFlowResponse through the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) { listener.onPurchasesUpdated(DISCONNECTED, new ArrayList<>()); return DISCONNECTED; }
        SkuDetails sku = params.getSkuDetails();
        if (sku == null) {
            BillingResult r = result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be provided.");
            listener.onPurchasesUpdated(r, new ArrayList<>());
            return r;
        }
        List<Purchase> bought = new ArrayList<>();
        if (testFlowResponse == BillingResponseCode.OK) {
            try {
                JSONObject j = new JSONObject().put("orderId", "GPA.test-" + UUID.randomUUID())
                        .put("packageName", context.getPackageName()).put("productId", sku.getSku())
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1)
                        .put("autoRenewing", SkuType.SUBS.equals(sku.getType())).put("acknowledged", false);
                Purchase p = new Purchase(j.toString(), "");
                owned(sku.getType()).add(p);
                bought.add(p);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        listener.onPurchasesUpdated(result(testFlowResponse, ""), bought);
        return OK;
    }

    private static Purchase find(String token) {
        for (Purchase p : testInappPurchases) if (p.getPurchaseToken().equals(token)) return p;
        for (Purchase p : testSubsPurchases) if (p.getPurchaseToken().equals(token)) return p;
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        if (!isReady()) { l.onAcknowledgePurchaseResponse(DISCONNECTED); return; }
        String token = params.getPurchaseToken();
        acknowledgedTokens.add(token);
        Purchase p = find(token);
        if (p == null) { l.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "")); return; }
        try {
            List<Purchase> list = testInappPurchases.contains(p) ? testInappPurchases : testSubsPurchases;
            list.set(list.indexOf(p), new Purchase(new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString(), p.getSignature()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        l.onAcknowledgePurchaseResponse(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        if (!isReady()) { l.onConsumeResponse(DISCONNECTED, token); return; }
        consumedTokens.add(token);
        for (Iterator<Purchase> it = testInappPurchases.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(token)) { it.remove(); l.onConsumeResponse(OK, token); return; }
        }
        l.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, ""), token);
    }
}
