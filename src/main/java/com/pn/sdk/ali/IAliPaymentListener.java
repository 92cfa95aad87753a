package com.pn.sdk.ali;

/**
 * 阿里支付的支付监听
 */
public interface IAliPaymentListener {
    /**
     * 收到阿里支付成功消息，交易完成。
     */
    public void onPaymentSuccess();

    /**
     * 收到阿里支付取消消息，交易取消
     */
    public void onCancel();
}
