// Stand-in for the Aliyun phone-number auth SDK (com.mobile.auth.gatewayauth): not the real SDK; getLoginToken answers "carrier unknown" unless a test set a token.
package com.mobile.auth.gatewayauth;

public final class ResultCode {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
}
