package com.pn.sdk;

import static com.pn.sdk.PaymentTest.assertNotification;
import static com.pn.sdk.PaymentTest.deliveryPage;
import static com.pn.sdk.PaymentTest.lastBroadcast;
import static com.pn.sdk.PaymentTest.purchase;
import static com.pn.sdk.PaymentTest.sku;
import static com.pn.sdk.SdkBridgeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.huawei.HuaweiToGoogleHelper;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the payment jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkBridgeTest.Pages.class)
public class BillingRulesTest {

    @Before
    public void reset() throws Exception {
        new PaymentTest().reset();
    }

    static BillingResult code(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void billingAnswerCodesGiveThePurchaseOrAFailedState() throws Exception {
        List<Object> seen = new ArrayList<>();
        BillingManager billing = new BillingManager(game(), new IBillingUpdatesListener() {
            public void onBillingClientSetupFinished(boolean success) { }
            public void onPurchaseUpdate(Purchase p, boolean purchasing) { seen.add(p == null ? "none" : p.getPurchaseToken()); }
            public void onBillingStates(int state) { seen.add(state); }
            public void onConsumeFinished(String token, int result) { }
            public void launchBillingFlow() { }
        });
        Purchase pending = new Purchase(new JSONObject(purchase("gem2", "t2", false).getOriginalJson()).put("purchaseState", 4).toString(), "");

        billing.onPurchasesUpdated(code(0), Collections.singletonList(purchase("gem1", "t1", false)));
        billing.onPurchasesUpdated(code(7), Collections.singletonList(purchase("gem1", "t1", true)));
        billing.onPurchasesUpdated(code(0), null);
        billing.onPurchasesUpdated(code(0), Collections.singletonList(pending));
        for (int failure : new int[]{1, -1, 6, 5, -3, 3}) billing.onPurchasesUpdated(code(failure), null);

        assertEquals(Arrays.asList("t1", "t1", "none", 1, -1, 6, 5, -3, 3), seen);
    }

    @Test
    public void getProductFallsBackToSubscriptionsElseAnswersNoResult() throws Exception {
        BillingClient.testProducts.add(sku("vip", "subs", 4990000, "EUR"));
        deliveryPage(game(), "vip");
        WebView w = Pages.last("delivery.html");

        assertEquals("EUR", call(w, "getProduct", "productid", "vip").getJSONObject("result").getString("currency"));
        assertFalse(call(w, "getProduct", "productid", "gem9").has("result"));
    }

    @Test
    public void getProductAnswersDisconnectedAndDeveloperErrors() throws Exception {
        PnMainActivity activity = deliveryPage(game(), "gem1");
        WebView w = Pages.last("delivery.html");
        List<String> errors = new ArrayList<>();

        for (int answer : new int[]{-1, 5}) {
            setField(JsApi.class, bridge(w), "mBillingManager", new BillingManager(activity, null) { // Play answers the query with this code
                @Override
                public void queryProductDetailsAsync(String type, List<String> ids, SkuDetailsResponseListener l) {
                    l.onSkuDetailsResponse(code(answer), new ArrayList<>());
                }
            });
            JSONObject a = call(w, "getProduct", "productid", "gem1");
            assertFalse(a.has("result"));
            errors.add(a.getString("error"));
        }

        assertEquals(Arrays.asList("12", "10"), errors);
    }

    @Test
    public void getPendingTransactionWithoutPurchaseAnswersNoResult() throws Exception {
        deliveryPage(game(), "gem1");

        assertFalse(call(Pages.last("delivery.html"), "getPendingTransaction").has("result"));
    }

    @Test
    public void alipayNotPaidSendsFailedNotification() throws Exception {
        deliveryPage(game(), "gem1");

        call(Pages.last("delivery.html"), "pay", "productid", "gem1", "data", "{\"provider\":\"alipay\",\"orderid\":\"o1\",\"info\":\"app_id=1\"}");
        waitFor(() -> lastBroadcast(PnSDK.ACTION_PAYMENT) != null);

        assertEquals("app_id=1", PayTask.lastOrderInfo);
        assertNotification(lastBroadcast(PnSDK.ACTION_PAYMENT), "gem1", "", "o1", "");
        assertTrue(AppsFlyerLib.events.isEmpty());
    }

    @Test
    public void weixinMissingAnswersRequestNative() throws Exception {
        PnMainActivity activity = deliveryPage(game(), "gem1");

        JSONObject a = call(Pages.last("delivery.html"), "pay", "productid", "gem1", "data", "{\"provider\":\"weixin\",\"info\":\"{}\"}");

        assertEquals("REQUEST_NATIVE", a.getString("error"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notifyPaymentWithoutDataSendsFailedNotification() throws Exception {
        deliveryPage(game(), "gem1");
        PnUtils.lastClick = System.currentTimeMillis() / 1000;

        call(Pages.last("delivery.html"), "notify", "notice", "PnSDKPaymentNotification");

        assertNotification(lastBroadcast(PnSDK.ACTION_PAYMENT), "", "", "", "");
        assertEquals(0, PnUtils.lastClick);
    }

    @Test
    public void huaweiPurchaseAndProductConvertToGoogleOnes() throws Exception {
        Purchase p = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(new InAppPurchaseData("{\"orderId\":\"o1\","
                + "\"productId\":\"vip\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"subIsvalid\":true,\"autoRenewing\":true}"));
        SkuDetails s = HuaweiToGoogleHelper.convertProductInfoListToSkuDetailsList(
                Collections.singletonList(new ProductInfo("gem1", 0, "$0.99", 990000, "USD", "Gem"))).get(0);

        assertEquals(Arrays.asList("o1", "vip", "t1"), Arrays.asList(p.getOrderId(), p.getSkus().get(0), p.getPurchaseToken()));
        assertTrue(p.isAcknowledged());
        assertTrue(p.isAutoRenewing());
        assertEquals(Purchase.PurchaseState.PURCHASED, p.getPurchaseState());
        assertEquals(Arrays.asList("gem1", 990000L, "USD"), Arrays.asList(s.getSku(), s.getPriceAmountMicros(), s.getPriceCurrencyCode()));
        assertNull(HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(null));
    }

    @Test
    public void formatPriceShowsSymbolAndTwoDecimalsOrNoneForWholeAmounts() throws Exception {
        assertEquals("$1.99", PnSDK.formatPrice(sku("a", "inapp", 1990000, "USD")));
        assertEquals("$1.50", PnSDK.formatPrice(sku("a", "inapp", 1500000, "USD")));
        assertEquals("$5", PnSDK.formatPrice(sku("a", "inapp", 5000000, "USD")));
        assertEquals("", PnSDK.formatPrice(null));
    }
}
