// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String productId;
    private int priceType;

    public String getProductId() { return productId; }

    public void setProductId(String productId) { this.productId = productId; }

    public int getPriceType() { return priceType; }

    public void setPriceType(int priceType) { this.priceType = priceType; }
}
