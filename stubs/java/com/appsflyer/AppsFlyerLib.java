// Stand-in for the AppsFlyer SDK (com.appsflyer): not the real SDK; keeps what it was given (nothing is sent); no attribution server, so start() reports conversion data as failed.
package com.appsflyer;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** Test API: every logged event (name, values), and the values last given. */
    public static final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();
    public static final Map<String, Object> additionalData = new HashMap<>();
    public static String devKey, customerUserId;
    public static boolean started, debugLog;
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
        debugLog = enabled;
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData.putAll(data);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Pair<>(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }
}
