/*
 * Turns a Google Play Billing response code into log output. The raw code is always logged at
 * debug level first, then a matching message follows: debug for OK, warning for a user cancel, and
 * error for every other listed code. A code not listed in the switch gets only the raw-code line.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.pn.sdk.utils.PnLog;

public class BillingUtils {
    //google play 内购类工具类
    private static final String TAG = "SDK BillingUtils";

    //输出服务器反馈的BillingResponseCode日志
    public static void OutputBillingResponseCodeLog(int BillingResponseCode){
        // Prefix shared by both lines one call writes, so they can be matched up in the log.
        String printHead = "OutputBillingResponseCodeLog>>  ";
        PnLog.d(TAG, printHead+"BillingResponseCode: "+BillingResponseCode);
        // There is no default branch, so an unknown or newer code adds no second line.
        switch (BillingResponseCode){
            case BillingClient.BillingResponseCode.OK:
                PnLog.d(TAG, printHead+"Success");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                PnLog.w(TAG, printHead+"用户取消");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                PnLog.e(TAG, printHead+"网络不可用");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                PnLog.e(TAG, printHead+"请求的类型不支持结算API版本");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                PnLog.e(TAG, printHead+"请求的产品无法购买");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                PnLog.e(TAG, printHead+ "是否签名错误，是否正确设置，是否缺少权限！！");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                PnLog.e(TAG, printHead+"API操作期间发生致命错误");
                break;
            // The message says an earlier purchase of this item is still held and must be consumed
            // before it can be bought again.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                PnLog.e(TAG, printHead+"存在已经购买的商品，需要消费掉");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                PnLog.e(TAG, printHead+"由于未拥有物品而无法消费");
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                PnLog.e(TAG, printHead+"Google play 超时");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                PnLog.e(TAG, printHead+"Play Store服务现在没有连接");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                PnLog.e(TAG, printHead+"当前设备上的Play商店不支持请求的功能");
                break;
        }
    }
}
