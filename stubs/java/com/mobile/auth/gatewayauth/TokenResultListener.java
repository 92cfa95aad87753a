// Stand-in for the Aliyun phone-number auth SDK (com.mobile.auth.gatewayauth): not the real SDK; getLoginToken answers "carrier unknown" unless a test set a token.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
