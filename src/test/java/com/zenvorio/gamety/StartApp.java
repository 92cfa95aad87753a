package com.zenvorio.gamety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pn.sdk.PnSDK;
import com.pn.sdk.PnSDKStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/**
 * The start (README): the app under Robolectric as the Android host runs it. The application from the manifest,
 * the launcher activity from the package manager's launch intent, driven to resumed through the screens the shell
 * shows first (the user allows/accepts), then the game's part: PnSDK.startWithAppID on that activity.
 * Not a test of the suite (the name does not match *Test); run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName() + " (package " + app.getPackageName() + ")");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("launch intent: " + intent);

        Activity activity = null;
        for (int step = 1; intent != null && step <= 6; step++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            say(step + ". " + cls.getSimpleName() + ": " + (activity.isFinishing() ? "finished"
                    : ((AppCompatActivity) activity).getLifecycle().getCurrentState()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!activity.isFinishing() && dialog instanceof AlertDialog && dialog.isShowing()) {
                AlertDialog alert = (AlertDialog) dialog;
                TextView message = alert.findViewById(android.R.id.message);
                say("   dialog: " + message.getText().toString().trim().replace("\n", "\n           "));
                say("   user taps [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
                alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request != null) {
                    say("   system permission request " + Arrays.toString(request.requestedPermissions) + ": user allows");
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] granted = new int[request.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                    idle();
                }
            }
            intent = null;
            for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null) {
                    intent = started; // the app's next screen (the system's permission screen is answered above)
                    say("   -> starts " + started.getComponent().getShortClassName());
                }
            }
        }

        say("on screen: " + activity.getClass().getName());
        say("content view:");
        printTree(activity.findViewById(android.R.id.content), "   ");
        BaseGameActivity game = (BaseGameActivity) activity;
        say("   (Unity player " + (game.mUnityPlayer.mPaused ? "paused" : "running") + (game.mUnityPlayer.mHasFocus ? ", focused" : "")
                + "; white cover and logo: the splash, until the game calls hideCoverSplash())");

        say("game: PnSDK.startWithAppID(activity, \"gamety\", \"gamety-key\", \"gamety-rid\", \"en\")");
        PnSDK.startWithAppID(activity, "gamety", "gamety-key", "gamety-rid", "en");
        WebView webView = PnSDKStartTest.initWebView();
        ShadowWebView page = shadowOf(webView);
        for (int i = 0; i < 250 && page.getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        say("SDK page: " + page.getLastLoadedUrl());
        Object bridge = page.getJavascriptInterface("PnSDKNative");
        say("   in its WebView " + webView.getClass().getSimpleName() + ", JS bridge PnSDKNative = "
                + (bridge == null ? null : bridge.getClass().getName()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        say("SDK started activity: " + (next == null ? "none" : next.getComponent().getClassName()));
        say("on screen: " + activity.getClass().getName() + " (" + ((AppCompatActivity) activity).getLifecycle().getCurrentState() + ")");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void printTree(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        say(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden") + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "   ");
            }
        }
    }

    static void say(String s) {
        System.out.println("[start] " + s);
    }
}
