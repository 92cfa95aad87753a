// Stand-in for the AppLovin SDK (com.applovin.sdk): not the real SDK; initializes at once; showMediationDebugger only records it was opened.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /** Test API: the mediation provider last set, and how often the mediation debugger was opened. */
    public static String mediationProvider;
    public static int debuggerOpened;
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void showMediationDebugger() {
        debuggerOpened++;
    }
}
