package com.pn.sdk.permissions.baselibrary.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 以 Activity 作为启动页面的来源
 */
public class ActivitySource {
    private final Activity activity;

    public ActivitySource(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
