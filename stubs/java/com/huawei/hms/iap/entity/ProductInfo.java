// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

/** A product on sale. Only the fields of the constructor are known to this stand-in; the others answer null/0. */
public class ProductInfo {
    private final String productId, price, currency, productName;
    private final int priceType;
    private final long microsPrice;

    /** @param priceType IapClient.PriceType: 0 consumable, 1 non-consumable, 2 subscription */
    public ProductInfo(String productId, int priceType, String price, long microsPrice, String currency, String productName) {
        this.productId = productId;
        this.priceType = priceType;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
    }

    public String getProductId() { return productId; }
    public int getPriceType() { return priceType; }
    public String getPrice() { return price; }
    public long getMicrosPrice() { return microsPrice; }
    public String getCurrency() { return currency; }
    public String getProductName() { return productName; }
    public int getStatus() { return 0; }
    public long getOriginalMicroPrice() { return microsPrice; }
    public String getOriginalLocalPrice() { return price; }
    public String getProductDesc() { return null; }
    public String getSubPeriod() { return null; }
    public String getSubSpecialPrice() { return null; }
    public long getSubSpecialPriceMicros() { return 0; }
    public String getSubSpecialPeriod() { return null; }
    public int getSubSpecialPeriodCycles() { return 0; }
    public String getSubFreeTrialPeriod() { return null; }
    public String getSubGroupId() { return null; }
    public String getSubGroupTitle() { return null; }
    public int getSubProductLevel() { return 0; }
    public int getOfferUsedStatus() { return 0; }
}
