package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 商品内购列表监听器
 */
public interface IPurchaseResponseListener {
    //返回当前购买的产品信息列表
    void onPurchaseResponse(List<Purchase> purchases);
}
