package com.pn.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.FacebookHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * SDK 通用工具类：设备/应用信息、配置、多语言文本、权限过滤、退出游戏等
 */
public class PnUtils {
    private static final String TAG = "PnSDK PnUtils";
    private static final String KEY_GUID = "guid";

    // 防重复点击时间戳（秒）
    public static long lastClick = 0;

    private static WeakReference<Activity> signActivity;
    private static AlertDialog exitDialog;

    public interface IReadFileContent {
        void onReadFileContent(String content);
    }

    private static Context app() {
        return PnApplication.mPnApplication;
    }

    private static String sp(String key) {
        Object value = PnSP.get(key, "");
        return value == null ? "" : String.valueOf(value);
    }

    // ---------------- 多语言 ----------------

    /**
     * 翻译文本每次从 PnSP 读取，没有缓存可清
     */
    public static void clearCacheTranslateText() {
        PnLog.d(TAG, "clearCacheTranslateText()");
    }

    // ---------------- 设备 / 应用信息 ----------------

    /**
     * 每次安装唯一的 guid（带 "-" 的 UUID），保存在 PnSP
     */
    public static synchronized String getGuid() {
        String guid = sp(KEY_GUID);
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            PnSP.put(KEY_GUID, guid);
            PnLog.d(TAG, "create guid: " + guid);
        }
        return guid;
    }

    /**
     * 异步获取设备id：优先 PnSP 中保存的，其次 ANDROID_ID，都没有时使用 guid。回调在子线程。
     */
    public static void initDeviceId(final Activity activity, final IDeviceIdListener listener) {
        final Context context = activity != null ? activity.getApplicationContext() : app();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceId = sp(PnSP.KEY_DEVICE_ID);
                if (TextUtils.isEmpty(deviceId)) {
                    try {
                        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    } catch (Exception e) {
                        PnLog.e(TAG, "get ANDROID_ID fail: " + e.getMessage());
                    }
                    // 9774d56d682e549c: 部分 2.2 设备的固定错误值
                    if (TextUtils.isEmpty(deviceId) || "9774d56d682e549c".equals(deviceId)) {
                        deviceId = getGuid().replace("-", "");
                    }
                    PnSP.put(PnSP.KEY_DEVICE_ID, deviceId);
                    PnSP.put(PnSP.KEY_NEW_DEVICE, "1");
                    PnLog.d(TAG, "initDeviceId(), new device: " + deviceId);
                } else {
                    PnSP.put(PnSP.KEY_NEW_DEVICE, "0");
                }
                if (listener != null) {
                    listener.onDeviceId(deviceId);
                }
            }
        }, "PnSDK-deviceId").start();
    }

    public static String getDeviceId() {
        return sp(PnSP.KEY_DEVICE_ID);
    }

    public static String getOAID() {
        return sp(PnSP.KEY_OAID);
    }

    public static String getSyslang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 屏幕分辨率，如 1080*2340
     */
    public static String getFbl() {
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getAppId() {
        return sp(PnSP.KEY_APPID);
    }

    public static String getAppKey() {
        return sp(PnSP.KEY_APPKEY);
    }

    public static String getLanguage() {
        return sp(PnSP.KEY_LANG_ID);
    }

    public static String getChannel() {
        return sp(PnSP.KEY_CHNNEL);
    }

    public static String getFirebaseToken() {
        return sp(PnSP.KEY_FIREBASE_TOKEN);
    }

    public static String getOneToken() {
        return sp(PnSP.KEY_ONE_TOKEN);
    }

    public static String getPackageName() {
        return app().getPackageName();
    }

    public static String getAppName() {
        return app().getApplicationInfo().loadLabel(app().getPackageManager()).toString();
    }

    private static PackageInfo packageInfo(int flags) throws PackageManager.NameNotFoundException {
        return app().getPackageManager().getPackageInfo(app().getPackageName(), flags);
    }

    public static String getVersion() {
        try {
            return packageInfo(0).versionName;
        } catch (Exception e) {
            PnLog.e(TAG, "getVersion() fail: " + e.getMessage());
            return "";
        }
    }

    public static long getVersionCode() {
        try {
            return PackageInfoCompat.getLongVersionCode(packageInfo(0));
        } catch (Exception e) {
            PnLog.e(TAG, "getVersionCode() fail: " + e.getMessage());
            return 0;
        }
    }

    /**
     * 应用签名哈希（Base64(SHA-1(签名证书))，即 Facebook key hash），缓存于 PnSP "hashkey"
     */
    public static String getHashKey() {
        String hashKey = sp(PnSP.KEY_HASH_KEY);
        if (!TextUtils.isEmpty(hashKey)) {
            return hashKey;
        }
        try {
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                signatures = packageInfo(PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            } else {
                signatures = packageInfo(PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures != null && signatures.length > 0) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                hashKey = Base64.encodeToString(md.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
                PnSP.put(PnSP.KEY_HASH_KEY, hashKey);
                return hashKey;
            }
        } catch (Exception e) {
            PnLog.e(TAG, "getHashKey() fail: " + e.getMessage());
        }
        return "";
    }

    public static boolean hasSimCard() {
        try {
            TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 网络类型：wifi / ethernet / 2g / 3g / 4g / 5g / mobile / none / unknown
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc == null) {
                return "none";
            }
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            }
            if (!nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "unknown";
            }
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getDataNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "mobile";
                    default:
                        return "3g";
                }
            } catch (SecurityException e) {
                // 没有 READ_PHONE_STATE 权限
                return "mobile";
            }
        } catch (Exception e) {
            PnLog.e(TAG, "getNetworkType() fail: " + e.getMessage());
            return "unknown";
        }
    }

    public static boolean fcmEnabled() {
        return NotificationManagerCompat.from(app()).areNotificationsEnabled();
    }

    /**
     * @return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE(0) 或 SCREEN_ORIENTATION_PORTRAIT(1)
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 分享图片用的 FileProvider authority（壳工程声明为 "<包名>.fileProvider"）
     */
    public static String getFileproviderAuthorities() {
        return app().getPackageName() + ".fileProvider";
    }

    // ---------------- 配置 / 状态 ----------------

    /**
     * config.json 的 "providers" 数组中是否包含该登录方式
     */
    public static boolean containProvider(String provider) {
        JSONObject config = PnApplication.configJSONObject;
        JSONArray providers = config == null ? null : config.optJSONArray("providers");
        if (providers != null) {
            for (int i = 0; i < providers.length(); i++) {
                if (TextUtils.equals(provider, providers.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 调试追踪开关（AppsFlyer/AppLog 调试日志），随 SDK 日志开关
     */
    public static boolean isPrivateTrackLog() {
        return PnLog.isOutLog;
    }

    /**
     * 是否需要定时防沉迷检查：国内包（无 Facebook 配置）且已登录
     */
    public static boolean isAntiaddiction() {
        return Api.isSigned() && !FacebookHelper.hasFacebookAppId();
    }

    /**
     * 防沉迷状态（tempCache "privateAntiAStatus"），不会返回 null
     */
    public static String getAAStatus() {
        String status = PnApplication.tempCache.get(PnTemp.KEY_TEMP_PRIVATE_ANTI_STATUS);
        return status == null ? "" : status;
    }

    // ---------------- JSON / assets ----------------

    public static boolean isJSONObject(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJSONArray(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            new JSONArray(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            PnLog.e(TAG, "read asset " + path + " fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * 读取 assets 文本文件，失败返回 ""
     */
    public static String getAssetsJson(String assetPath) {
        String content = readAsset(app(), assetPath);
        return content == null ? "" : content;
    }

    /**
     * 读取 assets 中 path + ext 文件（ext 可带或不带 "."），内容通过回调返回，失败返回 ""
     */
    public static void readAssetFileContent(Context context, String path, String ext, IReadFileContent listener) {
        String file = path == null ? "" : path.replace("file:///android_asset/", "");
        if (!TextUtils.isEmpty(ext)) {
            file = (ext.startsWith(".") || file.endsWith(".")) ? file + ext : file + "." + ext;
        }
        String content = readAsset(context != null ? context : app(), file);
        PnLog.d(TAG, "readAssetFileContent(" + file + "), found: " + (content != null));
        if (listener != null) {
            listener.onReadFileContent(content == null ? "" : content);
        }
    }

    // ---------------- 权限 ----------------

    /**
     * 只保留 AndroidManifest.xml 中声明了的权限
     */
    public static List<String> checkPermissions(Activity activity, String... permissions) {
        List<String> result = new ArrayList<>();
        if (permissions == null) {
            return result;
        }
        try {
            String[] declared = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            List<String> declaredList = declared == null ? new ArrayList<String>() : Arrays.asList(declared);
            for (String permission : permissions) {
                if (declaredList.contains(permission)) {
                    result.add(permission);
                } else {
                    PnLog.w(TAG, "permission not declared in AndroidManifest.xml: " + permission);
                }
            }
        } catch (Exception e) {
            PnLog.e(TAG, "checkPermissions() fail: " + e.getMessage());
        }
        return result;
    }

    /**
     * 去掉普通权限（安装时即授予），只保留需要运行时申请的危险权限；系统不认识的权限保留
     */
    public static List<String> excludeNormalPermissions(List<String> permissions) {
        List<String> result = new ArrayList<>();
        if (permissions == null) {
            return result;
        }
        PackageManager pm = app().getPackageManager();
        for (String permission : permissions) {
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                int protection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? info.getProtection() : info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                if (protection == PermissionInfo.PROTECTION_DANGEROUS) {
                    result.add(permission);
                } else {
                    PnLog.d(TAG, "exclude normal permission: " + permission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                result.add(permission);
            }
        }
        return result;
    }

    // ---------------- 页面 / Activity ----------------

    public static void addSignActivity(Activity activity) {
        signActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static void finshSignActivity() {
        Activity activity = signActivity == null ? null : signActivity.get();
        signActivity = null;
        if (activity != null && !activity.isFinishing()) {
            PnLog.d(TAG, "finshSignActivity(): " + activity.getLocalClassName());
            activity.finish();
        }
    }

    /**
     * 地址带 "disable_close_btn" 时页面不可关闭（防沉迷等），标记为隐藏关闭；fragment 可为 null（无界面 JsApi）
     */
    public static void checkCloseBtnStatus(BaseFragment fragment, String url) {
        if (fragment == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains("disable_close_btn")) {
            PnLog.d(TAG, "checkCloseBtnStatus(), disable_close_btn: " + url);
            fragment.setHiddenClose(true);
        }
    }

    /**
     * 在外部应用中打开地址
     *
     * @param isScheme true：非 http(s) 协议，交给能处理该协议的应用；false：网页地址，用浏览器打开
     */
    public static void startUrlByBrowser(Context context, String url, boolean isScheme) {
        if (context == null || TextUtils.isEmpty(url)) {
            PnLog.e(TAG, "startUrlByBrowser(), context or url is empty, return!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!isScheme) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PnLog.e(TAG, "startUrlByBrowser(), no activity for: " + url);
        }
    }

    /**
     * 弹框询问是否退出游戏，确认后退出
     */
    public static void isExitGame(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            PnLog.e(TAG, "isExitGame(), activity is null or finishing, return!");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exitDialog != null && exitDialog.isShowing()) {
                    return;
                }
                boolean zh = Locale.getDefault().getLanguage().equals("zh");
                exitDialog = new AlertDialog.Builder(activity)
                        .setMessage(zh ? "确定退出游戏吗？" : "Exit the game?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                exitDialog = null;
                            }
                        })
                        .create();
                exitDialog.show();
            }
        });
    }

    public static void exit() {
        PnLog.i(TAG, "exit()");
        PnApplication.exitApp();
    }
}
