package com.pn.sdk.ali;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ResultCode;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.utils.PnLog;

import org.json.JSONObject;

/**
 * 阿里云号码认证（一键登录）
 * 主页面打开时先用空监听初始化，登录时再传入真正的监听
 */
public class AliMobileLoginHelper {
    private static final String TAG = "PnSDK AliMobileLoginHelper";
    private static final int TIMEOUT = 5000;
    private static AliMobileLoginHelper instance;
    private final Context mContext;
    private final PhoneNumberAuthHelper mAuthHelper;
    private TokenResultListener mListener;

    private final TokenResultListener mTokenResultListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String ret) {
            JSONObject result = parse(ret);
            String code = result.optString("code");
            if (TextUtils.equals(code, ResultCode.CODE_START_AUTHPAGE_SUCCESS)) {
                PnLog.d(TAG, "唤起授权页成功");
            } else if (TextUtils.equals(code, ResultCode.CODE_SUCCESS)) {
                PnLog.d(TAG, "获取token成功");
                mAuthHelper.quitLoginPage();
                if (mListener != null) {
                    mListener.onTokenSuccess(result.optString("token"));
                }
            } else {
                PnLog.d(TAG, "onTokenSuccess code: " + code);
            }
        }

        @Override
        public void onTokenFailed(String ret) {
            PnLog.e(TAG, "onTokenFailed: " + ret);
            mAuthHelper.quitLoginPage();
            if (mListener != null) {
                mListener.onTokenFailed(ret);
            }
        }
    };

    private AliMobileLoginHelper(Context context, String sdkInfo) {
        mContext = context.getApplicationContext();
        mAuthHelper = PhoneNumberAuthHelper.getInstance(mContext, mTokenResultListener);
        mAuthHelper.setAuthSDKInfo(sdkInfo);
    }

    public static synchronized AliMobileLoginHelper getInstance(Context context, TokenResultListener listener, String sdkInfo) {
        if (instance == null) {
            instance = new AliMobileLoginHelper(context, sdkInfo);
        } else if (!TextUtils.isEmpty(sdkInfo)) {
            instance.mAuthHelper.setAuthSDKInfo(sdkInfo);
        }
        if (listener != null) {
            instance.mListener = listener;
        }
        return instance;
    }

    /**
     * 打开授权页获取登录 token
     *
     * @param orientation 授权页方向（ActivityInfo.SCREEN_ORIENTATION_*）
     * @param privacyName 协议名称，空则不显示
     * @param privacyUrl  协议地址
     */
    public void getLoginToken(int orientation, String privacyName, String privacyUrl) {
        PnLog.d(TAG, "getLoginToken(" + orientation + ")");
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder().setScreenOrientation(orientation);
        if (!TextUtils.isEmpty(privacyName)) {
            builder.setAppPrivacyOne(privacyName, privacyUrl);
        }
        mAuthHelper.setAuthUIConfig(builder.create());
        mAuthHelper.getLoginToken(mContext, TIMEOUT);
    }

    /**
     * 失败信息(JSON: code/msg)中的 msg，无法解析时返回 ""
     */
    public static String getErrorMsg(String message) {
        return parse(message).optString("msg");
    }

    private static JSONObject parse(String ret) {
        try {
            return new JSONObject(ret);
        } catch (Exception e) {
            PnLog.e(TAG, "parse result failed: " + ret);
            return new JSONObject();
        }
    }
}
