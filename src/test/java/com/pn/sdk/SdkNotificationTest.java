package com.pn.sdk;

import static com.pn.sdk.SdkBridgeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.firebase.PnFirebaseMessagingService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CompletableFuture;

/** Local notifications through WorkManager, and push through PnFirebaseMessagingService. */
@RunWith(RobolectricTestRunner.class)
public class SdkNotificationTest {
    static final long HOUR = 3600_000;

    /** WorkManager as the host starts it, by androidx.startup's provider from the manifest (Robolectric creates no providers); once a JVM. */
    static WorkManager workManager() {
        Application app = PnApplication.mPnApplication;
        try {
            return WorkManager.getInstance(app);
        } catch (IllegalStateException notStarted) {
            // A phone names the process after the package; Robolectric leaves it null, and WorkManager then runs no work here.
            app.getApplicationInfo().processName = app.getPackageName();
            Robolectric.setupContentProvider(InitializationProvider.class, "com.zenvorio.gamety.androidx-startup");
            return WorkManager.getInstance(app);
        }
    }

    static String states(String tag) throws Exception {
        List<WorkInfo.State> states = new ArrayList<>();
        for (WorkInfo w : workManager().getWorkInfosByTag(tag).get()) states.add(w.getState());
        return states.toString();
    }

    /** The delay the work tagged so was enqueued with. */
    static long delay(String tag) throws Exception {
        String id = workManager().getWorkInfosByTag(tag).get().get(0).getId().toString();
        WorkManagerImpl wm = (WorkManagerImpl) workManager();
        return CompletableFuture.supplyAsync(() -> wm.getWorkDatabase().workSpecDao().getWorkSpec(id).initialDelay).get();
    }

    static void assertAbout(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 5000);
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) PnApplication.mPnApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** Title and text of a posted notification. */
    static String shown(int i) {
        Notification n = notifications().get(i);
        return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    static String at(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    @Before
    public void reset() throws Exception {
        workManager().cancelAllWork().getResult().get();
    }

    @Test
    public void setNotificationPostsTheNotificationAfterItsDelay() throws Exception {
        PnSDK.setNotification("daily", 1, "Energy full", "Come back and play", null);
        assertEquals("[ENQUEUED]", states("daily"));
        assertEquals(1000, delay("daily"));
        idle();
        assertTrue(notifications().isEmpty());

        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !notifications().isEmpty());
        assertEquals("Energy full: Come back and play", shown(0));
    }

    @Test
    public void setNotificationAtADateWaitsUntilThatDate() throws Exception {
        PnSDK.setNotification("date", new Date(System.currentTimeMillis() + HOUR), "T", "M", null);
        assertAbout(HOUR, delay("date"));
    }

    @Test
    public void thePagesSetNotificationTakesALocalDatetimeAndSkipsAPastOrUnreadableOne() throws Exception {
        WebView page = headless();
        call(page, "setNotification", "notification_id", "later", "datetime", at(System.currentTimeMillis() + 2 * HOUR), "title", "T", "body", "B");
        call(page, "setNotification", "notification_id", "past", "datetime", at(System.currentTimeMillis() - HOUR), "title", "T", "body", "B");
        call(page, "setNotification", "notification_id", "bad", "datetime", "tomorrow", "title", "T", "body", "B");

        assertAbout(2 * HOUR, delay("later"));
        assertEquals("[] []", states("past") + " " + states("bad"));
    }

    @Test
    public void deleteNotificationsCancelsTheGivenOnesOrAll() throws Exception {
        for (String id : new String[]{"a", "b", "c"}) PnSDK.setNotification(id, 3600, "T", "M", null);

        PnSDK.deleteNotifications(Arrays.asList("a"));
        call(headless(), "deleteNotifications", "notification_ids", "[\"b\"]");
        assertEquals("[CANCELLED] [CANCELLED] [ENQUEUED]", states("a") + " " + states("b") + " " + states("c"));

        call(headless(), "deleteNotifications", "notification_ids", "");
        assertEquals("[CANCELLED]", states("c"));
    }

    @Test
    public void aPushIsShownAndANewTokenReachesThePagesParams() throws Exception {
        PnFirebaseMessagingService service = Robolectric.buildService(PnFirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        message.putString("from", "sender");
        message.putString("gcm.notification.title", "Event");
        message.putString("gcm.notification.body", "Double rewards today");

        service.onMessageReceived(new RemoteMessage(message));
        service.onNewToken("token-2");

        assertEquals("Event: Double rewards today", shown(0));
        assertEquals("token-2", call(headless(), "params").getJSONObject("result").getString("fcmToken"));
    }

    @Test
    public void thePagesFcmOpensTheNotificationSettings() throws Exception {
        call(headless(), "fcm");
        Intent settings = shadowOf(PnApplication.mPnApplication).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS + " com.zenvorio.gamety", settings.getAction() + " " + settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
