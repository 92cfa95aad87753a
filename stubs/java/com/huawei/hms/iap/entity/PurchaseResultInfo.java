// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData, inAppDataSignature;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String inAppDataSignature) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() { return returnCode; }

    public String getInAppPurchaseData() { return inAppPurchaseData; }

    public String getInAppDataSignature() { return inAppDataSignature; }
}
