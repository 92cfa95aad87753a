// Stand-in for ByteDance AppLog's game events (com.bytedance.applog.game): not the real SDK; turns each call into the AppLog event the real helper sends.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        send("register", "method", method, "is_success", isSuccess ? "yes" : "no");
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        send("log_in", "method", method, "is_success", isSuccess ? "yes" : "no");
    }

    public static void onEventUpdateLevel(int level) {
        send("update_level", "lev", level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        send("purchase", "content_type", type, "content_name", name, "content_id", id, "content_num", num,
                "payment_channel", channel, "currency", currency, "is_success", isSuccess ? "yes" : "no",
                "currency_amount", amount);
    }

    private static void send(String event, Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3(event, params);
    }
}
