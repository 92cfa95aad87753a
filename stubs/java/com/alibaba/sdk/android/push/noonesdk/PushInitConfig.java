// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push): not the real SDK; registering fails (no push server) unless a test sets a device id.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

public class PushInitConfig {
    public static class Builder {
        public Builder application(Application application) { return this; }

        public Builder appKey(String appKey) { return this; }

        public Builder appSecret(String appSecret) { return this; }

        public PushInitConfig build() { return new PushInitConfig(); }
    }
}
