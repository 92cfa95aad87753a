/*
 * Key-value persistence over one private SharedPreferences file named "pn_shared", plus the key
 * names the SDK stores under. The static handle is created by init, or lazily by put, get and
 * remove from the global PnApplication instance, so calls work before init once that object
 * exists. put picks a typed editor method from the value's class and commits. get does not know
 * the stored type, so it tries the typed getters in turn.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

public class PnSP {
    private static final String TAG = "PnSDK PnSP";
    /**
     * Shared by all methods; it stays null until init or the first put, get or remove.
     */
    private static SharedPreferences sharedPreferences = null;
    private static final String FILE_NAME = "pn_shared";
    // sdk自有退出标识
    public static final String KEY_PRIVATE_EXIT_FLAG = "privateEXITFlag";
    // sdk自有商品标识
    public static final String KEY_PRIVATE_PRODUCT_FLAG = "privateProductIdFlag";
    public static final String KEY_DENIED_PERMISSIONS = "deniedPermissions";
    public static final String KEY_ONE_TOKEN = "oneToken";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_TRANSLATES_CONTENT = "translateContent";
    public static final String KEY_FIREBASE_TOKEN = "firebaseToken";

    /**
     *  初始化 SharePreference 方法
     */
    public static void init(Context context) {
        // Only the first call takes effect; contexts passed in later calls are ignored.
        if (sharedPreferences == null) {
            PnLog.d(TAG, "sharedPreferences is null,init sharedPreferences.");
            sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存泛型数据 (定制类型)
     *
     * @param key   键
     * @param value 值
     */
    public static void put(String key, Object value) {
        if (sharedPreferences == null) {
            PnLog.e(TAG, "put(),PnSP not initial ! 重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value deletes the key, so put(key, null) behaves like remove(key).
        if (value == null) {
            PnLog.d(TAG, "put(), value is null, remove key");
            editor.remove(key);
            editor.commit();
        } else if (value != null && value instanceof JSONObject) {
            PnLog.v(TAG, "JSONObject.toString: " + value.toString());
            editor.putString(key, value.toString());
            editor.commit();
        } else {
            String type = value.getClass().getSimpleName();
            PnLog.d(TAG, "put(),key: " + key + ", value: " + value.toString() + ", type: " + type);
            // The type is chosen by simple class name. Anything not listed, such as a Double 1.5,
            // is stored as the String "1.5" and later read back as a String.
            if ("String".equals(type)) {
                editor.putString(key, String.valueOf(value));
            } else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) value);
            } else if ("Long".equals(type)) {
                editor.putLong(key, (Long) value);
            } else {
                try {
                    PnLog.d(TAG, "未知类型，转换成字符串存储。");
                    editor.putString(key, value.toString());
                } catch (Exception e) {
                    PnLog.e(TAG, "未知类型，存储失败！");
                    e.printStackTrace();
                }
            }
            // commit writes synchronously on the calling thread before returning.
            editor.commit();
        }
    }

    /**
     * 获取保存的数据
     *
     * @param key          键
     * @return 键对应的值
     */
    public static Object get(String key, Object defaultObject) {
        PnLog.v(TAG, "get() , key: " + key);
        return getUniversal(key, defaultObject);
    }

    public static Object getUniversal(String key, Object defaultObject) {
        // Falls back to the application object when init was never called; if that is also null,
        // null is returned instead of the default.
        if (sharedPreferences == null) {
            PnLog.e(TAG, "get PnSP not initial ! 重新初始化");
            if (PnApplication.mPnApplication != null) {
                sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            }
        }
        if (sharedPreferences == null) {
            PnLog.e(TAG, "严重问题，不应该输出该日志，因电池管理内存被回收！" + "sharedPreferences is null!");
            return null;
        }
        //判空数据
        if (!sharedPreferences.contains(key)) {
            // A missing key returns defaultObject exactly as given, with no conversion.
            PnLog.d(TAG, "sharedPreferences not contains '" + key + "', return defaultValue");
            return defaultObject;
        }
        // The stored type is unknown, so getters are tried in the order String, int, long,
        // boolean, float. A getter for the wrong type throws ClassCastException, and the next one
        // is tried. For example, a stored long 5 with default 0 fails as String and as int, then
        // getLong returns 5L.
        try {
            defaultObject = sharedPreferences.getString(key, String.valueOf(defaultObject));
            return defaultObject;
        } catch (Exception e) {
            PnLog.w(TAG, "sharedPreferences.getString(" + key + ") has exception,return defaultValue: " + defaultObject);
        }
        try {
            // The default is converted through its string form before each numeric read, so it
            // must parse as that number. With a default of "" or null, Integer.valueOf and
            // Long.valueOf both throw, and a stored int or long is not returned.
            defaultObject = sharedPreferences.getInt(key, Integer.valueOf(String.valueOf(defaultObject)));
            return defaultObject;
        } catch (Exception e) {
            PnLog.w(TAG, "sharedPreferences.getInt(" + key + ") has exception,return defaultValue: " + defaultObject);

        }
        try {
            defaultObject = sharedPreferences.getLong(key, Long.valueOf(String.valueOf(defaultObject)));
            return defaultObject;
        } catch (Exception e) {
            PnLog.w(TAG, "sharedPreferences.getLong(" + key + ") has exception,return defaultValue: " + defaultObject);
        }
        try {
            // Boolean.valueOf never throws, so this step fails only when the stored value is not a
            // boolean.
            defaultObject = sharedPreferences.getBoolean(key, Boolean.valueOf(String.valueOf(defaultObject)));
            return defaultObject;
        } catch (Exception e) {
            PnLog.w(TAG, "sharedPreferences.getBoolean(" + key + ") has exception,return defaultValue: " + defaultObject);
        }
        try {
            defaultObject = sharedPreferences.getFloat(key, Float.valueOf(String.valueOf(defaultObject)));
            return defaultObject;
        } catch (Exception e) {
            PnLog.w(TAG, "sharedPreferences.getFloat(" + key + ") has exception,return defaultValue: " + defaultObject);
        }
        // Reached only when every getter failed; the default is returned unchanged, because failed
        // attempts never assign it.
        PnLog.w(TAG, "sharedPreferences.get(" + key + ") unkonw type has exception,return defaultValue ");
        return defaultObject;
    }

    /**
     * 删除指定key的值
     *
     * @param key 键
     */
    public static void remove(String key) {
        // Uses the same lazy fallback as put, so remove also needs PnApplication.mPnApplication
        // when init has not run.
        if (sharedPreferences == null) {
            PnLog.e(TAG, "remove PnSP not initial ! 重新初始化");
            sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).commit();
    }
    //sdk-key
    public static final String KEY_APPID = "appid";
    public static final String KEY_APPKEY = "appkey";
    public static final String KEY_CHNNEL = "channel";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_HASH_KEY = "hashkey";
    public static final String KEY_NEW_DEVICE = "new";
    public static final String KEY_SERVER_CONFIG = "config";
    /**
     * Read by PnJwtUtil.parseJwt as the source of the account claims.
     */
    public static final String KEY_JWT = "jwt";
    public static final String KEY_UID = "UID";
    public static final String KEY_OPEN_TIME = "opentime";
    public static final String KEY_LOCAL_CONFIG_JSON = "localConfigJson";
    public static final String KEY_LANG_ID = "langid";
    public static final String KEY_MAIN_CLASS_NAME = "mainClassName";
    public static final String KEY_OAID = "oaid";
}
