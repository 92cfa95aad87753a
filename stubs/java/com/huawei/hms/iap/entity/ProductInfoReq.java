// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoReq {
    private int priceType;
    private List<String> productIds;

    public int getPriceType() { return priceType; }

    public void setPriceType(int priceType) { this.priceType = priceType; }

    public List<String> getProductIds() { return productIds; }

    public void setProductIds(List<String> productIds) { this.productIds = productIds; }
}
