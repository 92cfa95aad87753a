// Stand-in for the Tencent QQ SDK (com.tencent.tauth): not the real SDK; login answers onCancel unless a test set a result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

public class Tencent {
    /** Test API: answer of the next login: a JSONObject (onComplete), a UiError (onError); null = onCancel. Used once. */
    public static Object nextLoginResult;
    private static boolean permissionGranted;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    /** Like the real SDK: null until the user's consent was declared with setIsPermissionGranted(true, ...). */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return permissionGranted ? new Tencent() : null;
    }

    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        Object result = nextLoginResult;
        nextLoginResult = null;
        if (result instanceof JSONObject) listener.onComplete(result);
        else if (result instanceof UiError) listener.onError((UiError) result);
        else listener.onCancel();
        return 0;
    }

    public void logout(Context context) {
    }

    /** Logins are answered at once by login(), so no activity result is pending here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
