package com.pn.sdk;

import static com.pn.sdk.SdkBridgeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.system.BuildEx;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.netease.nis.quicklogin.QuickLogin;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.PnWebView;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sign-in, account and sharing jobs; the pages' part is played through the JsApi each page is given. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkBridgeTest.Pages.class)
public class SignInTest {

    private Activity game;
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver gameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    @Before
    public void setUp() throws Exception {
        PnUtils.lastClick = 0;
        setField(PnSDK.class, null, "signInlastClick", 0L);
        for (String key : new String[]{"privateSigned", "privateAntiAStatus", "nttoken"}) PnApplication.tempCache.remove(key);
        for (String key : new String[]{"jwt", "loginType", "privateEXITFlag"}) PnSP.remove(key);
        GoogleSignIn.signedInAccount = null;
        BuildEx.osBrand = "android";
        WXAPIFactory.wxAppInstalled = false;
        WXAPIFactory.sentRequests.clear();
        Tencent.nextLoginResult = null;
        TapLoginHelper.nextLoginResult = null;
        LoginManager.nextResult = null;
        AccessToken.setCurrentAccessToken(null);
        PhoneNumberAuthHelper.testToken = null;
        QuickLogin.testYDToken = QuickLogin.testMobileNumber = QuickLogin.testAccessCode = null;
        ShareDialog.nextResult = null;
        ShareDialog.shown.clear();
        FirebaseAnalytics.events.clear();
        ShadowToast.reset();
        PnApplication.configJSONObject.put("wx_appid", "wx-app").put("qq_appid", "qq-app").put("tap_clientid", "tap-client")
                .put("atauth_key", "at-key").put("ntauth_key", "nt-key").put("providers", new JSONArray(Arrays.asList(
                        "google", "facebook", "huawei", "wechat", "qq", "taptap", "atauth", "ntauth", "sms", "email")));
        // the game starts the SDK on its activity and listens for passport changes
        game = game();
        PnSDK.startWithAppID(game, "app1", "key1", "rid1", "en");
        WebView init = PnSDKStartTest.initWebView();
        waitFor(() -> shadowOf(init).getLastLoadedUrl() != null);
        RuntimeEnvironment.getApplication().registerReceiver(gameReceiver, new IntentFilter(PnSDK.ACTION_SDK_PASSPORT));
        Pages.loaded.clear();
    }

    @After
    public void tearDown() {
        RuntimeEnvironment.getApplication().unregisterReceiver(gameReceiver);
        BuildEx.osBrand = "android";
        PnApplication.tempCache.remove("privateSigned");
        PnSP.remove("jwt");
    }

    private PnMainActivity openLoginPage() {
        PnMainActivity main = open(new Intent(game, PnMainActivity.class));
        shadowOf(main).clearNextStartedActivities(); // its READ_PHONE_STATE request
        return main;
    }

    /** The page calls window.PnSDKNative.Method(json) to sign in with this provider. */
    private static void login(PnMainActivity activity, String provider, String extra, String promiseId) throws JSONException {
        bridge(web(activity)).Method(new JSONObject().put("method", "login").put("provider", provider).put("extra", extra)
                .put("promiseId", promiseId).toString());
        idle();
    }

    private static void assertAnswer(PnMainActivity activity, String promiseId, String openid, String idtoken, String email) throws Exception {
        JSONObject answer = answer(web(activity));
        assertEquals(promiseId, answer.getString("promiseId"));
        JSONObject result = answer.getJSONObject("result");
        assertEquals(openid, result.getString("openid"));
        assertEquals(idtoken, result.getString("idtoken"));
        assertEquals(email, result.optString("email", null));
    }

    /** A failed sign-in: the page gets its promise back with no result. */
    private static void assertNoResult(PnMainActivity activity, String promiseId) throws Exception {
        JSONObject answer = answer(web(activity));
        assertEquals(promiseId, answer.getString("promiseId"));
        assertFalse(answer.has("result"));
    }

