/*
 * Posts a local notification that opens the app's launch activity when tapped, using the
 * application context held in PnApplication.mPnApplication. Each call takes a fresh id from a
 * static counter, so notifications stack rather than replace one another. synchronized stops two
 * threads from posting under the same id. On Android 8.0 and later the "pnPush" channel is created
 * before each post. The small icon comes from manifest meta-data, falling back to the launch
 * activity's icon.
 */
package com.pn.sdk.workManagerPush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

public class NotificationHelper {

    private static final String TAG = "PnSDK NotificationHelper";
    /**
     * Starts at 1000 and goes up by one after each post: first 1000, then 1001. Being static, it
     * restarts at 1000 with a new process.
     */
    private static int nId = 1000 ;

    public static synchronized void sendNotification(String title,String messageBody) {
        PnLog.v(TAG,"**--sendNotification()--**");
        PnLog.d(TAG,"title: " + title  + " messageBody: " + messageBody );

        PackageManager packageManager = PnApplication.mPnApplication.getPackageManager();
        //Context上下文  获取Launch Intent对象，这段代码的意思等价于intent = new Intent(this,LuncherActivity.class);
        Intent intent = packageManager.getLaunchIntentForPackage(PnApplication.mPnApplication.getPackageName());
        //设置启动标识，和AndroidManifest配置文件中的LauncherMode相同
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with an equal intent on every call means all notifications share a
        // matching PendingIntent that brings up the launch activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(PnApplication.mPnApplication, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);
        //ChannelId不配置会报错   java.lang.IllegalArgumentException: Invalid channel
        String channelId = "pnPush";

        int iconResource = getIconResource(packageManager, intent);

        // On Android 8.0 and later the channel's own settings govern sound, so this builder
        // setting mainly affects older versions.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(PnApplication.mPnApplication, channelId)
                        .setSmallIcon(iconResource)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);



        NotificationManager notificationManager =
                (NotificationManager) PnApplication.mPnApplication.getSystemService(Context.NOTIFICATION_SERVICE);

        //适配 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the existing channel, so repeating
            // this on every call does not reset it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        //第一个参数 推送编号通知接同一个标识
        notificationManager.notify(nId, notificationBuilder.build());
        //编号每次加一
        nId++;
    }

    /**
     * Returns the icon id stored under the Firebase default-notification-icon meta-data key, where
     * -1 means the key is absent. Otherwise it returns the icon of the activity that the launch
     * intent resolves to.
     */
    private static int getIconResource(PackageManager packageManager, Intent intent) {
        int iconResource = -1;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    PnApplication.mPnApplication.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                iconResource = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon",-1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //如果AndroidManifest中没有配置meta data,使用APPICON
        if (iconResource == -1) {
            PnLog.d(TAG,"获得icon失败");
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // ResolveInfo.getIconResource gives the activity's icon, or the application's icon
            // when the activity sets none.
            iconResource = resolveInfo.getIconResource();
            PnLog.d(TAG,"AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconResource;
    }
}
