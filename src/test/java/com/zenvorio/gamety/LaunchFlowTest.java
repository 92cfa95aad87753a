package com.zenvorio.gamety;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The launcher BaseGameActivity: privacy and permission gates, splash, so-update step, Unity view, plugins. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the home screen launches the app with. */
    static Intent launchIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Marks permissions as asked once before (the shell's "first request" flags). */
    static void askedBefore(String... perms) {
        for (String p : perms) app().getSharedPreferences("Zenvorio", 0).edit().putBoolean(p, false).commit();
    }

    /** The game as it runs once the user has been asked for the permissions: BaseGameActivity resumed. */
    public static ActivityController<BaseGameActivity> startGame() {
        askedBefore(NOTIFY);
        return Robolectric.buildActivity(BaseGameActivity.class, launchIntent()).setup();
    }

    static String nextStarted(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i.getComponent().getClassName();
        }
        return null;
    }

    @After
    public void tearDown() throws Exception {
        Defines.App_ForcePermissions = new String[0];
        Recorder.plugins().set(2, PluginManager.getInstance().getCommonSDK());
    }

    @Test
    public void launchAsksPermissionsFirstThenShowsUnityUnderTheSplashUntilTheGameHidesIt() throws Exception {
        BaseGameActivity first = Robolectric.buildActivity(BaseGameActivity.class, launchIntent()).setup().get();
        assertTrue(first.isFinishing());
        assertEquals(PermissionsRequestActivity.class.getName(), nextStarted(first));

        Recorder plugin = Recorder.install();
        BaseGameActivity game = startGame().get();
        assertFalse(game.isFinishing());
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(3, content.getChildCount());
        UnityPlayer unity = (UnityPlayer) content.getChildAt(0);
        assertTrue(unity instanceof DefinedUnityPlayer);
        assertSame(game.mCoverSplashView, content.getChildAt(1));
        assertSame(game.mLogoSplashView, content.getChildAt(2));
        assertFalse(unity.mPaused);
        assertTrue(unity.mHasFocus);
        assertSame(game, BaseGameActivity.getBaseGameActivity());
        assertSame(game, BaseGameActivity.getNativePlatform().mActivity);
        assertSame(game, PluginManager.getInstance().getPushSDK().mActivity);
        assertEquals(asList("attachBaseContext", "onCreate", "onStart", "onResume", "onAttachedToWindow"), plugin.calls);

        game.hideCoverSplash();
        idle();
        assertEquals(1, content.getChildCount());
        assertSame(unity, content.getChildAt(0));
    }

    @Test
    public void privacyScreenComesFirstAndAMissingForcePermissionLeadsToThePermissionScreen() throws Exception {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putBoolean("ZENVORIO_FORCE_PRIVACY", true);
        BaseGameActivity a = startGame().get();
        assertTrue(a.isFinishing());
        assertEquals(ShowForcePrivacyActivity.class.getName(), nextStarted(a));
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putBoolean("ZENVORIO_FORCE_PRIVACY", false);

        Defines.App_ForcePermissions = new String[]{Manifest.permission.CAMERA};
        askedBefore(Manifest.permission.CAMERA);
        BaseGameActivity b = startGame().get();
        assertTrue(b.isFinishing());
        assertEquals(PermissionsRequestActivity.class.getName(), nextStarted(b));

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Recorder plugin = Recorder.install();
        BaseGameActivity c = startGame().get();
        assertFalse(c.isFinishing());
        // back from another screen with the permission taken away in Settings: the gate runs before the plugins
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        c.onActivityResult(41111, Activity.RESULT_OK, null);
        assertTrue(c.isFinishing());
        assertEquals(PermissionsRequestActivity.class.getName(), nextStarted(c));
        assertFalse(plugin.calls.contains("onActivityResult"));
    }

    @Test
    public void soUpdateStepClearsUnusedEngineFilesAndShowsItsProgressAndErrors() throws Exception {
        File stale = new File(app().getFilesDir(), "Bin/jniLibs/arm64-v8a/libil2cpp.so");
        assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());

        BaseGameActivity game = startGame().get();
        assertFalse(new File(app().getFilesDir(), "Bin").exists());
        assertEquals(1, game.getPreferences(Context.MODE_PRIVATE).getInt("PrefKeyVersionCode", 0));

        AppSoDllUpdate.getInstance().sendSoDatDownloadProgress(game.mLaunchHandler, 50, 200);
        AppSoDllUpdate.getInstance().sendSODatError(game.mLaunchHandler, "OpenConnection Exception", "timeout");
        idle();
        assertEquals(25, game.mProgressBar.getProgress());
        assertEquals("Download error, please check your network", game.mErrorTextView.getText().toString());
        assertEquals(asList("timeout"), game.mErrors);
    }

    @Test
    public void lifecycleKeysAndTouchesGoToUnityAndThePlugins() throws Exception {
        Recorder plugin = Recorder.install();
        ActivityController<BaseGameActivity> controller = startGame();
        BaseGameActivity game = controller.get();
        UnityPlayer unity = (UnityPlayer) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        plugin.calls.clear();

        long t = SystemClock.uptimeMillis();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(t, "ab", 0, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        MotionEvent stick = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 1, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        game.dispatchGenericMotionEvent(stick);
        assertEquals(5, unity.mEvents.size());
        assertFalse(game.isFinishing());

        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, unity.mConfiguration.orientation);
        game.onLowMemory();
        game.onTrimMemory(15);
        game.onTrimMemory(5);
        assertEquals(2, unity.mLowMemoryCount);
        game.onRequestPermissionsResult(0x90, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertFalse(Utils.getIsFirstRequestPerm(game, Manifest.permission.CAMERA));

        controller.pause().stop();
        assertTrue(unity.mPaused);
        assertFalse(unity.mHasFocus);
        controller.restart().resume();
        assertFalse(unity.mPaused);
        controller.newIntent(new Intent(app(), BaseGameActivity.class).putExtra("from", "push"));
        assertEquals("push", game.getIntent().getStringExtra("from"));
        controller.pause().stop().destroy();
        assertTrue(unity.mQuit);
        assertEquals(asList("onConfigurationChanged", "onRequestPermissionsResult", "onPause", "onStop", "onRestart",
                "onStart", "onResume", "onNewIntent", "onPause", "onStop", "onDestroy"), plugin.calls);
    }

    /** A plugin that notes each callback PluginManager hands it; a test puts it in the CommonSDK's place. */
    static class Recorder extends CommonSDK {
        final List<String> calls = new ArrayList<>();

        @SuppressWarnings("unchecked")
        static List<PluginBase> plugins() throws Exception {
            Field f = PluginManager.class.getDeclaredField("mPlugins");
            f.setAccessible(true);
            return (List<PluginBase>) f.get(PluginManager.getInstance());
        }

        static Recorder install() throws Exception {
            Recorder r = new Recorder();
            plugins().set(2, r);
            return r;
        }

        @Override public void attachBaseContext(Context base) { calls.add("attachBaseContext"); }
        @Override public void onCreate(Activity activity, Bundle state) { calls.add("onCreate"); }
        @Override public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onRestart() { calls.add("onRestart"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onConfigurationChanged(Configuration c) { calls.add("onConfigurationChanged"); }
        @Override public void onWindowFocusChanged(boolean hasFocus) { calls.add("onWindowFocusChanged"); }
        @Override public void onActivityResult(int req, int res, Intent data) { calls.add("onActivityResult"); }
        @Override public void onAttachedToWindow() { calls.add("onAttachedToWindow"); }
        @Override public void onRequestPermissionsResult(int req, String[] p, int[] r) { calls.add("onRequestPermissionsResult"); }
        @Override public void onFirebaseNewToken(Context context, String token) { calls.add("onFirebaseNewToken " + token); }
    }
}
