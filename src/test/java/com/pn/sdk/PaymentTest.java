package com.pn.sdk;

import static com.pn.sdk.SdkBridgeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.system.BuildEx;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.wrappWebview.PnWebView;
import com.pn.sdk.wxapi.BaseWXPayEntryActivity;
import com.tds.tapdb.sdk.TapDB;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The payment jobs, played as the game calls PnSDK and as delivery.html / products.html call JsApi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkBridgeTest.Pages.class)
public class PaymentTest {

    /** Signed in, with the config a game ships for Google billing (facebook_appid) and analytics. */
    @Before
    public void reset() throws Exception {
        BillingClient.testReset();
        Iap.testReset();
        PayTask.testResult = null;
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        WXAPIFactory.wxAppInstalled = false;
        WXAPIFactory.sentRequests.clear();
        BuildEx.osBrand = "android";
        AppsFlyerLib.events.clear();
        TapDB.level = 0;
        Pages.loaded.clear();
        PnUtils.lastClick = 0;
        PnApplication.tempCache.put("privateSigned", "true");
        PnApplication.configJSONObject.put("facebook_appid", "1234567890").put("appflyer", "af-key").put("tapdb", "tapdb-app");
        DataHelper.initialThirdParty("");
    }

    /** The payment page as payWithProductID opens it. */
    static PnMainActivity deliveryPage(Activity game, String productid) {
        PnUtils.lastClick = 0;
        PnSDK.payWithProductID(game, productid, "s1", "nonce1", null);
        return open(shadowOf(game).getNextStartedActivity());
    }

