// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): not the real SDK; no FCM server, so getToken and topic calls fail unless a test set a token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    /** Test API: the registration token FCM would hand out (null = FCM unreachable). */
    public static String token;
    /** Test API: the topics subscribed successfully. */
    public static final Set<String> topics = new LinkedHashSet<>();
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return token != null ? Tasks.forResult(token) : Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (token == null) return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (token == null) return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
