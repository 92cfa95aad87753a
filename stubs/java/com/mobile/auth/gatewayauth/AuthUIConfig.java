// Stand-in for the Aliyun phone-number auth SDK (com.mobile.auth.gatewayauth): not the real SDK; getLoginToken answers "carrier unknown" unless a test set a token.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    public int screenOrientation;
    public String privacyName, privacyUrl;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setScreenOrientation(int orientation) { config.screenOrientation = orientation; return this; }

        public Builder setAppPrivacyOne(String name, String url) { config.privacyName = name; config.privacyUrl = url; return this; }

        public AuthUIConfig create() { return config; }
    }
}
