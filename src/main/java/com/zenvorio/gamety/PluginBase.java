package com.zenvorio.gamety;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 插件基类: PluginManager 把 Application 和 Activity 的回调逐个转给插件, 默认什么都不做.
 * mApplication / mActivity 由 Application 与 Activity 的回调记下.
 */
public class PluginBase {
    protected Application mApplication;
    protected Activity mActivity;

    public void onApplicationAttachBaseContext(Application application, Context base) { mApplication = application; }
    public void onApplicationCreate(Application application) { mApplication = application; }
    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) { }
    public void onApplicationTerminate(Application application) { }
    public void onApplicationTrimMemory(Application application, int level) { }
    public void onApplicationLowMemory(Application application) { }

    public void attachBaseContext(Context base) { }
    public void onCreate(Activity activity, Bundle savedInstanceState) { mActivity = activity; }
    public void onNewIntent(Intent intent) { }
    public void onStart() { }
    public void onRestart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onDestroy() { }
    public void onBackPressed() { }
    public void onRestoreInstanceState(Bundle savedInstanceState) { }
    public void onSaveInstanceState(Bundle outState) { }
    public void onConfigurationChanged(Configuration newConfig) { }
    public void onWindowFocusChanged(boolean hasFocus) { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onAttachedToWindow() { }
    public void finish() { }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    /** 返回 true 表示该插件自己处理了退出(如渠道 SDK 的退出框) */
    public boolean onGameExitPressed() { return false; }
    public void onGameExited() { }
    public void onFirebaseNewToken(Context context, String token) { }
}
