package com.pn.sdk.thirdHelper;

public interface ILoginListener {
    /**
     * 登录回调接口
     * @param isSuccess
     * @param openId  账号ID
     * @param token   账号登录Token
     * @param email
     * @param msg
     */
    void onLoginResult(boolean isSuccess, String openId, String token, String email, String msg);
}
