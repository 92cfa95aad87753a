// Stand-in for the TapDB analytics SDK (com.tds.tapdb.sdk): not the real SDK; keeps the host, app id, channel, level and server it was given (nothing is sent).
package com.tds.tapdb.sdk;

import android.content.Context;

public class TapDB {
    /** Test API: the values last given. */
    public static String host, appId, channel, server;
    public static int level;

    public static void setHost(String h) {
        host = h;
    }

    public static void init(Context context, String id, String ch, String version) {
        appId = id;
        channel = ch;
    }

    public static void setUser(String u) {
    }

    public static void setName(String n) {
    }

    public static void setLevel(int l) {
        level = l;
    }

    public static void setServer(String s) {
        server = s;
    }

    public static void clearUser() {
    }

    public static void onCharge(String orderId, String product, long amount, String currency, String payment) {
    }
}
