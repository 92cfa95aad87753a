package com.zenvorio.thirdparty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import java.util.Locale;

/** 模拟器检测 (EasyProtector 的做法): 已知模拟器硬件名直接判定, 否则可疑项超过 3 个即判为模拟器 */
public class EmulatorCheckUtil {
    private EmulatorCheckUtil() {
    }
    private static class SingletonHolder {
        private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();
    }
    public static final EmulatorCheckUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isEmulator(Context context) {
        CommandUtil cmd = CommandUtil.getSingleInstance();
        if (has(cmd.getProperty("ro.hardware"), "goldfish", "ranchu", "vbox86", "nox", "ttvm", "android_x86")) {
            return true;
        }
        int suspect = 0;
        if (has(cmd.getProperty("ro.build.flavor"), "vbox", "sdk_gphone")) suspect++;
        if (has(cmd.getProperty("ro.product.model"), "google_sdk", "emulator", "android sdk built for")) suspect++;
        if (has(cmd.getProperty("ro.product.manufacturer"), "genymotion", "netease")) suspect++;
        if (has(cmd.getProperty("ro.product.board"), "android", "goldfish")) suspect++;
        if (has(cmd.getProperty("ro.board.platform"), "android")) suspect++;
        if (TextUtils.isEmpty(cmd.getProperty("gsm.version.baseband"))) suspect++;
        if (cmd.exec("cat /proc/self/cgroup") == null) suspect++;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) suspect++;
            if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) suspect++;
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null) suspect++;
        }
        return suspect > 3;
    }

    private static boolean has(String value, String... keys) {
        if (value == null) {
            return false;
        }
        value = value.toLowerCase(Locale.ROOT);
        for (String key : keys) {
            if (value.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
