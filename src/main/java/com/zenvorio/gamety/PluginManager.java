package com.zenvorio.gamety;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * 插件管理: 持有渠道 SDK, NativePlatform, CommonSDK, 分享和推送插件, 把每个回调转给它们.
 * 插件在第一次 getInstance() 时创建 (Application.attachBaseContext, 主线程), 早于第一个 Activity.
 */
public class PluginManager {
    private static PluginManager sInstance;

    private final SDKBase mSDK = new SDKBase();
    private final NativePlatform mNativePlatform = new NativePlatform();
    private final CommonSDK mCommonSDK = new CommonSDK();
    private final ShareBase mShareSDK = new ShareBase();
    private final PushBase mPushSDK = new Push();
    private final List<PluginBase> mPlugins = Arrays.<PluginBase>asList(mSDK, mNativePlatform, mCommonSDK, mShareSDK, mPushSDK);

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    public SDKBase getSDK() { return mSDK; }
    public NativePlatform getNativePlatform() { return mNativePlatform; }
    public CommonSDK getCommonSDK() { return mCommonSDK; }
    public ShareBase getMobShareSDK() { return mShareSDK; }
    public PushBase getPushSDK() { return mPushSDK; }

    public void onApplicationAttachBaseContext(Application application, Context base) { for (PluginBase p : mPlugins) p.onApplicationAttachBaseContext(application, base); }
    public void onApplicationCreate(Application application) { for (PluginBase p : mPlugins) p.onApplicationCreate(application); }
    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) { for (PluginBase p : mPlugins) p.onApplicationConfigurationChanged(application, newConfig); }
    public void onApplicationTerminate(Application application) { for (PluginBase p : mPlugins) p.onApplicationTerminate(application); }
    public void onApplicationTrimMemory(Application application, int level) { for (PluginBase p : mPlugins) p.onApplicationTrimMemory(application, level); }
    public void onApplicationLowMemory(Application application) { for (PluginBase p : mPlugins) p.onApplicationLowMemory(application); }

    public void attachBaseContext(Context base) { for (PluginBase p : mPlugins) p.attachBaseContext(base); }
    public void onCreate(Activity activity, Bundle savedInstanceState) { for (PluginBase p : mPlugins) p.onCreate(activity, savedInstanceState); }
    public void onNewIntent(Intent intent) { for (PluginBase p : mPlugins) p.onNewIntent(intent); }
    public void onStart() { for (PluginBase p : mPlugins) p.onStart(); }
    public void onRestart() { for (PluginBase p : mPlugins) p.onRestart(); }
    public void onResume() { for (PluginBase p : mPlugins) p.onResume(); }
    public void onPause() { for (PluginBase p : mPlugins) p.onPause(); }
    public void onStop() { for (PluginBase p : mPlugins) p.onStop(); }
    public void onDestroy() { for (PluginBase p : mPlugins) p.onDestroy(); }
    public void onBackPressed() { for (PluginBase p : mPlugins) p.onBackPressed(); }
    public void onRestoreInstanceState(Bundle savedInstanceState) { for (PluginBase p : mPlugins) p.onRestoreInstanceState(savedInstanceState); }
    public void onSaveInstanceState(Bundle outState) { for (PluginBase p : mPlugins) p.onSaveInstanceState(outState); }
    public void onConfigurationChanged(Configuration newConfig) { for (PluginBase p : mPlugins) p.onConfigurationChanged(newConfig); }
    public void onWindowFocusChanged(boolean hasFocus) { for (PluginBase p : mPlugins) p.onWindowFocusChanged(hasFocus); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { for (PluginBase p : mPlugins) p.onActivityResult(requestCode, resultCode, data); }
    public void onAttachedToWindow() { for (PluginBase p : mPlugins) p.onAttachedToWindow(); }
    public void finish() { for (PluginBase p : mPlugins) p.finish(); }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { for (PluginBase p : mPlugins) p.onRequestPermissionsResult(requestCode, permissions, grantResults); }
    public void onGameExited() { for (PluginBase p : mPlugins) p.onGameExited(); }
    public void onFirebaseNewToken(Context context, String token) { for (PluginBase p : mPlugins) p.onFirebaseNewToken(context, token); }

    /** 有插件处理了退出 (如渠道 SDK 的退出框) 则返回 true, 游戏不再自己退出 */
    public boolean onGameExitPressed() {
        for (PluginBase p : mPlugins) {
            if (p.onGameExitPressed()) {
                return true;
            }
        }
        return false;
    }
}
