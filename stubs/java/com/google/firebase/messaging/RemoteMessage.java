// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): not the real SDK; reads an FCM message from its Bundle the way the real class does.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    /** Keys as FCM delivers them: "from", "gcm.notification.title|body|image", and the data pairs. */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String k : bundle.keySet()) {
            Object v = bundle.get(k);
            if (v instanceof String && !k.startsWith("google.") && !k.startsWith("gcm.")
                    && !k.equals("from") && !k.equals("message_type") && !k.equals("collapse_key")) {
                data.put(k, (String) v);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String k : bundle.keySet()) {
            if (k.startsWith("gcm.notification.") || k.startsWith("gcm.n.")) return new Notification(bundle);
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String get(String key) {
            String v = bundle.getString("gcm.notification." + key);
            return v != null ? v : bundle.getString("gcm.n." + key);
        }

        public String getTitle() {
            return get("title");
        }

        public String getBody() {
            return get("body");
        }

        public Uri getImageUrl() {
            String image = get("image");
            return image == null || image.isEmpty() ? null : Uri.parse(image);
        }
    }
}
