package com.zenvorio.gamety;

import static com.pn.sdk.SdkBridgeTest.assertExits;
import static com.zenvorio.gamety.LaunchFlowTest.app;
import static com.zenvorio.gamety.PermissionScreensTest.AUDIO;
import static com.zenvorio.gamety.PermissionScreensTest.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.zenvorio.thirdparty.CommandUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/** NativePlatform, the calls the Unity game makes on the running BaseGameActivity. */
@RunWith(RobolectricTestRunner.class)
public class NativePlatformTest {
    BaseGameActivity game;
    NativePlatform np;
    Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Field paths = FileProvider.class.getDeclaredField("sCache"); // its roots, kept per JVM: this test's dirs
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        game = LaunchFlowTest.startGame().get();
        np = BaseGameActivity.getNativePlatform();
        np.mUUID = null;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void deviceFacts() {
        assertEquals("robolectric,35,15", np.getOSVersion());
        assertEquals(35, np.getAPILevel());
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", np.getUUID());
        Locale.setDefault(new Locale("pt", "br"));
        assertEquals("BR", np.getCountryCode());
        String arch = System.getProperty("os.arch");
        int expected = arch.equals("aarch64") ? 2 : arch.startsWith("arm") ? 1 : arch.equals("x86") ? 0 : 3;
        assertEquals(expected, np.getCPUArch());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3072, np.getTotalMemory());

        np.setBrightness(0.25f);
        assertEquals(0.25f, game.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(0.25f, np.getBrightness(), 0);

        assertFalse(np.hasNotchInScreen());
        assertEquals(24, np.getNotchSize()); // status bar height, px at mdpi
    }

    @Test
    public void aSignalStrengthChangeIsReturnedAndSentToTheGame() {
        TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        assertEquals(20, np.getSingalStrength()); // asu of -73 dBm
        assertEquals("SDKHandler.ActionSingalStrenthChanged(20)", UnityPlayer.sMessages.get(UnityPlayer.sMessages.size() - 1));
    }

    @Test
    public void emulatorCheckCountsTheSignsOfAnEmulator() {
        assertTrue(np.isEmulator()); // the test device: no baseband, camera flash, bluetooth nor light sensor
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(Shadow.newInstanceOf(Sensor.class));
        ShadowSystemProperties.override("gsm.version.baseband", "21C20B686S000C000");
        assertFalse(np.isEmulator());
        ShadowSystemProperties.override("ro.hardware", "ranchu");
        assertTrue(np.isEmulator());
    }

    @Test(timeout = 30000)
    public void aCommandsWholeOutputIsReadEvenPastThePipeBuffer() {
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 20000; i++) lines.append(i).append('\n');
        assertEquals(lines.toString(), CommandUtil.getSingleInstance().exec("seq 20000"));
    }

    @Test
    public void permissionsRequestHasAndRejectedPermanently() {
        np.requestPermission(CAMERA + ";" + AUDIO);
        ShadowActivity.PermissionsRequest req = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, AUDIO}, req.requestedPermissions);
        assertEquals(0x90, req.requestCode);
        assertFalse(Utils.getIsFirstRequestPerm(game, CAMERA));

        assertFalse(np.hasPermission(CAMERA));
        shadowOf(app()).grantPermissions(CAMERA);
        assertTrue(np.hasPermission(CAMERA));

        assertTrue(np.isRejectPermanently(AUDIO)); // asked, refused, no rationale: "don't ask again"
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        assertFalse(np.isRejectPermanently(AUDIO));
        assertFalse(np.isRejectPermanently(Manifest.permission.READ_PHONE_STATE)); // never asked
    }

    @Test
    public void settingsCameraAndAlbumIntents() throws Exception {
        np.goIntentSetting();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenvorio.gamety", settings.getDataString());

        np.takePhoto();
        ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(41112, camera.requestCode);
        // a content Uri of the app's FileProvider: a file:// Uri may not leave the app (FileUriExposedException)
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.zenvorio.gamety.fileProvider/external_cache/zone_temp.jpg", output.toString());
        app().getContentResolver().openOutputStream(output).write(7); // (closing it needs java.io opened to Robolectric)
        assertTrue(new File(game.getExternalCacheDir(), "zone_temp.jpg").isFile());

        np.openAlbum();
        ShadowActivity.IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        assertEquals(41111, album.requestCode);
    }

    @Test
    public void savePhotoToTheGalleryAndShareIt() throws Exception {
        File shot = new File(game.getCacheDir(), "shot.png");
        try (OutputStream os = new FileOutputStream(shot)) {
            os.write(new byte[]{1, 2, 3});
        }
        assertFalse(np.savePhoto2Gallery(new File(game.getCacheDir(), "none.png").getPath(), "none.png"));
        assertTrue(np.savePhoto2Gallery(shot.getPath(), "shot.png"));
        assertFalse(shot.exists());
        File saved = new File(np.getSavePhotoPath());
        assertTrue(saved.getPath().endsWith("/DCIM/LightOfThel/shot.png"));
        Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        np.sharePhoto(np.getSavePhotoPath());
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zenvorio.gamety.fileProvider/zenvorio_gallery/shot.png", stream.toString());
        assertArrayEquals(new byte[]{1, 2, 3}, app().getContentResolver().openInputStream(stream).readAllBytes());
    }

    @Test
    public void sharePhotoSharesTheGivenPhoto() {
        np.sharePhoto(new File(game.getExternalCacheDir(), "card.png").getPath());
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.zenvorio.gamety.fileProvider/external_cache/card.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void restartRelaunchesTheLauncherAndEndsTheProcess() {
        assertExits(() -> np.restartApp());
        Intent relaunch = shadowOf(game).getNextStartedActivity();
        assertEquals(BaseGameActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
    }
}
