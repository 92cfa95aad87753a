/*
 * Default push plugin: subscribe and unsubscribe do nothing, and the topic list and registration
 * id are empty strings. sendLocalNotification posts a notification that reopens the host
 * activity's class when tapped, using mActivity inherited from PluginBase.
 */
package com.zenvorio.gamety;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class PushBase extends PluginBase {

    public void subscribe(String topic, String category)
    {
    }

    public void unsubscribe(String topic, String category)
    {
    }

    public String getAllTopic()
    {
        return "";
    }

    public String getRegId()
    {
        return "";
    }

    public void sendLocalNotification(String title, String content) {
        try {
            Intent notificationIntent = new Intent( mActivity, mActivity.getClass());
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            PendingIntent contentIntent = PendingIntent.getActivity( mActivity, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O; creating the same id again does not
            // add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channelid1", "channelname", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }

            Notification notification = new NotificationCompat.Builder(mActivity, "channelid1")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(Utils.getAppIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(mActivity.getResources(), Utils.getAppIcon()))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();

            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking.
            manager.notify(1, notification);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    protected void log(String message) {
        Utils.log(message);
    }

}
