/*
 * Runs as a WorkManager worker that only writes one debug log line and reports success, so
 * WorkManager treats the job as done. The constructor just passes the context and parameters to
 * Worker.
 */
package com.pn.sdk.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.utils.PnLog;

public class PnWorker extends Worker {
    private static final String TAG = "PnSDK PnWorker";

    public PnWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    /**
     * 执行异步任务
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        PnLog.d(TAG, "Performing long running task in scheduled job");
        return ListenableWorker.Result.success();
    }
}
