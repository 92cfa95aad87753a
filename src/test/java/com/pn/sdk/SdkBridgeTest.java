package com.pn.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.*;
import com.pn.sdk.utils.*;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Each JsApi method as a page calls it, with its answer. Also the helpers of the Sdk* tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkBridgeTest.Pages.class)
public class SdkBridgeTest {
    static final String PAGES = JsApi.HTML_BASE_PATH;

    /** Remembers each WebView that loads a page, so a test finds the SDK's headless pages (toast, alive, ...). */
    @Implements(WebView.class)
    public static class Pages extends ShadowWebView {
        static final List<WebView> loaded = new ArrayList<>();
        static boolean debugging;
        @RealObject WebView real;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loaded.add(real);
        }

        static WebView last(String name) {
            for (int i = loaded.size() - 1; i >= 0; i--) if (url(loaded.get(i)).endsWith(name)) return loaded.get(i);
            return null;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** PnMainActivity as the intent the SDK started opens it. */
    static PnMainActivity open(Intent started) {
        PnMainActivity a = Robolectric.buildActivity(PnMainActivity.class, started).setup().get();
        idle();
        return a;
    }

    /** A page in PnMainActivity, as showWebContent opens it. */
    static PnMainActivity webPage(String url) {
        Activity game = game();
        PnSDK.showWebContent(game, url);
        return open(shadowOf(game).getNextStartedActivity());
    }

    /** The page on top of PnMainActivity. */
    static BaseFragment top(PnMainActivity a) {
        BaseFragment top = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof BaseFragment && !f.isRemoving()) top = (BaseFragment) f;
        return top;
    }

    static WebView web(PnMainActivity a) {
        return top(a).getPnWebview();
    }

    static String url(WebView w) {
        return String.valueOf(shadowOf(w).getLastLoadedUrl());
    }

    static JsApi bridge(WebView w) {
        return (JsApi) shadowOf(w).getJavascriptInterface("PnSDKNative");
    }

    /** The page calls PnSDKNative.Method({method, promiseId, args...}); returns its answer {promiseId, result, error}, or null. */
    static JSONObject call(WebView w, String method, Object... args) throws Exception {
        String id = "p" + System.nanoTime();
        JSONObject o = new JSONObject().put("method", method).put("promiseId", id);
        for (int i = 0; i < args.length; i += 2) o.put((String) args[i], args[i + 1]);
        bridge(w).Method(o.toString());
        idle();
        JSONObject answer = answer(w);
        return answer != null && answer.getString("promiseId").equals(id) ? answer : null;
    }

