// Stand-in for the Facebook SDK (com.facebook.login): not the real SDK; a login answers onCancel unless a test set a result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    /** Test API: answer of the next login: a LoginResult (onSuccess), a FacebookException (onError); null = onCancel. Used once. */
    public static Object nextResult;
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> cb) {
        callback = cb;
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(
                    CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), this::answer);
        }
    }

    /** No Facebook app to switch to: the login "activity" comes back at once, with the result a test set. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answer(nextResult != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean answer(int resultCode, Intent data) {
        Object result = nextResult;
        nextResult = null;
        if (callback == null) return false;
        if (resultCode != Activity.RESULT_OK || result == null) {
            callback.onCancel();
        } else if (result instanceof FacebookException) {
            callback.onError((FacebookException) result);
        } else {
            AccessToken.setCurrentAccessToken(((LoginResult) result).getAccessToken());
            callback.onSuccess((LoginResult) result);
        }
        return true;
    }
}
