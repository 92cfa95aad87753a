// Stand-in for the Facebook SDK (com.facebook.appevents): not the real SDK; keeps the logged events (nothing is sent).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Test API: every logged event: name and parameters (with "_valueToSum" when a value was given; null when none). */
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken accessToken) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add(new Pair<>(eventName, null));
    }

    public void logEvent(String eventName, double valueToSum) {
        logEvent(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Bundle b = parameters == null ? new Bundle() : new Bundle(parameters);
        b.putDouble("_valueToSum", valueToSum);
        events.add(new Pair<>(eventName, b));
    }
}
