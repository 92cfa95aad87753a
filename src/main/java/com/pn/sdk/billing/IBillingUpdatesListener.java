/*
 * Callbacks for a billing flow that report the setup result, purchase updates, state changes and
 * consume results, plus a method to start the purchase flow.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

public interface IBillingUpdatesListener {
    //结算结束
    void onBillingClientSetupFinished(boolean success);

    //更新购买状态
    void onPurchaseUpdate(Purchase purchase, boolean success);

    //当前结算状态
    void onBillingStates(int states);

    //当前消费结果
    void onConsumeFinished(String token, int result);

    //发起结算流程
    void launchBillingFlow();
}
