// Stand-in for the Facebook SDK (com.facebook.share.widget): not the real SDK; show() records the content and answers onCancel unless a test set a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public enum Mode { AUTOMATIC }

    /** Test API: every content shown, in order. */
    public static final List<ShareContent> shown = new ArrayList<>();
    /** Test API: answer of the next share: a Sharer.Result (onSuccess), a FacebookException (onError); null = onCancel. Used once. */
    public static Object nextResult;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> cb) {
        callback = cb;
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(
                    CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), this::answer);
        }
    }

    /** No Facebook app to switch to: the share "activity" comes back at once, with the result a test set. */
    public void show(ShareContent content, Mode mode) {
        shown.add(content);
        answer(nextResult != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    private boolean answer(int resultCode, Intent data) {
        Object result = nextResult;
        nextResult = null;
        if (callback == null) return false;
        if (resultCode != Activity.RESULT_OK || result == null) callback.onCancel();
        else if (result instanceof FacebookException) callback.onError((FacebookException) result);
        else callback.onSuccess((Sharer.Result) result);
        return true;
    }
}
