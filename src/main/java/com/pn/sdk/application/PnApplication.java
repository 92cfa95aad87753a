/*
 * Bootstraps the SDK when the host process starts: onCreate hands the Application to
 * initPnProvider, which caches the bundled config.json in memory and preferences, starts AppsFlyer
 * and Alibaba push when their keys are configured, loads a native library, records the launcher
 * activity's class name and registers lifecycle callbacks. Those callbacks count started
 * activities to track foreground state and keep weak references to live activities for exitApp.
 * They also drive a repeating two-minute task on a shared Handler that loads alive.html, plus
 * antiaddiction.html when anti-addiction is on, in off-screen web views. checkAntiAddiction and
 * checkRestartAntiAddiction share a counter that pauses and resumes that task. All state is static
 * and shared process-wide.
 */
package com.pn.sdk.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.ano.gshell.AnoApplication;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取context，进行初始化
 */
public class PnApplication extends AnoApplication {
    private static final String TAG = "PnSDK PnApplication";
    /**
     * Parsed form of config.json, set in initPnProvider; it stays null if parsing fails.
     */
    public static JSONObject configJSONObject;
    public static Application mPnApplication;
    /**
     * Holds the raw config.json text under the key "config".
     */
    public static Map<String, String> tempCache = new HashMap<>();
    /**
     * Number of disable_fcm_dialog pages currently holding the alive task paused;
     * checkAntiAddiction raises it and checkRestartAntiAddiction lowers it.
     */
    public static int disableFcmDialogNum = 0;
    private static String AF_DEV_KEY;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, and
     * aliveTask runs on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * 1000 * 60 * 2 = 120000 ms, so the task fires every two minutes.
     */
    private static final int ALIVE_INTERVAL = 1000 * 60 * 2;
    /**
     * Reposts itself after each run, so once posted it repeats until removed; removing it while it
     * waits stops the whole cycle.
     */
    private static final Runnable aliveTask = new Runnable() {
        @Override
        public void run() {
            PnLog.d(TAG, "执行定时任务");
            if (PnUtils.isAntiaddiction()) {
                PnLog.d(TAG, "防沉迷检查");
                // Anonymous web view with an empty onPageData; it is never attached to a layout,
                // only used to run the page's script with the PnSDKNative bridge.
                PnWebView pnWebView = new PnWebView(mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
                pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/antiaddiction.html");
            }
            // Runs after the anti-addiction check, and the repost comes last so the next run is
            // scheduled even when the check is skipped.
            onAlive();
            handler.postDelayed(this, ALIVE_INTERVAL);
        }
    };
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; a value above zero means at
     * least one activity is visible.
     */
    private static int startedActivityCount = 0;
    public static boolean isForground = false;
    /**
     * Set when the app comes to the foreground with a signed-in user and a Facebook app id;
     * onActivityResumed reads it to trigger Api.onRePurchasesDelayed on the main screen.
     */
    public static boolean repay = false;
    /**
     * Works with the stored privateEXITFlag in onActivityDestroyed: both must be true to exit, and
     * it is reset to true whenever exit is skipped, so a false value suppresses only one
     * destruction.
     */
    public static boolean tempExitFlag = true;
    /**
     * Weak references so this list never keeps a destroyed activity in memory; exitApp walks it to
     * finish whatever is still alive.
     */
    private static ArrayList<WeakReference<Activity>> sActivity = new ArrayList<>();
    /**
     * URLs that checkAntiAddiction will not count; cleared when the pause counter drops back to
     * zero.
     */
    private static List<String> addictionList = new ArrayList<>();

    /**
     * Removing the pending callback is enough to stop the cycle, because aliveTask only reposts
     * itself when it actually runs.
     */
    private static void pauseDelayed() {
        if (handler != null) {
            PnLog.d(TAG, "pauseDelayed removeCallbacks");
            handler.removeCallbacks(aliveTask);
        }
    }

    /**
     * Only restarts while in the foreground; the remove before the post keeps at most one copy of
     * the task queued.
     */
    private static void restartDelayed() {
        if (isForground) {
            if (handler != null) {
                PnLog.d(TAG, "restartDelayed postDelayed");
                handler.removeCallbacks(aliveTask);
                handler.postDelayed(aliveTask, ALIVE_INTERVAL);
            }
        }
    }

    /**
     * super.onCreate runs first so the base application is initialised before the SDK uses this
     * context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initPnProvider(this);
    }

    /**
     * 接口，已弃用
     * @param application
     */
    @Deprecated
    public static void onCreate(Application application) {
        PnLog.d(TAG, "api onCreate，Deprecated");
    }

    /**
     *
     * @param context: 上下文
     */
    public static void initPnProvider(Context context) {
        PnLog.d(TAG, "initPnProvider()");

        // Appliction引用
        mPnApplication = (Application) (context);
        // 本地config.json
        String configJson = PnUtils.getAssetsJson("pnsdk/config.json");
        PnLog.v(TAG, "configJson: " + configJson);
        tempCache.put("config", configJson);
        // 存sp中
        PnSP.put("localConfigJson", configJson);
        // Clears any exit request left from a previous run so the first destruction of
        // PnMainActivity does not call exitApp.
        PnSP.remove("privateEXITFlag");
        // 将config转换为JsonObject
        try {
            // On a JSONException the error is only printed and initialisation continues with
            // configJSONObject unchanged.
            configJSONObject = new JSONObject(configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 初始化appflyer
        initAppFlyer();
        // 获取Application生命周期回调，获取Activity
        mPnApplication.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
        // A missing library raises UnsatisfiedLinkError, which the final Error clause catches, so
        // startup carries on without it.
        try {
            PnLog.d(TAG, "初始化oaid");
            System.loadLibrary("secsdk");
        } catch (NoClassDefFoundError error) {
            PnLog.e(TAG, "System.loadLibrary libmsaoaidsec.so not found!");
            error.printStackTrace();
        } catch (Exception e) {
            PnLog.e(TAG, "System.loadLibrary libmsaoaidsec.so fail!");
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        // 初始化ali channel
        initCloudChannel(mPnApplication);

        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // resulting NullPointerException is caught and the previously stored mainClassName stays
        // in place.
        try {
            PnLog.v(TAG, "获取主页面className");
            PackageManager packageManager = mPnApplication.getPackageManager();
            // 获取待开启的主面的Intent
            Intent intent = packageManager.getLaunchIntentForPackage(mPnApplication.getPackageName());
            ComponentName component = intent.getComponent();
            String className = component.getClassName();
            if (!TextUtils.isEmpty(className)) {
                PnLog.d(TAG, "mainClassName: " + className);
                // The lifecycle callbacks compare against this value to recognise the main screen.
                PnSP.put("mainClassName", className);
            }
        } catch (Exception e) {
            PnLog.e(TAG, "获取主页面className发生异常");
            e.printStackTrace();
        }

        //初始化多语言
        Api.getInstance().requestMutilingualText();
    }

    /**
     * 初始化appflyer
     */
    private static void initAppFlyer() {
        // 1. 获取AF_DEV_KEY
        AF_DEV_KEY = PnConfigParameterUtil.getConfig("appflyer");
        PnLog.d(TAG, "AF_DEV_KEY: " + AF_DEV_KEY);
        if (TextUtils.isEmpty(AF_DEV_KEY)) {
            PnLog.e(TAG, "appflyer key is empty , initAppFlyer return! ");
            return;
        }

        // 监听回调
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    PnLog.d(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                PnLog.e(TAG, "AppFlyer,error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    PnLog.d(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                PnLog.e(TAG, "AppFlyer,error onAttributionFailure : " + errorMessage);
            }
        };

        // 3. 初始化appflyer
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, mPnApplication.getApplicationContext());
        AppsFlyerLib.getInstance().start(mPnApplication);

        // 如果是调试模式
        if (PnUtils.isPrivateTrackLog()) {
            PnLog.d(TAG, "AppsFlyerLib setDebugLog true");
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // 获取guid
        String guid = PnUtils.getGuid();
        // Hyphens are stripped before sending, e.g. "ab-12-cd" becomes "ab12cd", and the result is
        // attached as ta_distinct_id.
        if (!TextUtils.isEmpty(guid)) {
            // 去掉guid中的-
            PnLog.d(TAG, "Origin guid: " + guid);
            guid = guid.replaceAll("-", "");
            PnLog.d(TAG, "After parsing guid: " + guid);

            HashMap<String, Object> CustomDataMap = new HashMap<>();
            CustomDataMap.put("ta_distinct_id", guid);
            AppsFlyerLib.getInstance().setAdditionalData(CustomDataMap);
        }

    }

    /**
     * 初始化ali channel
     * @param applicationContext
     */
    private static void initCloudChannel(Context applicationContext) {
        PnLog.v(TAG, "ali cloud push, initCloudChannel");

        try {
            String alipushId = PnConfigParameterUtil.getConfig("alipush_id");
            String alipushSecret = PnConfigParameterUtil.getConfig("alipush_secret");
            PnLog.d(TAG, "AlipushId: " + alipushId);
            if (TextUtils.isEmpty(alipushId) || TextUtils.isEmpty(alipushSecret)) {
                PnLog.w(TAG, "Alipush没有配置，return！");
                return;
            }

            // 初始化推送sdk
            createNotificationChannel(applicationContext);
            PushInitConfig initConfig = new PushInitConfig.Builder()
                    .application(mPnApplication)
                    .appKey(alipushId)
                    .appSecret(alipushSecret)
                    .build();
            PushServiceFactory.init(initConfig);
            final CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // 注册推送回调接口
            pushService.register(applicationContext, new CommonCallback() {

                @Override
                public void onSuccess(String response) {
                    // deviceToken
                    PnLog.d(TAG, "Init AliCloudchannel success");
                    // On successful registration the push device id is saved under "oneToken".
                    String deviceId = pushService.getDeviceId();
                    PnSP.put("oneToken", deviceId);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    PnLog.e(TAG, "Init AliCloudchannel failed! errorcode:" + errorCode +
                            ", errorMessage:" + errorMessage);
                }
            });

            // 获取meta-data中的icon设置中
            int iconId = -1;
            try {
                ApplicationInfo appInfo = mPnApplication.getPackageManager().getApplicationInfo(
                        mPnApplication.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    iconId = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (iconId != -1) {
                pushService.setNotificationSmallIcon(iconId);
            }

        } catch (Throwable e) {
            PnLog.e(TAG, "初始化ali失败，检查是否缺少包！");
            e.printStackTrace();
        }
    }

    /**
     * Channels exist only from API 26 (O); on older versions this does nothing. The channel id is
     * "ALI" with high importance, lights and vibration.
     */
    private static void createNotificationChannel(Context applicationContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PnLog.d(TAG, "createNotificationChannel()");
            NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(NOTIFICATION_SERVICE);
            String id = "ALI";
            CharSequence name = "Notification";
            String description = "";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Android reads this as alternating off/on durations in milliseconds, starting with
            // the delay before the first vibration.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * A single callback object handles all activities; counting, weak tracking and exit handling
     * all happen here.
     */
    private static Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                PnLog.i(TAG, "Lifecycle>>> onActivityCreated: " + activity);
                // Every created activity is tracked and another multilingual text request is made
                // each time.
                add(activity);
                Api.getInstance().requestMutilingualText();
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityStarted: " + activity);
                // Only the 0-to-1 transition counts as entering the foreground; later starts just
                // raise the counter.
                startedActivityCount++;
                if (!isForground) {
                    PnLog.i(TAG, "app into forground");
                    isForground = true;
                    if (Api.isSigned() && FacebookHelper.hasFacebookAppId()) {
                        repay = true;
                    }
                    if (null != handler) {
                        // The first run comes two minutes later, while onAlive below loads
                        // alive.html immediately.
                        handler.postDelayed(aliveTask, ALIVE_INTERVAL);
                    }
                    onAlive();
                }
            }

            // Only the activity whose class matches the stored launcher class triggers repurchase
            // checks and the Toutiao AppLog resume.
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityResumed: " + activity);

                String localClassName = activity.getLocalClassName();
                String componentName = activity.getComponentName().getClassName();
                String spMainClassName = (String) PnSP.get("mainClassName", "");
                PnLog.d(TAG, "localClassName: " + localClassName);
                PnLog.d(TAG, "componentName: " + componentName);
                PnLog.d(TAG, "spMainClassName: " + spMainClassName);
                PnLog.d(TAG, "PnMainActivity.class.getName(): " + PnMainActivity.class.getName());
                if (componentName.equals(spMainClassName)) {
                    PnLog.d(TAG, "主页面resumed!");
                    if (repay) {
                        PnLog.d(TAG, "主页面重回前台resumed!");
                        Api.onRePurchasesDelayed(activity);
                    }
                    if (DataHelper.hasToutiaoConfig()) {
                        PnLog.d(TAG, "has toudiao,AppLog.onResume()");
                        try {
                            // Wrapped in a Throwable catch so an absent Toutiao SDK class does not
                            // crash the host activity.
                            AppLog.onResume(activity);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityPaused: " + activity);
                String componentName = activity.getComponentName().getClassName();
                // Mirrors onActivityResumed: AppLog.onPause is only sent for the main screen when
                // Toutiao is configured.
                if (componentName.equals(PnSP.get("mainClassName", ""))) {
                    if (DataHelper.hasToutiaoConfig()) {
                        PnLog.d(TAG, "has toudiao,AppLog.onPause()");
                        try {
                            AppLog.onPause(activity);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityStopped: " + activity);
                // Example: A starts (1), B starts (2), A stops (1) and the app stays in the
                // foreground; B stops (0), the app is marked background and the alive task is
                // cancelled.
                startedActivityCount--;
                if (!isForgroundAppValue()) {
                    isForground = false;
                    PnLog.i(TAG, "app into background ");
                    if (null != handler) {
                        handler.removeCallbacks(aliveTask);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                PnLog.i(TAG, "Lifecycle>>> onActivitySaveInstanceState: " + activity);
            }

            // Only PnMainActivity triggers exit handling; every activity is removed from tracking
            // at the end, unless exitApp has already ended the process.
            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                PnLog.i(TAG, "Lifecycle>>> onActivityDestroyed: " + activity);
                String componentName = activity.getComponentName().getClassName();
                // Exits when both privateEXITFlag and tempExitFlag are true, signing the user out
                // first; otherwise tempExitFlag is restored to true for the next destruction.
                if (TextUtils.equals(componentName, PnMainActivity.class.getName())) {
                    if ((boolean) PnSP.get("privateEXITFlag", false) && tempExitFlag) {
                        PnLog.d(TAG, "onActivityDestroyed(): exitApp! privateEXITFlag:true");
                        PnSDK.signOut(activity);
                        exitApp();
                    } else {
                        tempExitFlag = true;
                        PnLog.d(TAG, "onActivityDestroyed(), privateEXITFlag:false");
                    }
                    // The cast requires PnMainActivity to be an AppCompatActivity, and the
                    // fragment in R.id.frameLayout must be a BaseFragment.
                    FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                    if (null != fragmentManager) {
                        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.frameLayout);
                        if (baseFragment != null && baseFragment.isHiddenClose()) {
                            // A hidden-close fragment together with anti-addiction status
                            // "restricted" ends the app; any other status only logs.
                            if (PnUtils.getAAStatus().equals("restricted")) {
                                PnLog.w(TAG, "onActivityDestroyed(),防沉迷状态，退出app！");
                                exitApp();
                            } else {
                                PnLog.d(TAG, "onActivityDestroyed(),不是防沉迷状态");
                            }
                        } else if (baseFragment != null) {
                            PnLog.d(TAG, "onActivityDestroyed(), baseFragment.isHiddenClose(): " + baseFragment.isHiddenClose());
                        } else {
                            PnLog.d(TAG, "onActivityDestroyed(), baseFragment is null!");
                        }
                    } else {
                        PnLog.d(TAG, "fragmentManager is null");
                    }
                }
                remove(activity);
            }
        };
    }

    /**
     * On API 23 and above, if either phone-state or storage permission is missing, both are
     * requested together with request code 0; exceptions are printed and ignored.
     */
    private static void checkPermission(Activity activity) {
        PnLog.d(TAG, "checkPermission");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //判断是否已经赋予权限
                int read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                int storage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (read != PackageManager.PERMISSION_GRANTED || storage != PackageManager.PERMISSION_GRANTED) {
                    //如果没有授予该权限，就去提示用户请求
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isForgroundAppValue() {
        return startedActivityCount > 0;
    }

    private static void add(Activity act) {
        if (act != null) {
            WeakReference<Activity> actRef = new WeakReference<>(act);
            sActivity.add(actRef);
        }
    }

    /**
     * Matches by identity and removes only the first match; the break is needed because removing
     * inside a loop bounded by the old size would otherwise shift indices and read past the end.
     */
    private static void remove(Activity act) {
        int size = sActivity.size();
        for (int i = 0; i < size; i++) {
            WeakReference<Activity> actRef = sActivity.get(i);
            Activity temp = actRef.get();
            if (temp == act) {
                sActivity.remove(actRef);
                break;
            }
        }
    }

    /**
     * Finishes every activity still referenced, clears the list, then System.exit(0) ends the
     * process, so code after a call to this method does not run.
     */
    public static void exitApp() {
        PnLog.i(TAG, "exitApp()");
        int size = sActivity.size();
        for (int i = 0; i < size; i++) {
            WeakReference<Activity> actRef = sActivity.get(i);
            Activity activity = actRef.get();
            if (activity != null) {
                PnLog.d(TAG, "exitApp finish(): " + activity.getLocalClassName());
                activity.finish();
            }
        }

        if (sActivity != null && sActivity.size() > 0) {
            sActivity.clear();
        }

        System.exit(0);
    }

    /**
     * 接口兼容
     *
     * @param url 页面地址
     */
    public static boolean checkAntiAddiction(String url) {
        PnLog.d(TAG, "**--checkAntiAddiction--**");
        if (!TextUtils.isEmpty(url) && url.contains("disable_fcm_dialog")) {
            PnLog.d(TAG, "checkAntiAddiction contains: disable_fcm_dialog");

            if (!addictionList.contains(url)) {
                disableFcmDialogNum += 1;
                PnLog.d(TAG, "checkAntiAddiction , pauseDelayed , disableFcmDialogNum: " + disableFcmDialogNum);
                pauseDelayed();
                return true;
            }
        }
        return false;
    }

    /**
     * Each call releases one pause; e.g. 2 becomes 1 and nothing restarts, 1 becomes 0, the list
     * is cleared and restartDelayed runs. At 0 it returns early so the counter never goes
     * negative.
     */
    public static void checkRestartAntiAddiction() {
        PnLog.d(TAG, "**--checkRestartAntiAddiction--**");
        if (disableFcmDialogNum <= 0) {
            PnLog.d(TAG, "checkRestartAntiAddiction donot need checkRestart! disableFcmDialogNum: " + disableFcmDialogNum);
            return;
        }

        disableFcmDialogNum -= 1;
        PnLog.d(TAG, "checkRestartAntiAddiction , closed addiction, disableFcmDialogNum: " + disableFcmDialogNum);

        // restartDelayed still does nothing while the app is in the background; onActivityStarted
        // will post the task on the next return to the foreground.
        if (disableFcmDialogNum <= 0) {
            addictionList.clear();
            PnLog.d(TAG, "checkRestartAntiAddiction , restartDelayed!");
            restartDelayed();
        }
    }

    /**
     * The web view is built inside a runnable handed to JsUtils.executeMain, since Android web
     * views must be created and used on the main thread.
     */
    private static void onAlive() {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "onAlive(),execute alive.html");
                PnWebView aliveWebView = new PnWebView(mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                aliveWebView.addJavascriptInterface(new JsApi(aliveWebView, null), "PnSDKNative");
                aliveWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/alive.html");
            }
        });
    }
}
