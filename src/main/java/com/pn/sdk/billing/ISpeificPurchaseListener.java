package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * 指定商品内购监听器
 */
public interface ISpeificPurchaseListener {
    //返回当前购买的产品信息
    void onPurchaseResponse(Purchase purchase);
}
