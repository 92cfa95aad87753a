/*
 * Runs an Alipay payment on a new background thread and reports the outcome on the UI thread.
 * aliPay passes the undecoded order string to PayTask.payV2, wraps the returned map in
 * AliPayResult and branches on its status. On success it reads the amount from the URL-decoded
 * order string through getAmountOrderInfo, records the payment through DataHelper, sends the
 * payment-end broadcast and notifies the product's listener. On any other status it notifies
 * onCancel and broadcasts with an empty last field, and with a null product both branches only
 * log.
 */
package com.pn.sdk.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pn.sdk.api.Api;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.CometUtility;
import com.pn.sdk.utils.PnLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝sdk调用辅助类
 */
public class AliPayHelper {
    private static final String TAG = "PnSDK AliPayHelper";
    /**
     * Returns as soon as the thread starts, and the result arrives later through
     * product.mAliListener and the broadcast; orderInfo is the encoded string that goes to Alipay
     * as is.
     */
    public static void aliPay(final Activity activity, final String orderInfo, final PnProduct product){
        PnLog.d(TAG,"aliPay()");
        // 解码后的订单信息仅用于日志和读取支付金额
        final String decodeOrderInfo = CometUtility.urldecode(orderInfo);
        PnLog.i_permission(TAG,"aliPay(),decodeOrderInfo: "+decodeOrderInfo);
        PnLog.i_permission(TAG,"aliPay(),orderInfo: "+orderInfo);

        Runnable payRunable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PnLog.d(TAG,"aliPay(),执行阿里支付");
                // payV2 blocks until the user finishes or leaves the cashier, which is why it runs
                // here rather than on the UI thread; its second argument asks the SDK to show its
                // loading view.
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PnLog.d(TAG,"aliPay(),payV2 result: "+result.toString());
                // 回到UI线程处理支付结果
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AliPayResult payResult = new AliPayResult(result);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();

                        // Only the exact status "9000" counts as success; any other value, null
                        // included, goes to the failure branch because TextUtils.equals accepts
                        // null.
                        if (TextUtils.equals(resultStatus, "9000")) {// 9000,支付成功
                            PnLog.v(TAG,"aliPay(),支付成功！payResult: "+payResult);
                            if(null!=product){
                                String amount = getAmountOrderInfo(decodeOrderInfo);
                                DataHelper.paymentSuccess(activity,product.mProductID,Float.valueOf(amount),product.mOrderId,"cn","alipay");
                                PnLog.i(TAG, "支付宝支付成功，发送广播");
                                // The success broadcast repeats the order id in the last argument,
                                // while the failure broadcast below passes "", so receivers can
                                // tell the outcomes apart by that field.
                                Api.getInstance().sendPaymentEndBroadcast(product.mProductID,"",product.mOrderId,product.mOrderId);

                                product.mAliListener.onPaymentSuccess();// 通知支付监听
                            }
                        } else {
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                            PnLog.e(TAG,"aliPay(),支付失败！"+payResult);
                            if(null!=product){
                                product.mAliListener.onCancel();// 通知支付监听
                                PnLog.e(TAG,"支付宝支付失败，发送广播");
                                Api.getInstance().sendPaymentEndBroadcast(product.mProductID,"",product.mOrderId,"");
                            }
                        }
                    }
                });
            }
        };

		// Each call starts its own thread, so two quick calls run two payments at the same time.
		Thread payThread = new Thread(payRunable);
        PnLog.d(TAG,"aliPay(),payThread.start() 执行任务");
        payThread.start();
    }

    /**
     *获取支付宝支付类型中的支付金额
     */
    private static String getAmountOrderInfo(String orderinfo) {
        PnLog.v(TAG, "**--getAmountOrderInfo()--**");
        String logHead = "getAmountOrderInfo()>>";
        if (TextUtils.isEmpty(orderinfo)) {
            PnLog.d(TAG,logHead + "orderInfo is empty!");
            return "";
        } else {
            // Both keys must appear somewhere in the string, for example
            // "app_id=x&biz_content={\"total_amount\":\"0.01\"}&sign=y", which splits into three
            // segments.
            if (orderinfo.contains("total_amount") && orderinfo.contains("biz_content")) {
                String[] infos = orderinfo.split("&");

                if (infos != null) {

                    for(int i=0; i<infos.length; i++) {
                        PnLog.d(TAG,logHead + "infos["+i+"]"+ infos[i]);
                        if (infos[i].contains("biz_content")) {
                            try {
                                // In the example the second segment splits at "=" into
                                // "biz_content" and the JSON, and the value parses to "0.01"; any
                                // "=" inside the JSON would cut it short, JSON parsing would fail
                                // and the catch returns "".
                                String biz_content = infos[i].split("=")[1];
                                PnLog.d(TAG,logHead + "biz_content: " + biz_content);
                                JSONObject infoObject = new JSONObject(biz_content);

                                String total_amount = infoObject.getString("total_amount");
                                PnLog.d(TAG,logHead + "total_amount: " + total_amount);
                                return total_amount;
                            } catch (JSONException e) {
                                PnLog.d(TAG,logHead + "get total_amount error");
                                e.printStackTrace();
                                return "";
                            }
                        }
                    }
                    // Reached when no segment contains biz_content, so the caller gets "".
                    PnLog.d(TAG, "getAmountOrderInfo() end");
                    return "";
                } else {
                    PnLog.d(TAG,logHead + "infos is null!");
                    return "";
                }
            } else {
                PnLog.d(TAG,logHead + "订单信息 不包含金额");
                return "";
            }
        }
    }
}
