// Stand-in for the TapDB analytics SDK (com.tds.tapdb.sdk): not the real SDK; keeps what it was given (nothing is sent).
package com.tds.tapdb.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapDB {
    /** Test API: the values last given; charges holds "orderId,product,amount,currency,payment" per onCharge. */
    public static String host, appId, channel, gameVersion, user, name, server;
    public static int level;
    public static final List<String> charges = new ArrayList<>();

    public static void setHost(String h) {
        host = h;
    }

    public static void init(Context context, String id, String ch, String version) {
        appId = id;
        channel = ch;
        gameVersion = version;
    }

    public static void setUser(String u) {
        user = u;
    }

    public static void setName(String n) {
        name = n;
    }

    public static void setLevel(int l) {
        level = l;
    }

    public static void setServer(String s) {
        server = s;
    }

    public static void clearUser() {
        user = null;
        name = null;
    }

    public static void onCharge(String orderId, String product, long amount, String currency, String payment) {
        charges.add(orderId + "," + product + "," + amount + "," + currency + "," + payment);
    }
}
