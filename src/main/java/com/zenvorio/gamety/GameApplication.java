/*
 * Installs MultiDex while the base context is attached, then forwards each application lifecycle
 * callback to the PluginManager singleton, but only in the main process. Every override calls the
 * superclass first and then logs the current process name, so plugins see the platform's state
 * after it has been updated. Other processes of the app get the logging but no plugin calls.
 */
package com.zenvorio.gamety;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.pn.sdk.application.PnApplication;

/**
 * Top-level class of the client. The system automatically create only one instance of this class.
 * Its lifecycle ends with that of the process that the system created for it.
 */
@SuppressWarnings("unused")
public class GameApplication extends PnApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex needs the attached base context, and it has to run before any class from a
        // secondary dex file is loaded.
        MultiDex.install(this);
        if (Utils.isMainProcess(this)) {
            Utils.log("BaseGameApplication MultiDex.install");
            // Plugins receive both the application and the raw base context that was just
            // attached.
            PluginManager.getInstance().onApplicationAttachBaseContext(this, base);
        }
        Utils.log("BaseGameApplication attachBaseContext " + Utils.getProcessName(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.log("BaseGameApplication onCreate " + Utils.getProcessName(this));
        // Runs in every process, unlike the plugin calls below.
        Utils.webviewSetPath(this);
        if (Utils.isMainProcess(this)) {
            PluginManager.getInstance().onApplicationCreate(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.log("BaseGameApplication onConfigurationChanged " + Utils.getProcessName(this));
        if (Utils.isMainProcess(this)) {
            PluginManager.getInstance().onApplicationConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Utils.log("BaseGameApplication onTerminate " + Utils.getProcessName(this));
        if (Utils.isMainProcess(this)) {
            PluginManager.getInstance().onApplicationTerminate(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Utils.log("BaseGameApplication onTrimMemory " + Utils.getProcessName(this));
        if (Utils.isMainProcess(this)) {
            // The trim level is passed to plugins unchanged.
            PluginManager.getInstance().onApplicationTrimMemory(this, level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Utils.log("BaseGameApplication onLowMemory " + Utils.getProcessName(this));
        if (Utils.isMainProcess(this)) {
            PluginManager.getInstance().onApplicationLowMemory(this);
        }
    }

}
