/*
 * Carries one purchase request: the product id, the order number and a payment callback. Which
 * constructor is used decides which listener is set, and the other listener stays null.
 */
package com.pn.sdk.bean;

import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.wechat.IWechatPaymentListener;

public class PnProduct {
    public String mProductID = "";  //商品id
    public String mOrderId = ""; //订单号
    public int mAmount;   //商品价格

    public IWechatPaymentListener mWeixinListener;      //微信支付回调
    public IAliPaymentListener mAliListener;            //支付宝支付回调

    public PnProduct(String productID, String orderId, int amount, IWechatPaymentListener wxlistener){
        mProductID = productID;
        mOrderId = orderId;
        mAmount = amount;
        mWeixinListener = wxlistener;
    }
    /**
     * Leaves mAmount at 0 and mWeixinListener null, so Alipay requests carry no price in this
     * object.
     */
    public PnProduct(String productID, String orderId, IAliPaymentListener aliListener){
        mProductID = productID;
        mOrderId = orderId;
        mAliListener = aliListener;
    }

}
