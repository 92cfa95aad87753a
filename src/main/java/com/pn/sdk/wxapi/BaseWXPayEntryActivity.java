/*
 * Receives WeChat payment results for the SDK. onCreate and onNewIntent pass the launching intent
 * to the WeChat API, which calls back onReq or onResp on this activity. For pay responses, onResp
 * parses order details from the response's extData JSON, reports analytics on success, and
 * notifies the static listener in WechatHelper according to the outcome. It then broadcasts the
 * end of payment through Api. The listener is cleared and the activity finishes after every pay
 * response, so a listener set before a payment is called at most once from here.
 */
package com.pn.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.pn.sdk.activitys.BaseActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付回调的基础Activity，在onCreate初始化api并处理回调
 */
public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    final String TAG = "PnSDK BaseWXPayEntryActivity";
    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PnLog.d(TAG,"onCreate");
        
        // The app id comes from WechatHelper; handleIntent routes the intent's payload to onReq or
        // onResp here.
        api = WXAPIFactory.createWXAPI(this, WechatHelper.getAppId(), false);
        Intent intent = getIntent();
        api.handleIntent(intent, this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PnLog.d(TAG,"onCreate");
        // setIntent keeps getIntent in step with the newest result before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
    /**
     * Requests from WeChat are only logged; all result handling happens in onResp.
     */
    @Override
    public void onReq(BaseReq req) {
        PnLog.d(TAG,"onReq");
    }
    
    @Override
    public void onResp(BaseResp resp) {
        PnLog.d(TAG,"**--onResp()--**");
        
        // Responses of any other type are ignored: no callback, no broadcast, no finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = resp.errCode;
            PnLog.d(TAG,"BaseWXPayEntryActivity>> onResp()>>  onPayFinish,errCode=" + errCode);

            if (errCode == BaseResp.ErrCode.ERR_OK) {
                PnLog.d(TAG,"BaseWXPayEntryActivity>> onResp()>>  微信支付成功");
                // productId stays empty unless the response is a PayResp whose extData has a
                // productid key; the listener still receives whatever value results.
                String productId = "";
                //使用发送的bundle数据
                if (resp instanceof PayResp){
                    PnLog.d(TAG,"BaseWXPayEntryActivity>> onResp()>>  微信支付成功,增加第三方统计 start");
                    PayResp payBundle = (PayResp) resp;

                    // extData is read as JSON with optional productid, orderid and amount keys; a
                    // missing key keeps its default, and a JSONException keeps every value not yet
                    // read.
                    final String extDataJsonStr = payBundle.extData;
                    String orderId = "";
                    float amount = 0;
                    try {
                        JSONObject result_json = new JSONObject(extDataJsonStr);
                        PnLog.d(TAG, "wechat pay result: " + result_json.toString());
                        if (result_json.has("productid")) {
                            productId = result_json.getString("productid");
                        }
                        if (result_json.has("orderid")) {
                            orderId = result_json.getString("orderid");
                        }
                        if (result_json.has("amount")) {
                            // amount is read as an int and widened to float, and zero becomes
                            // 0.01: {"amount":0} reports 0.01, {"amount":6} reports 6.0.
                            amount = result_json.getInt("amount");
                            if (amount == 0) {
                                PnLog.d(TAG, "reset amount = 0.01");
                                amount = 0.01F;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //付款成功 第三方统计
                    DataHelper.paymentSuccess(this, productId, amount, orderId, "cn", "wechat");
                    PnLog.d(TAG,"BaseWXPayEntryActivity>> onResp()>>  productId: " + productId+ " orderId:" + orderId+ " amount:" + amount);
                    PnLog.d(TAG,"BaseWXPayEntryActivity>> onResp()>>  微信支付成功,增加第三方统计 end");
                }
                if(WechatHelper.mWechatPayResultListener != null) {
                    WechatHelper.mWechatPayResultListener.onPaymentSuccess(productId);
                    PnLog.d(TAG,"BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付成功" + errCode);
                }
                // The broadcast goes out whether or not a listener is registered.
                onPayBrodcast(resp);
            }
            else if (errCode == BaseResp.ErrCode.ERR_COMM) {
                PnLog.e(TAG,"BaseWXPayEntryActivity>> onResp()>>  微信支付失败，可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
                if(WechatHelper.mWechatPayResultListener != null) {
                    PnLog.e(TAG,"BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付失败" + errCode);
                    // A general failure (ERR_COMM) maps to the listener's onError.
                    WechatHelper.mWechatPayResultListener.onError();
                }
                onPayBrodcast(resp);
            }
            else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                PnLog.e(TAG,"BaseWXPayEntryActivity>> onResp()>>  微信支付取消，无需处理。发生场景：用户不支付了，点击取消，返回APP。");
                if(WechatHelper.mWechatPayResultListener != null) {
                    WechatHelper.mWechatPayResultListener.onCancel();
                    PnLog.e(TAG,"BaseWXPayEntryActivity>> onResp()>>  通知接口微信支付取消" + errCode);
                }
                onPayBrodcast(resp);
            }
            //为了防止被重复调用
            WechatHelper.mWechatPayResultListener = null;
            finish();
        }
    }
    
    /**
     * Parses productid and orderid again from extData so the broadcast carries them; both stay
     * empty for non-PayResp responses or unparsable JSON.
     */
    private void onPayBrodcast(BaseResp resp){
        PnLog.d(TAG,"微信支付结束，发送广播");
        String productId = "";
        String orderId = "";
        if (resp instanceof PayResp) {
            PayResp payBundle = (PayResp) resp;

            String transaction = payBundle.transaction;
            final String extDataJsonStr = payBundle.extData;
            try {
                JSONObject result_json = new JSONObject(extDataJsonStr);
                PnLog.d(TAG, "wechat pay result: " + result_json.toString());
                if (result_json.has("productid")) {
                    productId = result_json.getString("productid");
                }
                if (result_json.has("orderid")) {
                    orderId = result_json.getString("orderid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        PnLog.d(TAG,"解析完成，发送广播");
        // On success orderId fills both the third and fourth arguments; otherwise the fourth is
        // empty. For example, orderid "A1" gives (productId, "", "A1", "A1") on success and
        // (productId, "", "A1", "") on cancel or failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Api.getInstance().sendPaymentEndBroadcast(productId, "", orderId, orderId);
        }
        else {
            Api.getInstance().sendPaymentEndBroadcast(productId, "", orderId, "");
        }
    }
}
