// Stand-in for the AppsFlyer SDK (com.appsflyer): not the real SDK; keeps the dev key and the events it was given (nothing is sent); no attribution server, so start() reports conversion data as failed.
package com.appsflyer;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** Test API: every logged event (name, values), the dev key last given, and whether start() was called. */
    public static final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();
    public static String devKey;
    public static boolean started;
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public void start(Context context) {
        started = true;
        if (listener != null) listener.onConversionDataFail("no attribution server (stand-in)");
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setAdditionalData(Map<String, Object> data) {
    }

    public void setCustomerUserId(String id) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Pair<>(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }
}
