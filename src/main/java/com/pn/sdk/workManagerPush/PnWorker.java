/*
 * A WorkManager job that reads a title and a message from its input data and shows them as a
 * notification through NotificationHelper.
 */
package com.pn.sdk.workManagerPush;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.utils.PnLog;

import org.jetbrains.annotations.NotNull;

/**
 * push worker
 */
public class PnWorker extends Worker {

    private static final String TAG = "PnSDK PnWorker";

    public PnWorker(@NonNull @NotNull Context context, @NonNull @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @NotNull
    @Override
    public Result doWork() {
        PnLog.v(TAG,"doWork()");
        String title = "";
        String message = "";
        Data inputData = getInputData();
        if (inputData != null) {
            // getString returns null for a missing key, so a null title or message is logged and
            // passed on as is.
            title = inputData.getString("title");
            message = inputData.getString("message");
        }
        PnLog.d(TAG,"doWork(), title: " + title + " message: " + message);

        NotificationHelper.sendNotification(title, message);

        // Success is returned without checking the send's outcome, so WorkManager does not retry
        // this job.
        return Result.success();
    }
}
