/*
 * Schedules local notifications as one-time WorkManager jobs run by PnWorker, passing title and
 * message as input data. There are three workEnqueue overloads, taking a delay, a date string or a
 * Date. The last two convert the target to epoch milliseconds, subtract the current time, drop
 * targets already past, and delegate to the delay overload. Each job is tagged with the caller's
 * id. deleteWork cancels jobs by tag, or cancels all work when no ids are given.
 */
package com.pn.sdk.workManagerPush;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.DateUtil;
import com.pn.sdk.utils.PnLog;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 通过 WorkManager 延迟发送本地推送通知
 */
public class WorkManagerHelper {

    private static final String TAG = "PnSDK WorkManagerHelper";

    /**
     * enqueue
     */
    public static void workEnqueue(String id,long delayTimeMillisSeconds,String title,String message, Map extraMap){
        PnLog.d(TAG,"**--workEnqueue()--delay **");

        PnLog.d(TAG,"id: " + id + " title: " + title + " message: " + message + " delayTimeMillisSeconds: " + delayTimeMillisSeconds);

        // Only title and message are stored, under the keys "title" and "message"; the worker must
        // read those same keys.
        Data inputData = new Data.Builder()
                .putString("title", title)
                .putString("message", message)
                .build();

        // Not unique work: enqueuing the same id twice creates two jobs sharing one tag, and
        // deleteWork cancels both together.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(PnWorker.class)
                .setInitialDelay(delayTimeMillisSeconds,TimeUnit.MILLISECONDS)
                .setInputData(inputData) //worker中通过 inputData 接收
                .addTag(id)
                .build();

        // Uses the application context, so scheduling does not depend on any activity being alive.
        WorkManager.getInstance(PnApplication.mPnApplication).enqueue(oneTimeWorkRequest);
        //targetDate-currentDate = WorkRequest到达预定延迟后执行的时间

    }

    /**
     * enqueue
     */
    public static void workEnqueue(String id,String targetDateString, String title, String message, Map extraMap){
        PnLog.d(TAG,"**--workEnqueue()-- targetDate String **");
         long currentDateMilliseconds = System.currentTimeMillis();
         // An unparseable string comes back as 0, so the delay turns negative below and no job is
         // queued.
         long targetDateMilliseconds = toMilliseconds(targetDateString);
         //计算任务剩余延迟触发的时间
         long delayTimeMillis = targetDateMilliseconds - currentDateMilliseconds;
         // Only strictly past targets are dropped; a delay of exactly 0 is still enqueued and runs
         // as soon as WorkManager allows. Example: now 1,000,000 and target 1,060,000 gives a
         // delay of 60,000 ms.
         if (delayTimeMillis < 0) {
                PnLog.d(TAG,"时间已成为过去时，不加入任务！");
                return;
         }
         PnLog.d(TAG,"delayTimeMillis: " + delayTimeMillis);
        // 延迟指定时间  ，单位毫秒
        workEnqueue(id,delayTimeMillis,title,message, extraMap);

    }

    /**
     * enqueue
     */
    public static void workEnqueue(String id, Date targetDate, String title, String message, Map extraMap){

        PnLog.d(TAG,"**--workEnqueue()-- targetDate **");

        long currentDateMilliseconds = System.currentTimeMillis();
        // Same arithmetic as the string overload, but no parsing step can fail here.
        long targetDateMilliseconds = toMilliseconds(targetDate);
        //计算任务剩余延迟触发的时间
        long delayTimeMillis = targetDateMilliseconds - currentDateMilliseconds;
        if (delayTimeMillis < 0) {
            PnLog.d(TAG,"时间已成为过去时，不加入任务！");
            return;
        }

        PnLog.d(TAG,"delayTimeMillis: " + delayTimeMillis);

        // 延迟指定时间  ，单位毫秒
        workEnqueue(id,delayTimeMillis,title,message, extraMap);

    }

    //任务取消，按 tag 取消；未指定 id 时取消全部任务
    public static void deleteWork(List<String> ids) {

        PnLog.v(TAG,"**--deleteWork()--**");
        // A null or empty list cancels every unfinished job in this app's WorkManager, including
        // jobs not enqueued through this class.
        if (ids == null || ids.isEmpty()) {
            PnLog.d(TAG,"ids is null , delete all work!");
            WorkManager.getInstance(PnApplication.mPnApplication).cancelAllWork();
            return;
        }
        for (String id : ids) {
            PnLog.d(TAG,"cancelAllWorkByTag is: " + id);
            // Each id cancels every job carrying that tag; ids with no matching jobs are ignored.
            WorkManager.getInstance(PnApplication.mPnApplication).cancelAllWorkByTag(id);
        }
    }

    /**
     * 将指定时间转换为毫秒值
     */
    private static long toMilliseconds(Date targetDate) {
        PnLog.d(TAG,"getDelayMilliseconds(Date),string date: " + targetDate.toString());
        //未来某个时间转换成毫秒值
        long targetDateMilliseconds = DateUtil.dateToLong(targetDate);
        PnLog.d(TAG,"long time: " + targetDateMilliseconds);
        return targetDateMilliseconds;
    }

    /**
     * 将指定时间字符串转换为毫秒值，解析失败返回 0
     */
    private static long toMilliseconds(String targetDateString) {
        PnLog.d(TAG,"getDelayMilliseconds(String),string date: " + targetDateString);
        long targetDateMilliseconds = 0 ;
        try {
            // The string must match "yyyy-MM-dd HH:mm:ss" exactly. On ParseException the result
            // stays 0.
            targetDateMilliseconds = DateUtil.stringToLong(targetDateString, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        PnLog.d(TAG,"long time: " + targetDateMilliseconds);
        return targetDateMilliseconds;
    }
}
