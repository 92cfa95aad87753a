// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push): not the real SDK; registering fails (no push server) unless a test sets a device id.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

public class PushInitConfig {
    final Application application;
    final String appKey, appSecret;

    private PushInitConfig(Builder b) {
        application = b.application;
        appKey = b.appKey;
        appSecret = b.appSecret;
    }

    public static class Builder {
        private Application application;
        private String appKey, appSecret;

        public Builder application(Application application) { this.application = application; return this; }

        public Builder appKey(String appKey) { this.appKey = appKey; return this; }

        public Builder appSecret(String appSecret) { this.appSecret = appSecret; return this; }

        public PushInitConfig build() { return new PushInitConfig(this); }
    }
}
