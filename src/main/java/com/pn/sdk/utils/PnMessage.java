/*
 * Shows user-facing toast messages. Plain text goes through a standard Toast, or through a custom
 * layout when it is long. Translated messages are instead rendered by loading a bundled HTML toast
 * page in a PnWebView on the main thread. The view's onPageData callback passes the key, and an
 * optional parameter, as JSON through setPageData. Both translate methods share the static
 * mPnWebView.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pn.sdk.R;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方法描述：tips
 * <p/>
 */
public class PnMessage {

    private static final String TAG="PnSDK PnMessage";

    public static void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Text over 30 characters uses the custom long toast: 31 characters go there, while 30
            // get a short standard toast. Null or empty text shows nothing.
            if (message.length() > 30) {
                showLengthMessage(message);
            } else {
                showMessage(message, Toast.LENGTH_SHORT);
            }
        }
    }

    public static void showMessage(String message, int during) {
        if (!TextUtils.isEmpty(message)) {
            // Uses the application context, so a toast can be shown without any Activity being at
            // hand.
            Toast.makeText(PnApplication.mPnApplication, message, during).show();
        }
    }

    /**
     * 自定义布局的Toast，处理时长问题
     * <p>
     * 方法描述：
     * <p/>
     */
    private static void showLengthMessage(String msg) {
        try {
            Toast toast = new Toast(PnApplication.mPnApplication);
            // Anchored at the bottom centre, lifted 100 pixels from the bottom edge.
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 100);
            final View view = LayoutInflater.from(PnApplication.mPnApplication).inflate(R.layout.toast_view, null);
            TextView tvMessage = view.findViewById(R.id.tv_message_toast);
            tvMessage.setText(msg);
            ViewGroup.LayoutParams layoutlp = tvMessage.getLayoutParams();
            int scrrenWidth = PnApplication.mPnApplication.getResources().getDisplayMetrics().widthPixels;
            // Caps the text width at 70% of the screen so long text wraps; for example, a
            // 1080-pixel-wide screen gives (int)(1080 * 0.7) = 756 pixels.
            layoutlp.width = (int) (scrrenWidth * 0.7);
            tvMessage.setLayoutParams(layoutlp);

            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } catch (Throwable throwable) {
            PnLog.e(TAG,"自定义ToastView发生异常，使用默认Toast");
            throwable.printStackTrace();
            showMessage(msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Holds the translate WebView. The one-argument method replaces it on every call, while the
     * two-argument method creates it only when it is null and otherwise reuses it.
     */
    private static PnWebView mPnWebView;

    /**
     * 显示以国际化，ToastMessage
     *
     * @param key
     */
    public static void showMessageTranslate(final String key) {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new view, and the page data is sent as {"msg": key}.
                mPnWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                        // If building the JSON throws, the page receives this empty string
                        // instead.
                        String params = "";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("msg", key);
                            params = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PnLog.d(TAG, "jsonStr to js: " + params);
                        setPageData(params);
                    }
                };
                JsApi jsApi = new JsApi(mPnWebView, null);
                // Exposes the JsApi bridge to the page's scripts under the name PnSDKNative.
                mPnWebView.addJavascriptInterface(jsApi, "PnSDKNative");
                mPnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html");

                // The client only logs when loading finishes; it is attached after loadUrl has
                // already been called.
                mPnWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        PnLog.d(TAG, "onPageFinished：url: " + url);
                    }
                });
                PnLog.d(TAG, "mPnWebView != null ,onPageFinished：url: " + mPnWebView.getOriginalUrl());
            }
        });
    }

    /**
     * 显示以国际化，ToastMessage
     *
     * @param key
     * @param param
     */
    public static void showMessageTranslate(final String key, final String param) {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {

                // Only the first call, or a call made while the field is still null, creates and
                // configures the view; later calls take the reuse branch below.
                if (mPnWebView == null) {
                    mPnWebView = new PnWebView(PnApplication.mPnApplication) {
                        @Override
                        public void onPageData() {
                            String params = "";
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // This variant sends the fields "key" and "param", unlike the
                                // single "msg" field of the one-argument method.
                                jsonObject.put("key", key);
                                jsonObject.put("param", param);
                                params = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            PnLog.d(TAG, "jsonStr to js: " + params);
                            setPageData(params);
                        }
                    };
                    JsApi jsApi = new JsApi(mPnWebView, null);
                    mPnWebView.addJavascriptInterface(jsApi, "PnSDKNative");
                    mPnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html");

                    mPnWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            PnLog.d(TAG, "onPageFinished：url: " + url);
                        }
                    });
                } else {
                    PnLog.d(TAG, "mPnWebView != null ,onPageFinished：url: " + mPnWebView.getOriginalUrl());
                    // 复用已有的webview，换成本次的数据重新加载
                    try {
                        // The new key and parameter are set before the reload so that the page
                        // reads this call's data.
                        mPnWebView.setPageData(new JSONObject().put("key", key).put("param", param).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reloads the same bundled page so it renders again with the data just set.
                    mPnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/toast.html");
                }

            }
        });
    }
}
