// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Iap {
    // ---- test API: the Huawei "store" of this stand-in; empty means nothing to sell and nothing owned ----
    /** Products on sale (matched by product id and price type). */
    public static final List<ProductInfo> testProducts = new ArrayList<>();
    /** Owned purchases as INAPP_PURCHASE_DATA JSON ("kind" = price type); a paid item is added, a consumed one removed. */
    public static final List<String> testPurchases = new ArrayList<>();
    /** What the cashier answers: 0 pays (a purchase is made and owned), 60000 = user cancelled (default), other = failure code. */
    public static int testPayReturnCode = 60000;
    /** Purchase tokens asked to be consumed. */
    public static final List<String> consumedTokens = new ArrayList<>();

    public static void testReset() {
        testProducts.clear(); testPurchases.clear(); consumedTokens.clear();
        testPayReturnCode = 60000;
    }

    public static IapClient getIapClient(Activity activity) { return new Client(activity); }

    public static IapClient getIapClient(Context context) { return new Client(context); }

    private static <T> Task<T> fail(int code, String msg) {
        return Tasks.fromException(new IapApiException(new Status(code, msg)));
    }

    private static InAppPurchaseData parse(String json) {
        try {
            return new InAppPurchaseData(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad purchase data: " + json, e);
        }
    }

    private static final class Client implements IapClient {
        private final Context context;

        Client(Context context) { this.context = context; }

        @Override
        public Task<IsEnvReadyResult> isEnvReady() { return Tasks.fromResult(new IsEnvReadyResult(null)); }

        @Override
        public Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req) {
            return Tasks.fromResult(new IsSandboxActivatedResult());
        }

        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            List<ProductInfo> found = new ArrayList<>();
            for (ProductInfo p : testProducts)
                if (p.getPriceType() == req.getPriceType() && req.getProductIds() != null && req.getProductIds().contains(p.getProductId())) found.add(p);
            return Tasks.fromResult(new ProductInfoResult(found));
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            ProductInfo product = null;
            for (ProductInfo p : testProducts)
                if (p.getProductId().equals(req.getProductId()) && p.getPriceType() == req.getPriceType()) product = p;
            if (product == null) return fail(60003, "product invalid");
            for (String json : testPurchases) {
                InAppPurchaseData d = parse(json);
                if (req.getProductId().equals(d.getProductId()) && d.getPurchaseState() == 0
                        && (d.getKind() != 0 || d.getConsumptionState() == 0)) return fail(60051, "product owned");
            }
            Intent result = new Intent().putExtra("returnCode", testPayReturnCode);
            if (testPayReturnCode == 0) {
                try {
                    boolean sub = req.getPriceType() == PriceType.IN_APP_SUBSCRIPTION;
                    String data = new JSONObject().put("orderId", "test-" + UUID.randomUUID())
                            .put("packageName", context.getPackageName()).put("productId", product.getProductId())
                            .put("productName", product.getProductName()).put("kind", req.getPriceType())
                            .put("price", product.getMicrosPrice() / 10000).put("currency", product.getCurrency())
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("consumptionState", 0)
                            .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1)
                            .put("subIsvalid", sub).put("autoRenewing", sub).toString();
                    testPurchases.add(data);
                    result.putExtra("inAppPurchaseData", data).putExtra("inAppPurchaseDataSignature", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return Tasks.fromResult(new PurchaseIntentResult(new Status(0, "success", result)));
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            if (data == null) return new PurchaseResultInfo(-1, null, null);
            return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData"),
                    data.getStringExtra("inAppPurchaseDataSignature"));
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            consumedTokens.add(req.getPurchaseToken());
            for (String json : testPurchases) {
                InAppPurchaseData d = parse(json);
                if (d.getKind() == 0 && req.getPurchaseToken().equals(d.getPurchaseToken())) {
                    testPurchases.remove(json);
                    return Tasks.fromResult(new ConsumeOwnedPurchaseResult(json));
                }
            }
            return fail(60052, "product not owned");
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            List<String> data = new ArrayList<>(), signatures = new ArrayList<>();
            for (String json : testPurchases) {
                if (parse(json).getKind() == req.getPriceType()) { data.add(json); signatures.add(""); }
            }
            return Tasks.fromResult(new OwnedPurchasesResult(data, signatures));
        }

        /** There is no Huawei subscription page here. */
        @Override
        public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
            return fail(-1, "no IAP page available");
        }
    }
}