    /** The last answer the page got through PnSDK.resolvePromise, or null. */
    static JSONObject answer(WebView w) throws Exception {
        String js = shadowOf(w).getLastEvaluatedJavascript();
        return js == null ? null : new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** A headless page as the SDK opens them: a PnWebView with JsApi(webView, null). */
    static PnWebView headless() {
        PnWebView w = new PnWebView(PnApplication.mPnApplication);
        w.addJavascriptInterface(new JsApi(w, null), "PnSDKNative");
        return w;
    }

    static List<Intent> broadcasts(String action) {
        List<Intent> list = new ArrayList<>();
        for (Intent i : shadowOf(PnApplication.mPnApplication).getBroadcastIntents()) if (action.equals(i.getAction())) list.add(i);
        return list;
    }

    static void setField(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** What PnSDK.getAccountInfo() and getDistinctID() give for the JWT the page saved. */
    static void assertAccountInfo(String token, String uid, int age, int guest, String idmd5, String aaStatus) {
        Map<String, Object> info = PnSDK.getAccountInfo();
        assertNotNull(info);
        assertEquals(token, info.get("jwt"));
        assertEquals(uid, info.get("uid"));
        assertEquals(age, info.get("age"));
        assertEquals(guest, info.get("guest"));
        assertEquals(idmd5, info.get("idmd5"));
        assertEquals(aaStatus, info.get("aa-status"));
        assertEquals(uid, PnSDK.getDistinctID());
    }

    /** Runs r, which must end the process with System.exit(0); the exit is stopped. */
    public static void assertExits(Runnable r) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            r.run();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
    }

    /** The system's answer to the permission request the activity made last. */
    static void systemAnswers(Activity a, String permission, int result) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    @Before
    public void reset() {
        Pages.loaded.clear();
        PnUtils.lastClick = 0;
        PnApplication.isForground = true;
    }

    @Test
    public void paramsAnswerAppDeviceAndCachedValues() throws Exception {
        PnSDK.startWithAppID(game(), "app1", "key1", "rid1", "fr");
        waitFor(() -> Pages.last("init.html") != null);
        PnSP.put("firebaseToken", "fcm-token");
        PnApplication.tempCache.put("nttoken", "nt1");

        JSONObject p = call(Pages.last("init.html"), "params").getJSONObject("result");
        assertEquals("app1 key1 rid1_" + PnUtils.getSyslang() + " fr " + PnUtils.getGuid() + " fcm-token nt1 com.zenvorio.gamety 1",
                String.join(" ", p.getString("appid"), p.getString("appkey"), p.getString("channel"), p.getString("l"), p.getString("guid"),
                        p.getString("fcmToken"), p.getString("nttoken"), p.getString("bundleid"), p.getString("core")));
        assertEquals(PnSP.get("deviceId", ""), p.getString("deviceid"));
        assertFalse(p.getString("deviceid").isEmpty());
    }

    @Test
    public void saveKeepsTemporaryAndPersistentValuesGetReadsThemAndNullRemoves() throws Exception {
        WebView page = headless();
        call(page, "save", "key", "t", "value", "temp", "persistence", false);
        call(page, "save", "key", "p", "value", new JSONObject().put("a", 1), "persistence", true);

        assertEquals("temp", call(page, "get", "key", "t").getString("result"));
        assertEquals(1, call(page, "get", "key", "p", "defaultvalue", "", "persistence", true).getJSONObject("result").getInt("a"));
        assertEquals("dflt", call(page, "get", "key", "none", "defaultvalue", "dflt", "persistence", true).getString("result"));

        call(page, "save", "key", "t", "value", JSONObject.NULL, "persistence", false);
        call(page, "save", "key", "p", "value", JSONObject.NULL, "persistence", true);
        assertFalse(call(page, "get", "key", "t").has("result"));
        assertNull(PnSP.get("p", null));
    }

    @Test
    public void toastShowsTheTranslatedToastPageAndAndroidToastTheText() throws Exception {
        call(headless(), "toast", "msg", "ERROR_NOT_LOGIN");
        call(headless(), "androidToast", "msg", "Hello");

        PnWebView toast = (PnWebView) Pages.last("toast.html");
        assertEquals("ERROR_NOT_LOGIN", new JSONObject(toast.getPageData()).getString("msg"));
        assertNotNull(bridge(toast));
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTranslatedToastWithAParamLoadsItsOwnMessage() throws Exception {
        PnMessage.showMessageTranslate("ERROR_INFO_RETRY", "6");
        PnMessage.showMessageTranslate("ERROR_INFO", "7");
        idle();
        assertEquals("{\"key\":\"ERROR_INFO\",\"param\":\"7\"}", ((PnWebView) Pages.last("toast.html")).getPageData());
    }

    @Test
    public void pagesOfAReleaseBuildAreNotRemotelyDebuggable() {
        Pages.debugging = false;
        headless();
        assertFalse(Pages.debugging);
    }

    @Test
    public void clipboardIsWrittenAndReadAndPnsdkLogTurnsLoggingOn() throws Exception {
        PnLog.isOutLog = false;
        WebView page = web(webPage("https://example.com/a"));
        call(page, "clipboard", "data", "code-42");
        ClipboardManager cm = (ClipboardManager) PnApplication.mPnApplication.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("code-42 false", call(page, "clipboard").getString("result") + " " + PnLog.isOutLog);

        call(page, "clipboard", "data", "pnsdk.log");
        assertEquals("pnsdk.log true", call(page, "clipboard").getString("result") + " " + PnLog.isOutLog);
        PnLog.isOutLog = false;
    }

    @Test
    public void readFileAnswersTheAssetContent() throws Exception {
        JSONObject content = call(headless(), "readFile", "path", "pnsdk/ui/assets/html/pages/i18n/en", "ext", "json").getJSONObject("result");
        assertEquals("Other", content.getString("PERMISSIONS_OTHER"));
    }

    @Test
    public void openLoadsInTheSamePageOrInTheBrowser() throws Exception {
        PnMainActivity a = webPage("https://example.com/a");
        WebView first = web(a);
        call(first, "open", "url", "https://example.com/b", "target", "301");
        assertEquals("https://example.com/b", url(first));

        call(first, "open", "url", "https://example.com/d", "target", "303");
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/d", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void notifySendsThePassportAndRequestPaymentNotifications() throws Exception {
        call(headless(), "notify", "notice", "PnSDKPassportNotification");
        call(headless(), "notify", "notice", "PnSDKRequestPaymentNotification", "data", "gem1");

        assertEquals(1, broadcasts(PnSDK.ACTION_SDK_PASSPORT).size());
        assertEquals("gem1", broadcasts(PnSDK.ACTION_REQUEST_PAYMENT).get(0).getStringExtra("productid"));
    }

    @Test
    public void waitShowsTheWaitPageZeroClosesItAndCloseClosesThePage() throws Exception {
        PnMainActivity a = webPage("https://example.com/a");
        WebView page = web(a);

        call(page, "wait", "msg", "Loading", "seconds", 5);
        assertTrue(top(a) instanceof PnWaitFragment);
        assertEquals(PAGES + "wait.html {\"msg\":\"Loading\",\"seconds\":5}", url(web(a)) + " " + ((PnWebView) web(a)).getPageData());

        call(page, "wait", "msg", "", "seconds", 0);
        assertFalse(top(a) instanceof PnWaitFragment);
        assertFalse(a.isFinishing());

        call(page, "close");
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitClosesTheActivitiesAndEndsTheProcess() {
        PnMainActivity a = webPage("https://example.com/a");
        assertExits(() -> bridge(web(a)).Method("{\"method\":\"exit\"}"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void hideCloseAndHomepageSetTheCloseButtonsAndLoadMainPage() throws Exception {
        PnMainActivity a = webPage("https://example.com/a");
        WebView page = web(a);
        View buttons = a.findViewById(R.id.btnLayout);

        call(page, "hideClose", "hidden", true);
        idle();
        assertEquals(View.GONE, buttons.getVisibility());
        call(page, "hideClose", "hidden", false);
        idle();
        assertEquals(View.VISIBLE, buttons.getVisibility());

        call(page, "homepage");
        assertEquals(PAGES + "main.html", url(page));
        assertTrue(top(a).isHiddenClose());
        assertNull(a.getIntent().getStringExtra("type"));
    }

    @Test
    public void tranlatesAreSavedAndAnnounced() throws Exception {
        call(headless(), "tranlates", "json", "{\"BYE\":\"Bye\"}");
        assertEquals("{\"BYE\":\"Bye\"}", call(headless(), "get", "key", "translateContent", "persistence", true).getString("result"));
        assertEquals(1, broadcasts("permissionMsgUpdate").size());
    }

    @Test
    public void pageDataAnswersThePageData() throws Exception {
        PnWebView page = headless();
        page.setPageData("{\"target\":\"userCenter\"}");
        assertEquals("userCenter", call(page, "pageData").getJSONObject("result").getString("target"));
    }

    @Test
    public void openServiceOpensTheSurveyWithRoleAndNickname() throws Exception {
        PnMainActivity a = webPage("https://example.com/a");
        call(web(a), "openService", "name", "survey", "extra", "{\"roleid\":\"r1\",\"nickname\":\"Nick\",\"other\":\"x\"}");

        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("openService survey", started.getStringExtra("type") + " " + started.getStringExtra("name"));
        JSONObject extra = new JSONObject(started.getStringExtra("extra"));
        assertEquals("r1 Nick false", extra.getString("roleid") + " " + extra.getString("nickname") + " " + extra.has("other"));
    }
}
