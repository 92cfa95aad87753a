// Stand-in for the Huawei HMS base library (com.huawei.hms.support.api.client.Status): not the real SDK; a resolution here is the result the Huawei page would return.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    /** @param resolution data the Huawei page (cashier, login) answers with RESULT_OK; null = no page to start */
    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() { return statusCode; }

    public String getStatusMessage() { return statusMessage; }

    public boolean hasResolution() { return resolution != null; }

    /** Plays the Huawei page: the activity gets onActivityResult(requestCode, RESULT_OK, resolution) on the main thread. */
    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) throw new IntentSender.SendIntentException("no resolution");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, Activity.RESULT_OK, resolution);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
