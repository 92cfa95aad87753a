// Stand-in for Firebase Analytics (com.google.firebase.analytics): not the real SDK; keeps the logged events (nothing is sent).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    /** Test API: every logged event: name and parameters (null when none). */
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
        public static final String POST_SCORE = "post_score";
        public static final String SELECT_PROMOTION = "select_promotion";
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM_LIST = "view_item_list";
        public static final String VIEW_ITEM = "view_item";
        public static final String SHARE = "share";
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String SEARCH = "search";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    }

    public static class Param {
        public static final String LEVEL = "level";
    }
}
