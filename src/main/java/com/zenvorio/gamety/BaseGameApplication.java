/*
 * Enables multidex loading and then passes each application lifecycle event on to the
 * PluginManager singleton. Attach and create events reach the plugins in every process.
 * Configuration, terminate and memory events are passed on only when Utils reports the main
 * process.
 */
package com.zenvorio.gamety;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

public class BaseGameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext and before the plugin hook, so classes in secondary
        // dex files can load before any plugin code needs them.
        MultiDex.install(this);
        Utils.log("BaseGameApplication MultiDex.install");
        PluginManager.getInstance().onApplicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before onApplicationCreate, so it happens before any plugin setup.
        Utils.webviewSetPath(this);
        PluginManager.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In any process other than the main one, plugins receive no callbacks after creation.
        if(Utils.isMainProcess(this)){
            PluginManager.getInstance().onApplicationConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if(Utils.isMainProcess(this)){
            PluginManager.getInstance().onApplicationTerminate(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if(Utils.isMainProcess(this)){
            PluginManager.getInstance().onApplicationTrimMemory(this, level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(Utils.isMainProcess(this)){
            PluginManager.getInstance().onApplicationLowMemory(this);
        }
    }
}
