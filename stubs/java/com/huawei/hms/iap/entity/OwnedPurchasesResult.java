// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList, inAppSignature;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() { return inAppPurchaseDataList; }

    public List<String> getInAppSignature() { return inAppSignature; }
}
