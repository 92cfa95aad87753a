/*
 * Wraps the Twitter Kit SDK for an Android app: SDK setup, login through one shared auth client,
 * and opening the tweet composer with text, a link and an optional image. feedWithImage checks
 * that the Twitter app is installed, saves the bitmap as a JPEG in the app cache, turns it into a
 * content URI through FileProvider, then shows the composer. If no URI can be made, the tweet
 * opens without an image. login and getId use SDK singletons that Twitter.initialize sets up.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class TwitterHelper {

    private static final String TAG = "PnSDK TwitterHelper";
    private static TwitterHelper instance;
    volatile TwitterAuthClient authClient;

    /**
     * Creates the shared helper on the first call; later calls return that same object.
     */
    public static TwitterHelper getInstance(){
        if(instance != null){
            return instance;
        }
        instance = new TwitterHelper();
        return instance;
    }

    public void initialize(Activity context) {
        Twitter.initialize(context);
    }

    /**
     * Returns the active session's id as a decimal string, or an empty string when there is no
     * session or the id is negative; for example, id 12345 gives "12345".
     */
    private String getId(){
        TwitterSession session = TwitterCore.getInstance()
                .getSessionManager().getActiveSession();
        if(session == null){
            return "";
        }
        long id = session.getId();
        if (id < 0){
            return "";
        }
        else {
            PnLog.d(TAG, "getId: " + id);
        }
        return String.valueOf(id);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * client, and the second check inside the lock stops two threads from each creating one.
     */
    public TwitterAuthClient getTwitterAuthClient()
    {
        PnLog.d(TAG, "getTwitterAuthClient");
        if(authClient == null)
        {
            synchronized(TwitterHelper.class)
            {
                if(authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    /**
     * Starts the authorization flow for the activity; the result arrives later in the callback,
     * which only logs the user name and ids on success, or the error message on failure.
     */
    public void login(Activity context)
    {
        TwitterAuthClient loginTool = getTwitterAuthClient();

        loginTool.authorize(context, new Callback<TwitterSession>()
        {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult)
            {
                PnLog.d(TAG, "Twitter登录成功,开始请求服务器");

                String un = twitterSessionResult.data.getUserName();
                long userId = twitterSessionResult.data.getUserId();
                long id = twitterSessionResult.data.getId();

                PnLog.d(TAG, "twitter," +
                        " userId:" + userId +
                        " name:" + un +
                        " id:" + id);
            }

            @Override
            public void failure(TwitterException e)
            {
                PnLog.d(TAG, "Twitter登录失败 ：" + e.getMessage());
            }
        });
    }

    public static void feedWithImage(Activity context, String contentStr, URL link, Bitmap img){
        // The composer is shown only when the Twitter app package is present; otherwise a
        // translated install prompt is shown.
        if(PnUtils.isInstalled(context, "com.twitter.android")) {
            Uri uri = null;
            // Any failure while saving or sharing the image leaves uri null, so the tweet still
            // opens with the text and link.
            try {
                uri = getImgUri(context, img);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            TweetComposer.Builder builder = new TweetComposer.Builder(context)
                    .text(contentStr)
                    .url(link);
            if (uri != null) {
                builder.image(uri);

            }else {
                PnLog.d(TAG, "get Image uri faile!");
            }
            builder.show();
        } else {
            PnLog.d(TAG, "twitter no installed");
            PnMessage.showMessageTranslate("ALERT_INSTALL_TWITTER");
        }
    }

    /**
     * Writes img as a JPEG at quality 100 into cacheDir/pnsdk/images, named by the current
     * millisecond time so that repeated shares get separate files, and returns a content URI for
     * it, or null if FileProvider rejects the file.
     */
    private static Uri getImgUri(Activity context, Bitmap img) throws IOException {
        File dir = new File(context.getCacheDir(), "pnsdk/images");
        File imageFile = new File(dir, "temp_" + System.currentTimeMillis() + ".jpg");
        // Creates the images folder on first use; when it already exists, mkdirs just returns
        // false.
        imageFile.getParentFile().mkdirs();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        img.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri = null;
        // The authority from PnUtils must match a provider declared for this app whose paths cover
        // the cache folder; otherwise getUriForFile throws and null is returned.
        try{
            // share the cached file through a content URI
            uri = FileProvider.getUriForFile(context, PnUtils.getFileproviderAuthorities(), imageFile);
            PnLog.d(TAG, "getImgUri-- " + uri);
        } catch (Throwable t) {
            PnLog.d(TAG,t.getMessage());
            t.printStackTrace();
        }
        return uri;

    }

}
