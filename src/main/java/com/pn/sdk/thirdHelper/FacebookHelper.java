/*
 * Wraps the Facebook SDK for login, link and photo sharing and app event logging, and also shares
 * an image to Instagram through a plain Android intent. A lazily created singleton reads the
 * Facebook app id from a string resource once and creates one CallbackManager. That manager is
 * shared by the login and share callbacks. Those callbacks fire only after the host Activity
 * forwards its results to onActivityResult here. Every event-logging method does nothing when the
 * app id is empty, and three of them first ask PnEventHelper whether the event was already
 * tracked, skipping it if so.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FacebookHelper {

    private static final String TAG = "PnSDK FacebookHelper";
    /**
     * Read once in the constructor from the "facebook_appid" string resource; when empty,
     * getVersion, onActivityResult and every event method return early.
     */
    private String facebookAppId;
    /**
     * Shared by login and both share dialogs; stays null when the app id is empty or creation
     * throws.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;

    private static FacebookHelper instance = null;

    /**
     * The first call constructs the helper and later calls return that same object, so the app id
     * and callback manager are fixed for the process.
     */
    public static FacebookHelper getInstance() {
        return instance != null ? instance : (instance = new FacebookHelper());
    }

    private FacebookHelper() {
        // Needs PnApplication.mPnApplication to be set before the first getInstance call, since it
        // is dereferenced here to resolve the resource by name.
        facebookAppId = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("facebook_appid", "string"));
        if (!TextUtils.isEmpty(facebookAppId)) {
            PnLog.v(TAG, "facebook create callbackManager.");
            // Catching Throwable also covers Errors, such as a class missing at runtime, leaving
            // callbackManager null instead of failing construction.
            try {
                callbackManager = CallbackManager.Factory.create();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the id from PnConfigParameterUtil, not from the string resource the instance uses, and
     * is static so it works without creating the singleton.
     */
    public static String getFacebookAppId() {
        String appId = PnConfigParameterUtil.getConfig("facebook_appid");
        PnLog.d(TAG, "getFacebookAppId(), facebookAppId: " + appId);
        return appId;
    }

    public static boolean hasFacebookAppId() {
        String id = getFacebookAppId();
        return !TextUtils.isEmpty(id);
    }

    /**
     * Returns an empty string both when the app id is empty and when the SDK call throws, so
     * callers cannot tell these cases apart.
     */
    public String getVersion() {
        String version = "";
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.w(TAG, "facebookAppId is empty, getVersion false! ");
            return version;
        }
        try {
            version = FacebookSdk.getSdkVersion();
            PnLog.i(TAG, "FacebookSdkVersion：" + version);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return version;
    }

    public void login(final Activity context, final ILoginListener listener) {
        PnLog.d(TAG, "facebook login");

        try {
            boolean isLoggedIn = false;
            // A token counts as logged in only when it exists and has not expired.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired()) {
                isLoggedIn = false;
            } else {
                isLoggedIn = true;
            }

            // Shortcut for an existing session: success is reported with the profile id and an
            // empty token; when no profile is cached, the code falls through to a full login.
            if (isLoggedIn) {
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    String userId = profile.getId();
                    listener.onLoginResult(true, userId, "", "", "");
                    return;
                }
            }

            // The callback is registered again on every login call, before the login screen opens,
            // and it runs only once onActivityResult passes the result to callbackManager.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    PnLog.d(TAG, "facebook login onSuccess");

                    // Success requires a non-null access token; otherwise failure is reported and
                    // the session is logged out.
                    if (null != loginResult && loginResult.getAccessToken() != null) {
                        String userId = loginResult.getAccessToken().getUserId();
                        String accessToken = loginResult.getAccessToken().getToken();
                        PnLog.d(TAG, "userId: " + userId);
                        listener.onLoginResult(true, userId, accessToken, "", "");
                    } else {
                        PnLog.e(TAG, "loginResult is null ,return!");
                        listener.onLoginResult(false, "", "", "", "Facebook获取AccessToken异常！");
                        logout();
                    }
                }

                @Override
                public void onCancel() {
                    PnLog.d(TAG, "Facebook login onCancel");
                    listener.onLoginResult(false, "", "", "", "");
                }

                @Override
                public void onError(FacebookException e) {
                    PnLog.e(TAG, "Fabcebook onError: " + e.toString());
                    if(e != null){
                        listener.onLoginResult(false, "", "", "", e.getMessage());
                    }else{
                        listener.onLoginResult(false, "", "", "", "Facebook 登录错误！");
                    }
                    // After an error, any current token is cleared so the next login call cannot
                    // take the cached-session shortcut.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            });

            // Only the public_profile read permission is requested.
            LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));

        } catch (Throwable e) {
            e.printStackTrace();
            listener.onLoginResult(false, "", "", "", e.getMessage());
        }

    }

    /**
     * Must be called from the host Activity's onActivityResult. Only the SDK's login and share
     * request codes are passed to callbackManager, and every other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "onActivityResult(),requestCode:" + requestCode);
        // Also skips when the SDK has not been initialized, so results that arrive before
        // initialization are dropped.
        if (TextUtils.isEmpty(facebookAppId) || !FacebookSdk.isInitialized()) {
            PnLog.e(TAG, "onActivityResult(), facebookAppId is empty, or facebook not initialized! facebookAppId: " + facebookAppId);
            return;
        }

        try {
            int loginReq = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
            int shareReq = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

            if (requestCode == loginReq || requestCode == shareReq) {
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                PnLog.d(TAG, "onActivityResult(),not facebook login or share ,return");
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void logout() {
        PnLog.d(TAG, "facebook logout");
        try {
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void completedRegistration() {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, completedRegistration return! ");
            return;
        }
        PnLog.d(TAG, "completedRegistration");
        String eventName = "fb_mobile_complete_registration";

        // When trackedEvent returns true the registration event is not logged again.
        boolean isTracked = PnEventHelper.getInstance().trackedEvent(eventName);
        if(isTracked){
            PnLog.d(TAG, "completedRegistration>> 取消统计：" + eventName);
            return;
        }

        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);

            logger.logEvent(eventName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the level-achieved event with level as its value to sum, for example level 12 gives
     * 12.0; svrId only appears in the log line.
     */
    public void trackAccount(String svrId, Integer level) {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, trackAccount return! ");
            return;
        }
        PnLog.d(TAG, "trackAccount: svrId:" + svrId + " level:" + level);
        String eventName = "fb_mobile_level_achieved";
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);

            // The Integer is unboxed to a double here, so a null level throws inside the try and
            // is caught, and no event is logged.
            logger.logEvent(eventName, level);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the same event name and value as trackAccount, just without a server id.
     */
    public void trackLevel(Integer level) {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, trackLevel return! ");
            return;
        }
        PnLog.d(TAG, "trackAccount level:" + level);
        String eventName = "fb_mobile_level_achieved";
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);

            logger.logEvent(eventName, level);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void evtCompletedTutorial() {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, evtCompletedTutorial return! ");
            return;
        }
        PnLog.d(TAG, "evtCompletedTutorial");

        String eventName = "fb_mobile_tutorial_completion";

        // Skips logging when PnEventHelper reports this event as already tracked.
        boolean isTracked = PnEventHelper.getInstance().trackedEvent(eventName);
        if(isTracked){
            PnLog.d(TAG, "evtCompletedTutorial>> 取消统计：" + eventName);
            return;
        }

        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);

            // Logged with a value to sum of 0.0 rather than with no value.
            logger.logEvent(eventName, 0.0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void evtUnlockedAchievement(String description) {

        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, evtUnlockedAchievement return! ");
            return;
        }
        PnLog.d(TAG, "Facebook UnlockedAchievement, description: " + description);
        String eventName = "fb_mobile_achievement_unlocked";

        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);

            // Two events are logged: the fixed achievement event, then a second event whose name
            // is the description text itself.
            logger.logEvent(eventName);

            logger.logEvent(description);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the caller-supplied name as is, with no tracked-event check.
     */
    public void evtTrackTransferred(String evtName) {

        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, evtTrackTransferred return! ");
            return;
        }
        PnLog.d(TAG, "evtTrackTransferred:" + evtName);
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);
            logger.logEvent(evtName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void feedWithLink(Activity context, String message, String linkUrl, final IFeedListener listener) {
        // Requires the Facebook app package; otherwise a translated alert is shown and the method
        // returns without calling the listener.
        if (!PnUtils.isInstalled(context, "com.facebook.katana")) {
            PnLog.d("FacebookHelper", "Facebook no installed");
            PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
            return;
        }
        PnLog.d(TAG, "Facebook share link");

        try {
            // Initializes the SDK on demand before building the share content.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context);
            }

            PnLog.d(TAG, FacebookHelper.class.getSimpleName() + "---feedWithLink--- ");
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(message)
                    .setContentUrl(Uri.parse(linkUrl)).build();

            ShareDialog shareDialog = new ShareDialog(context);
            // Outcomes follow the IFeedListener contract, where onError(null) means success,
            // "cancel" means the user backed out, and "error" means the share failed. They arrive
            // only after the host Activity forwards the share request code to onActivityResult.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onError(null);
                    PnLog.d(TAG, FacebookHelper.class.getSimpleName() + "-----share onSuccess---- ");
                }

                @Override
                public void onCancel() {
                    PnLog.d(TAG, FacebookHelper.class.getSimpleName() + "-----share onCancel---- ");
                    listener.onError("cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    if (error != null) {
                        error.printStackTrace();
                        PnLog.d(TAG, FacebookHelper.class.getSimpleName() + "-----share onError---- message" + error.toString());
                    } else {
                        PnLog.d(TAG, FacebookHelper.class.getSimpleName()  + "-----share onError---- ");
                    }
                    listener.onError("error");
                }
            });
            // AUTOMATIC lets ShareDialog pick the presentation mode itself.
            shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow and result codes as feedWithLink, but shares one bitmap photo and does not
     * initialize the SDK first.
     */
    public void facebookFeedWithImage(Activity context, Bitmap image, final IFeedListener listener) {
        if (!PnUtils.isInstalled(context, "com.facebook.katana")) {
            PnLog.d("PnSDK FacebookHelper", "Facebook no installed");
            PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
            return;
        }
        PnLog.d("PnSDK FacebookHelper", "Facebook share pic");

        try {

            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

            ShareDialog shareDialog = new ShareDialog(context);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    PnLog.d(TAG, "FacebookHelper--share image onSuccess-- ");
                    listener.onError(null);
                }

                @Override
                public void onCancel() {
                    PnLog.d(TAG, "FacebookHelper--share image onCancel-- ");
                    listener.onError("cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    if (error != null) {
                        PnLog.e(TAG, "FacebookHelper--share onError-- message" + error.getMessage());
                    } else {
                        PnLog.e(TAG, "FacebookHelper--share onError-- ");
                    }
                    listener.onError("error");
                }
            });
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the bitmap to the app's external cache directory as a "<millis>.jpeg" file, exposes
     * it through a FileProvider URI and offers a chooser limited to the Instagram package. It does
     * nothing when external storage is not mounted.
     */
    public static void instagramFeed(Activity context, Bitmap bitmap) {
        String type = "image/*";
        String mediaName = System.currentTimeMillis() + ".jpeg";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final String fileName = context.getExternalCacheDir().toString() + "/" + mediaName;
            File outfile = new File(fileName);
            // Creates only the direct parent directory if it is missing.
            if (!outfile.getParentFile().exists()) {
                outfile.getParentFile().mkdir();
            }
            PnLog.d(TAG, "instagramFeed-file:" + fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(outfile);
                // Quality 100 keeps the JPEG at maximum quality. If the file cannot be opened, the
                // method returns before anything is shared.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把位图输出到指定的文件中
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // Flushing and closing must finish before the file is handed to another app, or it may
            // be incomplete.
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String fileproviderAuthorities = PnUtils.getFileproviderAuthorities();
            PnLog.d(TAG, "fileprovider Path: " + fileproviderAuthorities);
            // The authority must match a FileProvider whose paths cover the external cache
            // directory, otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, fileproviderAuthorities, outfile);
            Intent feedIntent = new Intent("android.intent.action.SEND");
            feedIntent.setType(type);
            feedIntent.putExtra(Intent.EXTRA_STREAM, uri);
            feedIntent.setPackage("com.instagram.android");
            // The install check happens after the file is written, so the cache file is created
            // even when Instagram is absent.
            if (!PnUtils.isInstalled(context, "com.instagram.android")) {
                PnLog.d(TAG, "instagram no installed");
                PnMessage.showMessageTranslate("ALERT_INSTALL_INSTAGRAM");
            } else {
                context.startActivity(Intent.createChooser(feedIntent, "Share to"));
            }

        }
    }

    /**
     * Logs the rating event once, with a 0.0 value and no parameters, unless PnEventHelper reports
     * it as already tracked.
     */
    public void appEventNameRated() {
        if (TextUtils.isEmpty(facebookAppId)) {
            PnLog.d(TAG, "facebookAppId is empty, appEventNameRated return! ");
            return;
        }
        PnLog.d(TAG, "appEventNameRated");

        String fb_mobile_rate = "fb_mobile_rate";

        boolean isTracked = PnEventHelper.getInstance().trackedEvent(fb_mobile_rate);
        if(isTracked){
            PnLog.d(TAG, "appEventNameRated>> 取消统计：" + fb_mobile_rate);
            return;
        }

        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, facebookAppId, null);

            logger.logEvent(fb_mobile_rate, 0.0, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
