// Stand-in for the TapTap login SDK (com.taptap.sdk): not the real SDK; a login answers cancel unless a test set a result.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    /** Test API: answer of the next login: an AccessToken (success), an AccountGlobalError (error); null = cancel. Used once. */
    public static Object nextLoginResult;
    /** Test API: the client id given to init, and the token of the signed-in user (null when signed out). */
    public static String clientId;
    public static AccessToken currentToken;
    private static TapLoginResultCallback callback;

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback cb) {
        callback = cb;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        Object result = nextLoginResult;
        nextLoginResult = null;
        if (callback == null) return;
        if (result instanceof AccessToken) callback.onLoginSuccess(currentToken = (AccessToken) result);
        else if (result instanceof AccountGlobalError) callback.onLoginError((AccountGlobalError) result);
        else callback.onLoginCancel();
    }

    public static void logout() {
        currentToken = null;
    }
}
