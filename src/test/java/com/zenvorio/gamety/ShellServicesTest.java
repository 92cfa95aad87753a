package com.zenvorio.gamety;

import static com.zenvorio.gamety.LaunchFlowTest.app;
import static com.zenvorio.gamety.LaunchFlowTest.idle;
import static com.zenvorio.gamety.LaunchFlowTest.startGame;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvorio.thirdparty.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Push (FCM topics, token, local notifications), KillSelfService, the so-update step, full screen. */
@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {

    @Before
    @After
    public void reset() throws Exception {
        FirebaseMessaging.token = null;
        FirebaseMessaging.topics.clear();
        ((Push) PluginManager.getInstance().getPushSDK()).mToken = "";
        LaunchFlowTest.Recorder.plugins().set(2, PluginManager.getInstance().getCommonSDK());
    }

    static void waitFor(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void pushGetsTheTokenAndKeepsTheTopicsSubscribed() {
        startGame();
        idle();
        Push push = (Push) PluginManager.getInstance().getPushSDK();
        assertEquals("", push.getRegId()); // FCM unreachable: asked again every 30 s
        FirebaseMessaging.token = "fcm-token-1";
        waitFor(30);
        assertEquals("fcm-token-1", push.getRegId());

        push.subscribe("news", "");
        push.subscribe("events", "");
        push.subscribe("news", "");
        push.unsubscribe("events", "");
        push.subscribe("guild", "");
        idle();
        assertEquals("news,guild", push.getAllTopic());
        assertEquals(asList("news", "guild"), asList(FirebaseMessaging.topics.toArray()));

        FirebaseMessaging.token = null; // offline: the wanted topic is subscribed once FCM answers
        push.subscribe("sale", "");
        push.unsubscribe("news", "");
        idle();
        assertEquals("guild,sale", push.getAllTopic());
        FirebaseMessaging.token = "fcm-token-1";
        waitFor(30);
        assertEquals(asList("guild", "sale"), asList(FirebaseMessaging.topics.toArray()));

        startGame();
        assertEquals("guild,sale", push.getAllTopic()); // kept for the next start
    }

    static Notification shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void firebaseMessagesBecomeLocalNotificationsThatOpenTheGameAndTokensReachThePlugins() throws Exception {
        startGame();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle uninstallCheck = new Bundle();
        uninstallCheck.putString("af-uinstall-tracking", "1");
        uninstallCheck.putString("gcm.notification.title", "x");
        service.onMessageReceived(new RemoteMessage(uninstallCheck));
        assertNull(shown());

        Bundle message = new Bundle();
        message.putString("from", "1234567");
        message.putString("gcm.notification.title", "Daily reward");
        message.putString("gcm.notification.body", "Your chest is ready");
        service.onMessageReceived(new RemoteMessage(message));
        Notification n = shown();
        assertEquals("channelid1", n.getChannelId());
        assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app().getApplicationInfo().icon, n.getSmallIcon().getResId());
        ShadowPendingIntent open = shadowOf(n.contentIntent);
        assertTrue(open.isActivityIntent() && n.contentIntent.isImmutable());
        assertEquals(BaseGameActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());

        LaunchFlowTest.Recorder plugin = LaunchFlowTest.Recorder.install();
        service.onNewToken("fcm-token-2");
        assertEquals(asList("onFirebaseNewToken fcm-token-2"), plugin.calls);
    }

    @Test
    public void aNewFirebaseTokenBecomesThePushRegId() {
        startGame();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-3");
        assertEquals("fcm-token-3", PluginManager.getInstance().getPushSDK().getRegId());
    }

    @Test
    public void killSelfServiceRelaunchesTheGameAfterItsDelay() {
        KillSelfService service = Robolectric.buildService(KillSelfService.class, new Intent().putExtra("Delayed", 1500))
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper(1499, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent relaunch = shadowOf(app()).getNextStartedActivity();
        assertEquals(BaseGameActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void soUpdateCopiesTheUpdatedEngineFilesInAndLoadsThemAndDropsThemWhenTheyAreGone() throws Exception {
        BaseGameActivity game = startGame().get();
        AppSoDllUpdate update = AppSoDllUpdate.getInstance();
        String so = "jniLibs/" + Utils.getCPUArchSODirName(Utils.getCPUArch()) + "/libil2cpp.so";
        String dat = "Data/Managed/Metadata/global-metadata.dat";
        File outer = new File(update.getOutterBinDir(game)), inner = new File(update.getInnerBinDir(game));
        write(new File(outer, so), "so v2");
        write(new File(outer, dat), "dat v2");
        File flag = write(new File(outer, "flag.txt"), "");
        File old = write(new File(inner, "jniLibs/old.so"), "so v1");

        try {
            update.run(game, game.mLaunchHandler);
            fail();
        } catch (UnsatisfiedLinkError e) { // the engine and hook libraries are not on this host: Hook is not linked
            assertTrue(e.getMessage().contains("LRNativeHandler.Hook"));
        }
        assertEquals("so v2", new String(Files.readAllBytes(new File(inner, so).toPath())));
        assertEquals("dat v2", new String(Files.readAllBytes(new File(inner, dat).toPath())));
        assertFalse(old.exists());
        assertFalse(flag.exists());

        assertTrue(new File(outer, so).delete());
        assertTrue(update.run(game, game.mLaunchHandler));
        assertFalse(inner.exists());
    }

    @Test
    public void aMissingLibraryOrAFailedRenameReturnsFalse() throws Exception {
        assertFalse(Utils.loadLibrary("main"));
        File so = write(new File(app().getFilesDir(), "Bin/libil2cpp.so"), "so v2");
        assertFalse(Utils.load(so.getPath()));
        assertFalse(Utils.renameFile(so.getPath(), new File(so.getParentFile(), "none/libil2cpp.so").getPath()));
        assertTrue(so.exists());
    }

    @Test
    public void gameScreenIsFullScreenIntoTheCutout() {
        BaseGameActivity game = startGame().get();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        int full = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(full, game.getWindow().getDecorView().getSystemUiVisibility() & full);
    }
}
