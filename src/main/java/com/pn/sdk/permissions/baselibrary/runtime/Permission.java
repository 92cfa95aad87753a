package com.pn.sdk.permissions.baselibrary.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限 -> 权限组的翻译 key（H5 权限页面按 key 显示对应语言的文本）
 * transformTextKey: 权限组名称 key，例如 PERMISSIONS_CAMERA
 * showTextKey: 权限组用途说明 key，例如 PERMISSIONS_CAMERA_DESC
 * 同一组的多个权限只出现一次，顺序与传入的权限一致
 */
public class Permission {
    private static final Map<String, String> GROUPS = new HashMap<>();

    private static void group(String key, String... permissions) {
        for (String permission : permissions) {
            GROUPS.put("android.permission." + permission, key);
        }
    }

    static {
        group("PERMISSIONS_CAMERA", "CAMERA");
        group("PERMISSIONS_STORAGE", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_MEDIA_IMAGES",
                "READ_MEDIA_VIDEO", "READ_MEDIA_AUDIO", "READ_MEDIA_VISUAL_USER_SELECTED");
        group("PERMISSIONS_LOCATION", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "ACCESS_BACKGROUND_LOCATION");
        group("PERMISSIONS_MICROPHONE", "RECORD_AUDIO");
        group("PERMISSIONS_PHONE", "READ_PHONE_STATE", "READ_PHONE_NUMBERS", "CALL_PHONE", "ANSWER_PHONE_CALLS",
                "READ_CALL_LOG", "WRITE_CALL_LOG", "ADD_VOICEMAIL", "USE_SIP", "PROCESS_OUTGOING_CALLS");
        group("PERMISSIONS_CONTACTS", "READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS");
        group("PERMISSIONS_CALENDAR", "READ_CALENDAR", "WRITE_CALENDAR");
        group("PERMISSIONS_SMS", "SEND_SMS", "RECEIVE_SMS", "READ_SMS", "RECEIVE_WAP_PUSH", "RECEIVE_MMS");
        group("PERMISSIONS_SENSORS", "BODY_SENSORS", "BODY_SENSORS_BACKGROUND", "ACTIVITY_RECOGNITION");
        group("PERMISSIONS_NEARBY_DEVICES", "BLUETOOTH_SCAN", "BLUETOOTH_CONNECT", "BLUETOOTH_ADVERTISE", "NEARBY_WIFI_DEVICES");
        group("PERMISSIONS_NOTIFICATIONS", "POST_NOTIFICATIONS");
        group("PERMISSIONS_OVERLAY", "SYSTEM_ALERT_WINDOW");
    }

    /**
     * 权限组名称 key；未知权限为 PERMISSIONS_OTHER
     */
    public static List<String> transformTextKey(String[]... groups) {
        List<String> keys = new ArrayList<>();
        for (String[] permissions : groups) {
            for (String permission : permissions) {
                String key = GROUPS.containsKey(permission) ? GROUPS.get(permission) : "PERMISSIONS_OTHER";
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * 权限组用途说明 key（名称 key + "_DESC"）
     */
    public static List<String> showTextKey(String[] permissions) {
        List<String> keys = transformTextKey(permissions);
        for (int i = 0; i < keys.size(); i++) {
            keys.set(i, keys.get(i) + "_DESC");
        }
        return keys;
    }
}
