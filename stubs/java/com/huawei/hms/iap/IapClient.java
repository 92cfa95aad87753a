// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;

public interface IapClient {
    interface PriceType {
        int IN_APP_CONSUMABLE = 0, IN_APP_NONCONSUMABLE = 1, IN_APP_SUBSCRIPTION = 2;
    }

    Task<IsEnvReadyResult> isEnvReady();

    Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req);

    Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req);

    Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req);

    PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data);

    Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req);

    Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req);

    Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req);
}
