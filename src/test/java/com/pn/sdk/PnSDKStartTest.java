package com.pn.sdk;

import static com.pn.sdk.SdkBridgeTest.game;
import static com.pn.sdk.SdkBridgeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import com.pn.sdk.api.Api;
import com.pn.sdk.wrappWebview.JsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** The SDK starts on an activity: init.html loads with the bridge. */
@RunWith(RobolectricTestRunner.class)
public class PnSDKStartTest {

    static String jwt(String payload) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + Base64.encodeToString(payload.getBytes(), flags) + ".sig";
    }

    public static WebView initWebView() throws Exception {
        Field f = Api.class.getDeclaredField("pnWebView");
        f.setAccessible(true);
        return (WebView) f.get(Api.getInstance());
    }

    @Test
    public void startWithAppIdLoadsTheInitPage() throws Exception {
        PnSDK.startWithAppID(game(), "app1", "key1", "rid1", "en");

        WebView webView = initWebView();
        ShadowWebView shadow = shadowOf(webView);
        waitFor(() -> shadow.getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/pnsdk/ui/assets/html/pages/init.html", shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("PnSDKNative") instanceof JsApi);
    }
}
