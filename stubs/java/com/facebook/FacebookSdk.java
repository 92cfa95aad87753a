// Stand-in for the Facebook SDK (com.facebook): not the real SDK; initialized only after sdkInitialize.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
