package com.pn.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.pn.sdk.wrappWebview.JsUtils;

/**
 * 剪贴板读写。在主线程执行（Android 10+ 只有获得焦点的应用能读剪贴板，JsApi 的调用在 JavaBridge 线程）。
 */
public class ClipboardUtil {
    private static final String TAG = "PnSDK ClipboardUtil";

    public interface ClipboardCallback {
        void invoke(String text);
    }

    public static void getClipboardText(final Context context, final ClipboardCallback callback) {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                String text = "";
                try {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = cm == null ? null : cm.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0) {
                        CharSequence cs = clip.getItemAt(0).coerceToText(context);
                        text = cs == null ? "" : cs.toString();
                    }
                } catch (Exception e) {
                    PnLog.e(TAG, "getClipboardText() fail: " + e.getMessage());
                }
                if (callback != null) {
                    callback.invoke(text);
                }
            }
        });
    }

    public static void setClipboardText(final Context context, final String text) {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("pnsdk", text));
                } catch (Exception e) {
                    PnLog.e(TAG, "setClipboardText() fail: " + e.getMessage());
                }
            }
        });
    }
}
