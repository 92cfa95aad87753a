// Stand-in for the Aliyun phone-number auth SDK (com.mobile.auth.gatewayauth): not the real SDK; getLoginToken answers "carrier unknown" unless a test set a token.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    public static class Builder {
        public Builder setScreenOrientation(int orientation) { return this; }

        public Builder setAppPrivacyOne(String name, String url) { return this; }

        public AuthUIConfig create() { return new AuthUIConfig(); }
    }
}
