package com.zenvorio.thirdparty;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvorio.gamety.PluginManager;

import java.util.Map;

/**
 * Receives FCM messages and token refreshes and forwards them to the PluginManager.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if( remoteMessage == null) return;
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        // This check runs before the notification payload is read, so these messages never raise a
        // local notification, even if they carry one.
        if(data!= null && data.containsKey("af-uinstall-tracking"))
        {
            // uninstall-tracking messages are ignored
            return;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();

            //check whether the notification payload is NULL
            if( notification != null) {
                String title = notification.getTitle();
                String body = notification.getBody();
                Log.d(TAG, "Message Notification title:" + title + ", body:" + body);
                // The notification is reposted locally only when both the plugin manager and its
                // push SDK exist; otherwise it is only logged.
                if(PluginManager.getInstance()!= null && PluginManager.getInstance().getPushSDK()!=null)
                {
                    PluginManager.getInstance().getPushSDK().sendLocalNotification(title,body);
                }
            }
        }
        catch (Exception exception)
        {
            // String.valueOf turns a null exception message into the text null.
            Log.d(TAG,String.valueOf(exception.getMessage()));
        }
    }

    /**
     * Called when the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);


    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Hands the new token to the plugin manager.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        PluginManager pluginManager = PluginManager.getInstance();
        // The token is dropped when no plugin manager instance exists yet; nothing retries it.
        if( pluginManager!= null)
        {
            pluginManager.onFirebaseNewToken(getApplicationContext(),token);
        }

    }

}