    static Intent lastBroadcast(String action) {
        List<Intent> list = broadcasts(action);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    static void assertNotification(Intent n, String productid, String nonce, String orderid, String transactionid) {
        assertEquals(Arrays.asList(productid, nonce, orderid, transactionid), Arrays.asList(n.getStringExtra("productid"),
                n.getStringExtra("nonce"), n.getStringExtra("orderid"), n.getStringExtra("transactionid")));
    }

    /** The values the last AppsFlyer purchase event was given (DataHelper.paymentSuccess). */
    static Map<String, Object> purchaseEvent() {
        Map<String, Object> last = null;
        for (android.util.Pair<String, Map<String, Object>> e : AppsFlyerLib.events) if (e.first.equals("af_purchase")) last = e.second;
        return last;
    }

    static SkuDetails sku(String id, String type, long micros, String currency) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", id).put("type", type)
                .put("price_amount_micros", micros).put("price_currency_code", currency).toString());
    }

    static Purchase purchase(String id, String token, boolean acknowledged) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("productId", id).put("purchaseState", 0)
                .put("purchaseToken", token).put("acknowledged", acknowledged).toString(), "sig");
    }

    static boolean waitPageShown(PnMainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof PnWaitFragment && f.isAdded()) return true;
        return false;
    }

    @Test
    public void payWithoutSignInShowsNotLoginToastAndSendsFailedNotification() throws Exception {
        PnApplication.tempCache.remove("privateSigned");
        Activity game = game();

        PnSDK.payWithProductID(game, "gem1", "s1", "nonce1", null);
        idle();

        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("ERROR_NOT_LOGIN", new JSONObject(((PnWebView) Pages.last("toast.html")).getPageData()).getString("msg"));
        assertNotification(lastBroadcast(PnSDK.ACTION_PAYMENT), "", "", "", "");
    }

    @Test
    public void payOpensDeliveryPageWithOrderAndLevelOnceIn3Seconds() throws Exception {
        Activity game = game();
        Map<String, Object> params = new HashMap<>();
        params.put("level", 12);

        PnSDK.payWithProductID(game, "gem1", "s1", "nonce1", params);
        Intent started = shadowOf(game).getNextStartedActivity();
        PnSDK.payWithProductID(game, "gem1", "s1", "nonce1", params);

        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(12, TapDB.level);
        open(started);
        JSONObject data = new JSONObject(((PnWebView) Pages.last("delivery.html")).getPageData());
        assertEquals("{\"product\":\"gem1\",\"srvid\":\"s1\",\"nonce\":\"nonce1\",\"paytype\":\"google\",\"extra\":\"{\\\"level\\\":12}\"}", data.toString());

        BuildEx.osBrand = "harmony";
        deliveryPage(game, "gem1");
        assertEquals("huawei", new JSONObject(((PnWebView) Pages.last("delivery.html")).getPageData()).getString("paytype"));
    }

    @Test
    public void getProductAnswersKnownInAppProduct() throws Exception {
        BillingClient.testProducts.add(sku("gem1", "inapp", 990000, "USD"));
        deliveryPage(game(), "gem1");

        JSONObject product = call(Pages.last("delivery.html"), "getProduct", "productid", "gem1").getJSONObject("result");

        assertEquals("{\"currency\":\"USD\",\"productid\":\"gem1\"}", product.toString());
    }

    @Test
    public void googlePayAnswersThePurchaseAndFinishTransactionAcknowledgesConsumesAndReportsIt() throws Exception {
        BillingClient.testProducts.add(sku("gem1", "inapp", 990000, "USD"));
        BillingClient.testFlowResponse = BillingClient.BillingResponseCode.OK;
        PnMainActivity activity = deliveryPage(game(), "gem1");
        WebView w = Pages.last("delivery.html");
        call(w, "wait", "msg", "Please wait", "seconds", 60);
        assertTrue(waitPageShown(activity));

        JSONObject t = call(w, "pay", "productid", "gem1", "data", "{\"provider\":\"google\"}").getJSONObject("result");

        Purchase bought = BillingClient.testInappPurchases.get(0);
        assertEquals("gem1", t.getString("productid"));
        assertEquals(bought.getOrderId(), t.getString("transactionid"));
        assertEquals(bought.getPurchaseToken(), t.getString("purchasetoken"));
        assertEquals(bought.getOriginalJson(), new JSONObject(t.getString("receipt")).getString("INAPP_PURCHASE_DATA"));
        assertFalse(waitPageShown(activity));
        assertFalse(activity.isFinishing());

        call(w, "finishTransaction", "productid", "gem1", "purchasetoken", bought.getPurchaseToken(), "transactionid", bought.getOrderId(),
                "price", "0.99", "currency", "USD");
        assertEquals(Collections.singletonList(bought.getPurchaseToken()), BillingClient.acknowledgedTokens);
        assertEquals(Collections.singletonList(bought.getPurchaseToken()), BillingClient.consumedTokens);
        assertTrue(BillingClient.testInappPurchases.isEmpty());
        assertEquals(0.99f, (Float) purchaseEvent().get("af_revenue"), 0f);
        assertEquals("USD", purchaseEvent().get("af_currency"));
    }

    @Test
    public void finishTransactionWithoutAPriceStillConsumesThePurchase() throws Exception {
        BillingClient.testProducts.add(sku("gem1", "inapp", 990000, "USD"));
        BillingClient.testFlowResponse = BillingClient.BillingResponseCode.OK;
        deliveryPage(game(), "gem1");
        WebView w = Pages.last("delivery.html");
        call(w, "pay", "productid", "gem1", "data", "{\"provider\":\"google\"}");
        Purchase bought = BillingClient.testInappPurchases.get(0);

        call(w, "finishTransaction", "productid", "gem1", "purchasetoken", bought.getPurchaseToken(), "transactionid", bought.getOrderId(), "currency", "USD");
        assertEquals(Collections.singletonList(bought.getPurchaseToken()), BillingClient.consumedTokens);
    }

    @Test
    public void googlePayCancelledAnswersNoResult() throws Exception {
        BillingClient.testProducts.add(sku("gem1", "inapp", 990000, "USD"));
        deliveryPage(game(), "gem1");

        JSONObject answer = call(Pages.last("delivery.html"), "pay", "productid", "gem1", "data", "{\"provider\":\"google\"}");

        assertFalse(answer.has("result"));
        assertTrue(BillingClient.testInappPurchases.isEmpty());
    }

    @Test
    public void notifyPaymentSendsTheGameItsOrder() throws Exception {
        deliveryPage(game(), "gem1");

        call(Pages.last("delivery.html"), "notify", "notice", "PnSDKPaymentNotification", "data",
                "{\"productid\":\"gem1\",\"nonce\":\"nonce1\",\"orderid\":\"o1\",\"transactionid\":\"GPA.1\"}");

        assertNotification(lastBroadcast(PnSDK.ACTION_PAYMENT), "gem1", "nonce1", "o1", "GPA.1");
    }

    @Test
    public void getPendingTransactionAnswersTheUnfinishedPurchase() throws Exception {
        BillingClient.testInappPurchases.add(purchase("gem1", "tok1", false));
        deliveryPage(game(), "gem1");

        JSONObject t = call(Pages.last("delivery.html"), "getPendingTransaction").getJSONObject("result");

        assertEquals("gem1", t.getString("productid"));
        assertEquals("GPA.tok1", t.getString("transactionid"));
        assertEquals("tok1", t.getString("purchasetoken"));
        assertEquals("sig", new JSONObject(t.getString("receipt")).getString("INAPP_DATA_SIGNATURE"));
    }

    @Test
    public void alipayPaysTheOrderInSandboxAndNotifiesTheGame() throws Exception {
        PayTask.testResult = Collections.singletonMap("resultStatus", "9000");
        String order = "app_id=2021&biz_content=" + URLEncoder.encode("{\"total_amount\":\"6.00\",\"subject\":\"gem1\"}", "UTF-8") + "&sign=x";
        PnMainActivity activity = deliveryPage(game(), "gem1");

        call(Pages.last("delivery.html"), "pay", "productid", "gem1", "data", new JSONObject().put("provider", "alipay")
                .put("orderid", "o1").put("info", order).put("mode", "sandbox").toString());
        waitFor(() -> lastBroadcast(PnSDK.ACTION_PAYMENT) != null);

        assertTrue(activity.isFinishing());
        assertTrue(EnvUtils.isSandBox());
        assertEquals(order, PayTask.lastOrderInfo);
        assertEquals(6f, (Float) purchaseEvent().get("af_revenue"), 0f);
        assertNotification(lastBroadcast(PnSDK.ACTION_PAYMENT), "gem1", "", "o1", "o1");
    }

    @Test
    public void weixinPayGoesToWechatAndItsAnswerNotifiesTheGame() throws Exception {
        WXAPIFactory.wxAppInstalled = true;
        WechatHelper.regToWx(PnApplication.mPnApplication); // as the SDK's start does when wx_appid is set
        deliveryPage(game(), "gem1");
        String info = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";

        call(Pages.last("delivery.html"), "pay", "productid", "gem1", "data", new JSONObject().put("provider", "weixin")
                .put("orderid", "o1").put("price", 6).put("info", info).toString());
        PayReq req = (PayReq) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals("pp1", req.prepayId);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.extData = req.extData;
        Robolectric.buildActivity(BaseWXPayEntryActivity.class, WXAPIFactory.toIntent(resp)).setup();

        assertNotification(lastBroadcast(PnSDK.ACTION_PAYMENT), "gem1", "", "o1", "o1");
        assertEquals(6f, (Float) purchaseEvent().get("af_revenue"), 0f);
    }

    @Test
    public void harmonyOsPageBuysFinishesAndRecoversThroughHuaweiIap() throws Exception {
        BuildEx.osBrand = "harmony";
        Iap.testProducts.add(new ProductInfo("gem1", 0, "$0.99", 990000, "USD", "Gem"));
        Iap.testPayReturnCode = 0;
        deliveryPage(game(), "gem1");
        WebView w = Pages.last("delivery.html");

        assertFalse(call(w, "getPendingTransaction").has("result"));
        assertEquals("USD", call(w, "getProduct", "productid", "gem1").getJSONObject("result").getString("currency"));
        JSONObject t = call(w, "pay", "productid", "gem1", "data", "{\"provider\":\"huawei\"}").getJSONObject("result");
        String token = t.getString("purchasetoken");
        assertEquals("gem1", t.getString("productid"));
        assertEquals(Iap.testPurchases.get(0), new JSONObject(t.getString("receipt")).getString("INAPP_PURCHASE_DATA"));
        assertEquals(token, call(w, "getPendingTransaction").getJSONObject("result").getString("purchasetoken"));
        call(w, "finishTransaction", "productid", "gem1", "purchasetoken", token, "transactionid", t.getString("transactionid"),
                "price", "0.99", "currency", "USD");

        assertEquals(Collections.singletonList(token), Iap.consumedTokens);
        assertTrue(Iap.testPurchases.isEmpty());
    }

    @Test
    public void queryWithProductsGivesInAppAndSubscriptionProducts() throws Exception {
        BillingClient.testProducts.add(sku("gem1", "inapp", 990000, "USD"));
        BillingClient.testProducts.add(sku("vip", "subs", 4990000, "USD"));
        List<String> got = new ArrayList<>();

        PnSDK.queryWithProducts(game(), Arrays.asList("gem1", "vip"), l -> { for (SkuDetails s : l) got.add(s.getSku()); });

        assertEquals(Arrays.asList("gem1", "vip"), got);
    }

    @Test
    public void queryWithProductsAsksTheProductsPageWhenBillingKnowsNone() throws Exception {
        List<SkuDetails> got = new ArrayList<>();
        PnSDK.queryWithProducts(game(), Collections.singletonList("gem1"), got::addAll);
        idle();
        WebView w = Pages.last("products.html");
        assertEquals("{\"productIdentifiers\":[\"gem1\"]}", ((PnWebView) w).getPageData());

        call(w, "products", "products", "[{\"productid\":\"gem1\",\"amount\":\"0.99\"}]", "locale", "en_US");

        assertEquals(1, got.size());
        assertEquals("gem1", got.get(0).getSku());
        assertEquals(990000, got.get(0).getPriceAmountMicros());
        assertEquals("USD", got.get(0).getPriceCurrencyCode());
    }

    @Test
    public void theProductsPageAnswersAlsoForALocaleWithoutCountry() throws Exception {
        List<List<SkuDetails>> answers = new ArrayList<>();
        PnSDK.queryWithProducts(game(), Collections.singletonList("gem1"), answers::add);
        idle();

        call(Pages.last("products.html"), "products", "products", "[{\"productid\":\"gem1\",\"amount\":\"0.99\"}]", "locale", "en");
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).isEmpty());
    }

    @Test
    public void querySubscriptionsGiveTheAcknowledgedOnesOrNull() throws Exception {
        BillingClient.testSubsPurchases.add(purchase("vip", "t1", true));
        BillingClient.testSubsPurchases.add(purchase("new", "t2", false));
        Activity game = game();
        List<Object> got = new ArrayList<>();

        PnSDK.querySubscription(game, "vip", got::add);
        PnSDK.querySubscription(game, "new", got::add);
        PnSDK.querySubscriptions(game, got::add);
        BillingClient.testSubsPurchases.clear();
        PnSDK.querySubscriptions(game, got::add);

        assertEquals("t1", ((Purchase) got.get(0)).getPurchaseToken());
        assertNull(got.get(1));
        assertEquals("t1", ((Purchase) ((List<?>) got.get(2)).get(0)).getPurchaseToken());
        assertEquals(1, ((List<?>) got.get(2)).size());
        assertNull(got.get(3));
    }

    @Test
    public void queryPendingTransactionSendsTheRememberedAndTheAcknowledgedProducts() throws Exception {
        PnSP.put("privateProductIdFlag", "gem0");
        BillingClient.testInappPurchases.add(purchase("gem1", "t1", true));

        PnSDK.queryPendingTransaction(game());

        List<Intent> sent = broadcasts(PnSDK.ACTION_REQUEST_PAYMENT);
        assertEquals(2, sent.size());
        assertEquals("gem0", sent.get(0).getStringExtra("productid"));
        assertEquals("gem1", sent.get(1).getStringExtra("productid"));
        assertTrue(sent.get(1).getBooleanExtra("exchange", false));
        assertEquals("", PnSP.get("privateProductIdFlag", ""));
    }

    @Test
    public void purchaseIntentDeeplinkSendsRequestPayment() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk://open?action=purchaseIntent&productIdentifier=gem1"));

        PnMainActivity activity = Robolectric.buildActivity(PnMainActivity.class, link).setup().get();

        assertEquals("gem1", lastBroadcast(PnSDK.ACTION_REQUEST_PAYMENT).getStringExtra("productid"));
        assertTrue(activity.isFinishing());
    }
}
