// Stand-in for the Aliyun phone-number auth SDK (com.mobile.auth.gatewayauth): not the real SDK; getLoginToken answers "carrier unknown" unless a test set a token.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    /** Test API: the token the next getLoginToken answers with (used once); null = no carrier can be identified (600009). */
    public static String testToken;
    private static PhoneNumberAuthHelper instance;
    private TokenResultListener listener;
    private String sdkInfo;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String sdkInfo) { this.sdkInfo = sdkInfo; }

    public void setAuthUIConfig(AuthUIConfig config) { }

    public void getLoginToken(Context context, int timeout) {
        String token = testToken;
        testToken = null;
        if (TextUtils.isEmpty(sdkInfo)) listener.onTokenFailed(ret("600017", "AppID、Appkey解析失败", null));
        else if (token == null) listener.onTokenFailed(ret("600009", "无法判断运营商", null));
        else {
            listener.onTokenSuccess(ret(ResultCode.CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", null));
            listener.onTokenSuccess(ret(ResultCode.CODE_SUCCESS, "获取token成功", token));
        }
    }

    public void quitLoginPage() { }

    private static String ret(String code, String msg, String token) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
