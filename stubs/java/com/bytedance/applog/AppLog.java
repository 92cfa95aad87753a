// Stand-in for ByteDance AppLog (com.bytedance.applog): not the real SDK; keeps the events it was given (nothing is sent).
package com.bytedance.applog;

import android.content.Context;
import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    /** Test API: every event (name, params), including GameReportHelper's and "onResume"/"onPause" page marks; the config last given. */
    public static final List<Pair<String, JSONObject>> events = new ArrayList<>();
    public static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig.appId + "/" + initConfig.channel);
    }

    public static void onResume(Context context) {
        events.add(new Pair<>("onResume", null));
    }

    public static void onPause(Context context) {
        events.add(new Pair<>("onPause", null));
    }

    public static void setUserUniqueID(String id) {
    }

    public static void onEventV3(String event, JSONObject params) {
        events.add(new Pair<>(event, params));
        log("onEventV3 " + event + " " + params);
    }

    private static void log(String msg) {
        if (config != null && config.logger != null) config.logger.log(msg, null);
    }
}