    /** WeChat answers the app by starting <package>.wxapi.WXEntryActivity, the manifest's alias. */
    private void wechatAnswers(SendAuth.Resp resp) throws Exception {
        ComponentName alias = new ComponentName(game, game.getPackageName() + ".wxapi.WXEntryActivity");
        String target = game.getPackageManager().getActivityInfo(alias, 0).targetActivity;
        Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), WXAPIFactory.toIntent(resp).setComponent(alias)).setup();
        idle();
    }

    @Test
    public void signInOpensTheLoginPageOnceASecond() {
        PnSDK.signIn(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        PnSDK.signIn(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        assertEquals(PnMainActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("type"));
        PnMainActivity main = open(intent);
        assertEquals(PAGES + "main.html", url(web(main)));
        assertNotNull(bridge(web(main)));
    }

    @Test
    public void googleFacebookAndHuaweiLoginsAnswerThePage() throws Exception {
        PnMainActivity main = openLoginPage();
        GoogleSignIn.signedInAccount = new GoogleSignInAccount("g-1", "g@example.com", "g-token");
        login(main, "google", "idtoken", "p1");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
        assertAnswer(main, "p1", "g-1", "g-token", "g@example.com");
        assertEquals("google", PnSP.get("loginType", ""));

        PnUtils.lastClick = 0;
        LoginManager.nextResult = new LoginResult(new AccessToken("fb-token", "fb-1", null));
        login(main, "facebook", "", "p2");
        assertAnswer(main, "p2", "fb-1", "fb-token", null);

        PnUtils.lastClick = 0;
        BuildEx.osBrand = "harmony";
        AccountAuthManager.testAccount = new AuthAccount("hw-1", "hw-token", "hw@example.com");
        login(main, "huawei", "", "p3");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
        assertAnswer(main, "p3", "hw-1", "hw-token", "hw@example.com");
        assertEquals("huawei", PnSP.get("loginType", ""));
    }

    @Test
    public void wechatAuthorisesAtWXEntryActivityThenTheProviderPageSignsIn() throws Exception {
        WXAPIFactory.wxAppInstalled = true;
        PnMainActivity main = openLoginPage();
        login(main, "wechat", "", "p1");
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals("login", req.state);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code";
        resp.state = req.state;
        wechatAnswers(resp);

        assertTrue(main.isFinishing());
        assertNull(answer(web(main)));
        assertEquals("wechat", PnSP.get("loginType", ""));
        PnMainActivity provider = open(shadowOf(main).getNextStartedActivity());
        assertEquals(PAGES + "android_provider.html", url(web(provider)));
        JSONObject data = new JSONObject(((PnWebView) web(provider)).getPageData());
        assertEquals("wechat", data.getString("provider"));
        assertEquals("wx-code", data.getString("openid"));
        assertEquals("", data.getString("extra"));
    }

    @Test
    public void authoriseFirstProvidersReopenAsRequestLogin() throws Exception {
        com.taptap.sdk.AccessToken tapToken = new com.taptap.sdk.AccessToken("kid", "mac");
        Tencent.nextLoginResult = new JSONObject().put("ret", "0").put("openid", "qq-1").put("access_token", "qq-token");
        TapLoginHelper.nextLoginResult = tapToken;
        PhoneNumberAuthHelper.testToken = "at-token";
        QuickLogin.testMobileNumber = "138****0000";
        QuickLogin.testAccessCode = "nt-code";
        Map<String, String> openids = new HashMap<>();
        openids.put("qq", "qq-1");
        openids.put("taptap", tapToken.toJsonString());
        openids.put("atauth", "at-token");
        openids.put("ntauth", "nt-code");
        for (String provider : new String[]{"qq", "taptap", "atauth", "ntauth"}) {
            String extra = provider.equals("ntauth") ? "bind" : "";
            PnUtils.lastClick = 0;
            PnMainActivity main = openLoginPage();
            login(main, provider, extra, "p1");

            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(PnMainActivity.TYPE_REQUEST_LOGIN, next.getStringExtra("type"));
            assertEquals(provider, next.getStringExtra("provider"));
            assertEquals(openids.get(provider), next.getStringExtra("openid"));
            assertEquals(extra, next.getStringExtra("extra"));
            assertEquals(provider, PnSP.get("loginType", ""));
            assertNull(answer(web(main)));
            // binding keeps the page that asked open
            assertEquals(!extra.equals("bind"), main.isFinishing());
        }
    }

    @Test
    public void smsAndEmailOpenTheirPagesInTheLoginActivity() throws Exception {
        for (String provider : new String[]{"sms", "email"}) {
            PnUtils.lastClick = 0;
            ActivityController<PnMainActivity> controller = Robolectric.buildActivity(PnMainActivity.class, new Intent(game, PnMainActivity.class)).setup();
            login(controller.get(), provider, "", "p1");
            // PnMainActivity is singleTask: the open one gets the intent
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            controller.pause().newIntent(next).resume();
            idle();

            assertEquals(PAGES + provider + ".html", url(web(controller.get())));
            assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
            assertEquals("", new JSONObject(((PnWebView) web(controller.get())).getPageData()).getString("extra"));
        }
    }

    @Test
    public void theSmsPageStaysAsItWasWhenTheUserComesBack() throws Exception {
        ActivityController<PnMainActivity> controller = Robolectric.buildActivity(PnMainActivity.class, new Intent(game, PnMainActivity.class)).setup();
        login(controller.get(), "sms", "bind", "p1");
        controller.pause().newIntent(shadowOf(controller.get()).getNextStartedActivity()).resume();
        idle();
        WebView sms = web(controller.get());

        controller.pause().stop().restart().resume();
        idle();
        assertSame(sms, web(controller.get()));
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void cancelledOrFailedLoginsAnswerThePageWithNoResult() throws Exception {
        PnMainActivity main = openLoginPage();
        login(main, "google", "", "p1");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertNoResult(main, "p1");
        assertEquals("12501: ", ShadowToast.getTextOfLatestToast());

        PnUtils.lastClick = 0;
        WXAPIFactory.wxAppInstalled = true;
        login(main, "wechat", "", "p3");
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(cancelled);
        assertNoResult(main, "p3");
        assertEquals("取消微信登录", ShadowToast.getTextOfLatestToast());

        PnUtils.lastClick = 0;
        login(main, "wechat", "", "p5");
        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        wechatAnswers(failed);
        assertNoResult(main, "p5");

        PnUtils.lastClick = 0;
        login(main, "atauth", "", "p4");
        assertNoResult(main, "p4");
        assertEquals("无法判断运营商", ShadowToast.getTextOfLatestToast());
        assertEquals("", PnSP.get("loginType", ""));
        assertFalse(main.isFinishing());
    }

    @Test
    public void savedJwtAndNotifyReachTheGameAndTheAccountInfo() throws Exception {
        PnMainActivity main = openLoginPage();
        String token = PnSDKStartTest.jwt("{\"uid\":\"u9\",\"age\":20,\"guest\":0,\"idmd5\":\"md5-9\"}");
        call(web(main), "save", "key", "jwt", "value", token, "persistence", true);
        call(web(main), "save", "key", "privateSigned", "value", "true", "persistence", false);
        call(web(main), "save", "key", "privateAntiAStatus", "value", "limited", "persistence", false);
        call(web(main), "notify", "notice", PnSDK.ACTION_SDK_PASSPORT);

        assertEquals(Arrays.asList(PnSDK.ACTION_SDK_PASSPORT), broadcasts);
        assertEquals(FirebaseAnalytics.Event.LOGIN, FirebaseAnalytics.events.get(0).first); // DataHelper.didSignIn
        assertAccountInfo(token, "u9", 20, 0, "md5-9", "limited");
    }

    @Test
    public void accountInfoNeedsTheSignedFlagAndAUid() {
        PnSP.put("jwt", PnSDKStartTest.jwt("{\"uid\":\"u5\",\"age\":\"\",\"guest\":false}"));
        assertNull(PnSDK.getAccountInfo());

        PnApplication.tempCache.put("privateSigned", "true");
        Map<String, Object> info = PnSDK.getAccountInfo();
        assertEquals(0, info.get("age"));
        assertEquals(0, info.get("guest"));

        PnSP.put("jwt", PnSDKStartTest.jwt("{\"guid\":\"g-5\"}"));
        assertNull(PnSDK.getAccountInfo());
        assertEquals(PnUtils.getGuid(), PnSDK.getDistinctID());
    }

    @Test
    public void pageLogoutSignsOutEverywhere() throws Exception {
        PnSP.put("jwt", PnSDKStartTest.jwt("{\"uid\":\"u1\"}"));
        PnSP.put("privateEXITFlag", true);
        PnApplication.tempCache.put("privateSigned", "true");
        PnSP.put("loginType", "facebook");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-1", null));
        PnSDK.userCenter(game, "s1", "r1", "e1", null);
        PnMainActivity center = open(shadowOf(game).getNextStartedActivity());
        assertEquals(PAGES + "navigate.html", url(web(center)));

        call(web(center), "logout");

        assertNull(PnSP.get("jwt", null));
        assertNull(PnSP.get("privateEXITFlag", null));
        assertNull(PnApplication.tempCache.get("privateSigned"));
        assertNull(PnSP.get("loginType", null));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(Arrays.asList(PnSDK.ACTION_SDK_PASSPORT), broadcasts);
        assertTrue(FirebaseAnalytics.events.isEmpty());
        assertTrue(Pages.loaded.indexOf(Pages.last("logout.html")) < Pages.loaded.indexOf(Pages.last("init.html")));
        assertEquals("BYE", new JSONObject(((PnWebView) Pages.last("toast.html")).getPageData()).getString("msg"));
    }

    @Test
    public void signOutSignsOutTheSavedProvider() {
        BuildEx.osBrand = "harmony";
        TapLoginHelper.currentToken = new com.taptap.sdk.AccessToken("kid", "mac");
        QuickLogin.testMobileNumber = "138****0000";
        QuickLogin.testYDToken = "yd-token";
        for (String provider : new String[]{"google", "huawei", "wechat", "taptap", "qq", "ntauth"}) {
            PnSP.put("loginType", provider);
            PnSDK.signOut(game);
            idle();
            assertNull(PnSP.get("loginType", null));
        }
        assertNull(TapLoginHelper.currentToken);
        assertEquals("yd-token", PnApplication.tempCache.get("nttoken"));
    }

    @Test
    public void authorizeIntentDeeplinkOpensTheBrowserWithTheJwtOnlyWhenSignedIn() throws Exception {
        PnApplication.configJSONObject.put("authorize_host", "auth.example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk://open?action=authorizeIntent&url="
                + Uri.encode("https://auth.example.com/grant"))).setClass(game, PnMainActivity.class);
        PnMainActivity notSigned = open(link);
        idle();
        assertTrue(notSigned.isFinishing());
        assertNull(shadowOf(notSigned).getNextStartedActivity());
        assertEquals("ERROR_NOT_LOGIN", new JSONObject(((PnWebView) Pages.last("toast.html")).getPageData()).getString("msg"));

        String token = PnSDKStartTest.jwt("{\"uid\":\"u1\"}");
        PnSP.put("jwt", token);
        PnApplication.tempCache.put("privateSigned", "true");
        PnMainActivity signed = open(link);
        Intent browser = shadowOf(signed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://auth.example.com/grant?&jwt=" + token, browser.getDataString());
        assertTrue(signed.isFinishing());
    }

    @Test
    public void authorizeIntentSendsTheJwtOnlyToTheConfiguredHost() throws Exception {
        PnApplication.configJSONObject.put("authorize_host", "auth.example.com");
        PnSP.put("jwt", PnSDKStartTest.jwt("{\"uid\":\"u1\"}"));
        PnApplication.tempCache.put("privateSigned", "true");
        PnMainActivity signed = open(new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk://open?action=authorizeIntent&url="
                + Uri.encode("https://other.example.com/grant"))).setClass(game, PnMainActivity.class));

        assertNull(shadowOf(signed).getNextStartedActivity());
        assertTrue(signed.isFinishing());
    }

    @Test
    public void sharingHandsTheContentToFacebookOrInstagramAndTellsTheListener() throws Exception {
        for (String pkg : new String[]{"com.facebook.katana", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        // a game built with a Facebook app id (the string resource is empty in this build)
        FacebookHelper facebook = FacebookHelper.getInstance();
        setField(FacebookHelper.class, facebook, "facebookAppId", "fb-app");
        setField(FacebookHelper.class, facebook, "callbackManager", CallbackManager.Factory.create());
        try {
            List<String> heard = new ArrayList<>();
            Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            PnSDK.facebookFeedWithMessage(game, "hello", "https://example.com/a", heard::add);
            Map<String, Object> params = new HashMap<>();
            params.put("k", "v");
            ShareDialog.nextResult = new Sharer.Result("post-1");
            PnSDK.facebookFeedWithMessage(game, "hi", "https://example.com/b", params, heard::add);
            PnSDK.facebookFeedWithImage(game, image, heard::add);
            assertEquals(Arrays.asList("cancel", null, "cancel"), heard);
            ShareLinkContent link = (ShareLinkContent) ShareDialog.shown.get(1);
            assertEquals("hi", link.getQuote());
            assertEquals(Uri.parse("https://example.com/b"), link.getContentUrl());
            assertEquals(image, ((SharePhotoContent) ShareDialog.shown.get(2)).getPhotos().get(0).getBitmap());

            // the Facebook app answers later through the game's onActivityResult
            ShareDialog.nextResult = new Sharer.Result("post-2");
            PnSDK.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), Activity.RESULT_OK, new Intent());
            assertEquals(null, heard.get(3));
        } finally {
            setField(FacebookHelper.class, null, "instance", null);
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PnSDK.instagramFeedWithImage(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenvorio.gamety.fileProvider", stream.getAuthority());

        // the image file cannot be written: nothing is shared
        File cache = game.getExternalCacheDir();
        for (File f : cache.listFiles()) f.delete();
        assertTrue(cache.delete() && cache.createNewFile());
        PnUtils.lastClick = 0;
        PnSDK.instagramFeedWithImage(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNull(shadowOf(game).getNextStartedActivity());
        cache.delete();
    }
}
