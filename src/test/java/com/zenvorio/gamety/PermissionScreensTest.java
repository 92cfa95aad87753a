package com.zenvorio.gamety;

import static com.pn.sdk.SdkBridgeTest.assertExits;
import static com.zenvorio.gamety.LaunchFlowTest.NOTIFY;
import static com.zenvorio.gamety.LaunchFlowTest.app;
import static com.zenvorio.gamety.LaunchFlowTest.askedBefore;
import static com.zenvorio.gamety.LaunchFlowTest.idle;
import static com.zenvorio.gamety.LaunchFlowTest.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

/** The permission screens (start-up gate and in-game request) and the privacy consent screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    static final String CAMERA = Manifest.permission.CAMERA, AUDIO = Manifest.permission.RECORD_AUDIO;
    static final String OVERLAY = Manifest.permission.SYSTEM_ALERT_WINDOW;

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static Button button(Dialog d, int which) {
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    }

    static void tap(Dialog d, int which) {
        button(d, which).performClick();
        idle();
    }

    static void answer(Activity a, String perm, boolean granted) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{perm}, req.requestedPermissions);
        if (granted) shadowOf(app()).grantPermissions(perm);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{granted ? 0 : -1});
        idle();
    }

    @After
    public void tearDown() {
        Defines.App_ForcePermissions = new String[0];
    }

    @Test
    public void startScreenAllowRequestsTheOptionalPermissionAndARefusalStillOpensTheGame() {
        PermissionsRequestActivity screen = Robolectric.buildActivity(PermissionsRequestActivity.class).setup().get();
        Dialog d = dialog();
        assertEquals("The game needs the following permissions.\nOptional:\n    Notifications: game news and reminders\n", message(d));
        assertEquals("Exit", button(d, DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tap(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(144, shadowOf(screen).getLastRequestedPermission().requestCode);

        answer(screen, NOTIFY, false);
        assertTrue(screen.isFinishing());
        assertEquals(BaseGameActivity.class.getName(), nextStarted(screen));
    }

    @Test
    public void aRefusedForcePermissionIsAskedAgainThenNeedsSettingsAndTheGameOpensOnceGranted() {
        Defines.App_ForcePermissions = new String[]{CAMERA};
        askedBefore(NOTIFY);
        PermissionsRequestActivity screen = Robolectric.buildActivity(PermissionsRequestActivity.class).setup().get();
        assertTrue(message(dialog()).contains("Required:\n    com_zenvorio_permissions_android.permission.CAMERA_en"));
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        answer(screen, CAMERA, false);
        assertEquals("Allow", button(dialog(), DialogInterface.BUTTON_POSITIVE).getText().toString());

        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        answer(screen, CAMERA, false);
        assertTrue(message(dialog()).contains("Refused; please allow them in Settings:\n"));
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.zenvorio.gamety", settings.intent.getDataString());
        assertEquals(16061, settings.requestCode);
        assertFalse(screen.isFinishing());

        shadowOf(app()).grantPermissions(CAMERA);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertEquals(BaseGameActivity.class.getName(), nextStarted(screen));
    }

    @Test
    public void exitLeavesTheGame() {
        Robolectric.buildActivity(PermissionsRequestActivity.class).setup();
        Dialog d = dialog();
        assertExits(() -> tap(d, DialogInterface.BUTTON_NEGATIVE));
    }

    static ActivityController<DynamicPermissionsRequestActivity> dynamic(boolean force, String[] perms, String[] tips) {
        Intent i = new Intent(app(), DynamicPermissionsRequestActivity.class).putExtra("KeyDynPerReqArray", perms)
                .putExtra("KeyDynPerReqTitle", "The game needs:").putExtra("KeyDynPerReqIsForce", force);
        if (tips != null) i.putExtra("KeyDynPerReqTipsArray", tips);
        return Robolectric.buildActivity(DynamicPermissionsRequestActivity.class, i).setup();
    }

    @Test
    public void inGameRequestAsksTheSystemForItsDeniedPermissionsAndFinishesWhenTheUserIsBack() {
        shadowOf(app()).grantPermissions(NOTIFY);
        ActivityController<DynamicPermissionsRequestActivity> c = dynamic(false, new String[]{CAMERA, NOTIFY}, null);
        ShadowActivity.PermissionsRequest req = shadowOf(c.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, req.requestedPermissions);
        assertEquals(144, req.requestCode);
        assertFalse(Utils.getIsFirstRequestPerm(c.get(), CAMERA));
        assertFalse(c.get().isFinishing());
        c.pause().resume();
        assertTrue(c.get().isFinishing());

        shadowOf(app()).grantPermissions(CAMERA);
        assertTrue(dynamic(false, new String[]{CAMERA, NOTIFY}, null).get().isFinishing());
        assertTrue(dynamic(false, new String[0], null).get().isFinishing());
    }

    @Test
    public void forcedInGameRequestShowsTitleAndTipsSendsTheOverlayToSettingsAndAsksUntilGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<DynamicPermissionsRequestActivity> c =
                dynamic(true, new String[]{CAMERA, OVERLAY}, new String[]{"scan friend codes", "chat bubble"});
        assertEquals("The game needs:\n    chat bubble\n", message(dialog()));
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions);
        Intent settings = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        c.pause().resume();
        assertFalse(c.get().isFinishing());
        assertEquals("The game needs:\n    scan friend codes\n    chat bubble\n", message(dialog()));

        shadowOf(app()).grantPermissions(CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        c.pause().resume();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void forcedInGameRequestAsksAgainAfterARefusalAndSendsAPermanentRefusalToSettings() {
        ActivityController<DynamicPermissionsRequestActivity> c = dynamic(true, new String[]{CAMERA}, new String[]{"scan friend codes"});
        ShadowActivity.PermissionsRequest first = shadowOf(c.get()).getLastRequestedPermission();
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true); // refused once
        c.pause().resume();
        assertEquals("The game needs:\n    scan friend codes\n", message(dialog()));
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(c.get()).getLastRequestedPermission();
        assertNotSame(first, again); // asked again, not sent to Settings

        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false); // don't ask again
        c.pause().resume();
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertSame(again, shadowOf(c.get()).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(c.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void privacyScreenAcceptRecordsConsentAndOpensTheGameRefuseExits() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putBoolean("ZENVORIO_FORCE_PRIVACY", true);
        ShowForcePrivacyActivity refused = Robolectric.buildActivity(ShowForcePrivacyActivity.class).setup().get();
        assertEquals("Refuse", button(dialog(), DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tap(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(nextStarted(refused));

        ShowForcePrivacyActivity screen = Robolectric.buildActivity(ShowForcePrivacyActivity.class).setup().get();
        assertTrue(BaseGameActivity.getSDK().isShowForcePrivacy(screen));
        assertTrue(message(dialog()).startsWith("Before you play, please read and accept our Privacy Policy."));
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(BaseGameActivity.class.getName(), nextStarted(screen));
        assertFalse(BaseGameActivity.getSDK().isShowForcePrivacy(screen));
    }
}
