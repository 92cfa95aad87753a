/*
 * Handles Firebase Cloud Messaging callbacks in a service. A refreshed token is saved through PnSP
 * under "firebaseToken". An incoming message with a notification payload becomes a local system
 * notification; a message without one only has its sender logged. When the payload carries an
 * image, it is downloaded over HTTP into a Bitmap first. sendNotification then builds a
 * notification that opens the app's launch activity, chooses a small icon from manifest metadata
 * or the launcher activity, and posts it on the "pnsdk" channel under a new id from a static
 * counter.
 */
package com.pn.sdk.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//google 推送服务
public class PnFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "PnSDK PnFirebaseMessagingService";

    /**
     * Shared by all instances in the process and raised after each post, giving ids 0, 1, 2 and so
     * on, so a new notification does not replace an earlier one. It starts again at 0 when the
     * process restarts.
     */
    private static int nId = 0;

    //服务创建时监听
    @Override
    public void onCreate() {
        super.onCreate();
        PnLog.d(TAG," 推送服务：PnFirebaseMessagingService onCreate");
    }

    //已收到FCM服务器的新消息触发
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PnLog.d(TAG, "From: " + remoteMessage.getFrom());

        // 检查消息是否包含通知有效负载
        if (remoteMessage.getNotification() != null) {
            String notifyBody =  remoteMessage.getNotification().getBody();
            String notifyTitle =  remoteMessage.getNotification().getTitle();
            Uri imageUrl =  remoteMessage.getNotification().getImageUrl(); //Bitmap url
            Bitmap bitmap = null;
            // The download runs on the calling thread before the notification is built. If it
            // fails, bitmap stays null and the notification is shown without a large image.
            if(imageUrl != null){
                String imgURL =  imageUrl.toString();
                bitmap = getBitmapfromUrl(imgURL);
                PnLog.d(TAG, "Message Notification imageUrl:" + imgURL);
            }
            PnLog.d(TAG, "Message Notification "+"notifyTitle: " +notifyTitle+ "  Body: " + notifyBody );
            sendNotification(notifyTitle, notifyBody, bitmap);
        }

    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        PnLog.d(TAG,"Firebase token update: "+token);
        // Saving the token under this key lets other code read the latest value later.
        PnSP.put("firebaseToken", token);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        // Enqueues a single run of PnWorker through WorkManager, which is obtained from the
        // application instance held by PnApplication.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(PnWorker.class).build();
        WorkManager.getInstance(PnApplication.mPnApplication).beginWith(work).enqueue();
    }

    /**
     * Logs that a short task is done.
     */
    private void handleNow() {
        PnLog.d(TAG, "Short lived task is done.");
    }

    /**
     * Currently does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, Bitmap bitmap) {
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(this.getPackageName());
        //清除目标Activity之上的其他Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same launch intent means every notification shares one
        // PendingIntent. FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String channelId = "pnsdk";
        int iconRes = getIconResource(packageManager, intent);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(bitmap)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(nId /* ID of notification */, notificationBuilder.build());
        nId++;
    }

    /**
     * Returns -1 as a "not found" marker until a source supplies an icon. For example, with no
     * default_notification_icon meta-data, getInt returns its default of -1, and the icon of the
     * activity that resolves the launch intent is used instead.
     */
    private int getIconResource(PackageManager packageManager, Intent intent) {
        int appIcon = -1;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null ) {
                //com.google.firebase.messaging.default_notification_icon为谷歌指定的默认图标
                appIcon = info.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure leaves appIcon at -1, so the launcher-activity fallback below still
            // runs.
            e.printStackTrace();
        }

        if (appIcon == -1) {
            PnLog.d(TAG, "获得icon失败");
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            appIcon = resolveInfo.getIconResource();
            PnLog.d(TAG, "AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return appIcon;
    }

    /**
     * Opens the connection and decodes the response stream into a Bitmap. Any exception yields
     * null. The finally block disconnects after decoding in both the success and failure cases,
     * because the return value is computed before it runs.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
