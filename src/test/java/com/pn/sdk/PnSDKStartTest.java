package com.pn.sdk;

import static com.pn.sdk.SdkBridgeTest.assertAccountInfo;
import static com.pn.sdk.SdkBridgeTest.game;
import static com.pn.sdk.SdkBridgeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** Issue 2: the SDK starts on an activity, and reads the account from a JWT that a page saved. */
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
    public void startWithAppIdInitialisesThirdPartiesAndLoadsInitPage() throws Exception {
        PnApplication.configJSONObject.put("tapdb", "tapdb-app").put("appflyer", "af-key");
        Activity activity = game();

        PnSDK.startWithAppID(activity, "app1", "key1", "rid1", "en");

        assertEquals("tapdb-app", TapDB.appId);
        WebView webView = initWebView();
        ShadowWebView shadow = shadowOf(webView);
        waitFor(() -> shadow.getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/pnsdk/ui/assets/html/pages/init.html", shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("PnSDKNative") instanceof JsApi);
    }

    @Test
    public void accountInfoComesFromTheJwtThePageSaved() throws Exception {
        assertNull(PnSDK.getAccountInfo());
        PnWebView webView = new PnWebView(PnApplication.mPnApplication);
        JsApi page = new JsApi(webView, null);
        String token = jwt("{\"uid\":\"u42\",\"age\":\"18\",\"guest\":true,\"idmd5\":\"abc\"}");

        page.Method(new JSONObject().put("method", "save").put("key", "jwt").put("value", token).put("persistence", true).toString());
        page.Method(new JSONObject().put("method", "save").put("key", "privateSigned").put("value", "true").put("persistence", false).toString());

        assertAccountInfo(token, "u42", 18, 1, "abc", "");
    }
}
