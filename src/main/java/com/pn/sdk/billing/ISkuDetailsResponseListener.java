package com.pn.sdk.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * 商品列表监听器
 */
public interface ISkuDetailsResponseListener {
    //返回目前商店中的SKU详情列表
    void onSkuDetailsResponse(List<SkuDetails> skuDetails);
}
