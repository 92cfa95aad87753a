/*
 * Takes WeChat SDK callbacks for an auth request and turns them into a result for WechatHelper's
 * static login listener. onCreate and onNewIntent both hand the current intent to the shared
 * IWXAPI, which calls back onResp. onResp maps the error code to a message. On failure it shows
 * that message and reports false to the listener. On success it reports the auth code only when
 * the response is a send-auth command whose state is "login". The activity finishes on every
 * onResp path.
 */
package com.pn.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.activitys.BaseActivity;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录回调的基础Activity，在onCreate初始化api并处理回调
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    final String TAG="PnSDK BaseWXEntryActivity";
    
    /**
     * This field is static, so it is recreated on each onCreate and shared across instances;
     * onNewIntent depends on onCreate having set it first.
     */
    private static IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PnLog.d(TAG,"onCreate");
        api = WXAPIFactory.createWXAPI(this, WechatHelper.getAppId(), false);
       
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            PnLog.e(TAG,"onCreate>> 捕获异常： " + e.toString());
            e.printStackTrace();
        }
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PnLog.d(TAG,"onNewIntent");
        // setIntent makes later getIntent calls return this new callback intent rather than the
        // one that launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq baseReq) {
        PnLog.d(TAG,"**--onReq()--**");
    }
    
    @Override
    public void onResp(BaseResp baseResp) {
        PnLog.d(TAG,"**--onResp()--**");
        // An empty result means success, because the switch below only fills it for failures. For
        // example, ERR_OK reaches default and stays empty, while any other unlisted code gets the
        // generic failure text.
        String result = "";
        
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消微信登录";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "拒绝微信登录";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "微信不支持";
                break;
            default:
                if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                    result = "微信登录失败";
                }
                break;
        }
        
        PnLog.d(TAG,"BaseWXEntryActivity>> onResp()>>  " + result + ", type=" + baseResp.getType());
        //错误时发送通知
        if (!TextUtils.isEmpty(result)) {
            PnMessage.showMessage(result);
            if (WechatHelper.wechatLoginListener != null) {
                PnLog.d(TAG, "WechatHelper.wechatLoginListener onLoginResult");
                // A failure is reported with false and an empty string for every string argument.
                WechatHelper.wechatLoginListener.onLoginResult(false,"","","","");
            }
            finish();
        }
        else {
            //成功获取到code
            PnLog.d(TAG,"BaseWXEntryActivity>> onResp()>>  " + result + ", type=" + baseResp.getType());
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                PnLog.d(TAG,"BaseWXEntryActivity>> onResp()>>  通过code获取access_token --start--");
                //作为唯一标识和后续接口验证使用
                String code = ((SendAuth.Resp) baseResp).code;
                PnLog.d(TAG,"BaseWXEntryActivity>> onResp()>>  " + result + ", type=" + baseResp.getType() + " code: " + code);
                //state为在登录时添加参数，并验证字符，防止结果错乱
                String state = ((SendAuth.Resp) baseResp).state;
                if (!TextUtils.isEmpty(state)) {
                    if (((SendAuth.Resp) baseResp).state.equals("login")) {
                        PnLog.d(TAG,"BaseWXEntryActivity callback，requestLogin...");
                        if (WechatHelper.wechatLoginListener != null) {
                            PnLog.d(TAG, "WechatHelper.wechatLoginListener onLoginResult");
                            WechatHelper.wechatLoginListener.onLoginResult(true, code, "", "", "");
                        }
                    }
                }
            }
            PnLog.d(TAG,"BaseWXEntryActivity finish()");
            finish();
        }
    }
    
}
