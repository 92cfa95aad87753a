package com.pn.sdk;

import static com.pn.sdk.SdkBridgeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.*;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.utils.*;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** The pages PnSDK opens, PnMainActivity's buttons and back key, the QR scanner, the permission page, PnApplication's own work. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkBridgeTest.Pages.class)
public class SdkPagesTest {
    private final List<String> heard = new ArrayList<>();
    private final IRequestPermissionsListener listener = new IRequestPermissionsListener() {
        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onFailed() {
            heard.add("failed");
        }
    };

    /** The page PnMainActivity shows for the intent the game's call started: its url and its data. */
    static String shown(Activity game) {
        WebView page = web(open(shadowOf(game).getNextStartedActivity()));
        return url(page).replace(PAGES, "") + " " + ((PnWebView) page).getPageData();
    }

    /** The decoded text as the camera hands it to the scanner screen. */
    static void scan(CaptureActivity scanner, String text) throws Exception {
        Field f = CaptureActivity.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(scanner)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    static void appInBackground() throws Exception {
        setField(PnApplication.class, null, "startedActivityCount", 0);
        PnApplication.isForground = false;
    }

    @Before
    public void reset() {
        new SdkBridgeTest().reset();
    }

    @Test
    public void userCenterBugReportAndOpenServiceOpenTheNavigatePage() {
        Activity game = game();
        PnSDK.userCenter(game, "s1", "Nick", "1.2", null);
        assertEquals("navigate.html {\"target\":\"userCenter\",\"request\":{\"srvid\":\"s1\",\"nickname\":\"Nick\",\"version\":\"1.2\"}}", shown(game));
        PnSDK.bugReport(game, "s2", "Nick", "1.2", null);
        assertEquals("navigate.html {\"target\":\"bugReport\",\"request\":{\"srvid\":\"s2\",\"nickname\":\"Nick\",\"version\":\"1.2\"}}", shown(game));
        PnSDK.openService(game, "faq", Collections.singletonMap("topic", "pay"));
        assertEquals("navigate.html {\"target\":\"openService\",\"request\":{\"name\":\"faq\",\"topic\":\"pay\"}}", shown(game));
    }

    @Test
    public void appReviewAndStoreReviewOpenTheReviewPageWhoseStorereviewOpensTheStore() throws Exception {
        Activity game = game();
        PnSDK.appReview(game, "s1", "Nick", "g1", Collections.singletonMap("stars", "5"));
        assertEquals("storereview.html {\"srvid\":\"s1\",\"nickname\":\"Nick\",\"version\":\"g1\",\"stars\":\"5\"}", shown(game));

        PnSDK.storeReview(game);
        PnMainActivity review = open(shadowOf(game).getNextStartedActivity());
        assertEquals(PAGES + "storereview.html", url(web(review)));
        call(web(review), "storereview");
        assertEquals("market://details?id=com.zenvorio.gamety", shadowOf(review).getNextStartedActivity().getDataString());
    }

    @Test
    public void showWebContentOpensTheUrlInPnMainActivity() {
        assertEquals("https://example.com/news", url(web(webPage("https://example.com/news"))));
    }

    @Test
    public void closeButtonClosesTheTopPageAndBackKeyOnTheLastWebPageClosesTheActivity() throws Exception {
        PnMainActivity a = webPage("https://example.com/a");
        WebView first = web(a);
        call(first, "open", "url", "https://example.com/b", "target", "302");
        assertNotSame(first, web(a));

        a.findViewById(R.id.closeBtn).performClick();
        idle();
        assertSame(first, web(a));
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backButtonOnALocalPageAsksToExitTheGame() {
        Activity game = game();
        PnSDK.storeReview(game);
        PnMainActivity a = open(shadowOf(game).getNextStartedActivity());

        a.findViewById(R.id.backBtn).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aDeeplinkWithoutActionOnlyOpensTheApp() {
        PnMainActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk123://open")));
        assertEquals("com.zenvorio.gamety.BaseGameActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(top(a));
    }

    @Test
    public void anIntentLinkOnAPageOpensItAsABrowsableLink() {
        PnMainActivity a = webPage("https://example.com/a");
        WebView page = web(a);
        Uri link = Uri.parse("intent://open#Intent;scheme=pnsdk;package=com.zenvorio.gamety;end");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });

        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("pnsdk://open", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void scanQRCodeOpensTheScannerAndHandsTheTextToTheGameOrThePage() throws Exception {
        shadowOf(PnApplication.mPnApplication).grantPermissions(Manifest.permission.CAMERA);
        Activity game = game();
        List<String> scanned = new ArrayList<>();

        PnSDK.scanQRCode(game, scanned::add, null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        scan(scanner, "https://example.com/login?code=1");
        assertEquals(Arrays.asList("https://example.com/login?code=1"), scanned);
        assertTrue(scanner.isFinishing());

        PnMainActivity a = webPage("https://example.com/a");
        assertNull(call(web(a), "scanQRCode"));
        scan(Robolectric.buildActivity(CaptureActivity.class, shadowOf(a).getNextStartedActivity()).setup().get(), "code-2");
        idle();
        assertEquals("code-2", answer(web(a)).getString("result"));
    }

    @Test
    public void requestPermissionsAnswersAtOnceWhenGrantedOrThroughThePermissionPage() throws Exception {
        String camera = Manifest.permission.CAMERA;
        shadowOf(PnApplication.mPnApplication).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity game = game();

        PnSDK.requestPermissions(game, listener, false, Manifest.permission.READ_PHONE_STATE);
        assertEquals(Arrays.asList("success"), heard);
        assertNull(shadowOf(game).getNextStartedActivity());

        PnSDK.requestPermissions(game, listener, false, camera);
        PnMainActivity a = open(shadowOf(game).getNextStartedActivity());
        assertTrue(top(a) instanceof PnPermissionFragment);
        WebView page = web(a);
        assertEquals(PAGES + "permission.html", url(page));
        JSONObject data = new JSONObject(top(a).getPnWebview().getPageData());
        assertEquals(camera + " PERMISSIONS_CAMERA_DESC PERMISSIONS_CAMERA",
                data.getString("permissionsName") + " " + data.getString("permissionsText") + " " + data.getString("permissionsKey"));

        assertEquals("-1", call(page, "permission", "action", "QUERY", "permission", camera).getString("result"));
        call(page, "permission", "action", "PERMIT", "permission", camera);
        assertArrayEquals(new String[]{camera}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(PnApplication.mPnApplication).grantPermissions(camera);
        systemAnswers(a, camera, PackageManager.PERMISSION_GRANTED);
        assertEquals("0", answer(page).getString("result"));
        assertEquals(Arrays.asList("success", "success"), heard);

        call(page, "permission", "action", "SETTING", "permission", camera);
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.zenvorio.gamety", settings.getAction() + " " + settings.getDataString());
    }

    @Test
    public void leavingThePermissionPageUngrantedReportsFailure() {
        Activity game = game();
        PnSDK.requestPermissions(game, listener, false, Manifest.permission.POST_NOTIFICATIONS);
        PnMainActivity a = open(shadowOf(game).getNextStartedActivity());

        a.onBackPressed();
        idle();
        assertEquals(Arrays.asList("failed"), heard);
        assertEquals(-1, broadcasts("requestPermissions").get(0).getIntExtra("responseCode", 0));
    }

    @Test
    public void anInterruptedPermissionRequestLeavesThePermissionPageWaiting() {
        Activity game = game();
        PnSDK.requestPermissions(game, listener, false, Manifest.permission.CAMERA);
        PnMainActivity a = open(shadowOf(game).getNextStartedActivity());

        a.onRequestPermissionsResult(Api.REQUEST_PERMISSION_CODE, new String[0], new int[0]);
        assertTrue(top(a) instanceof PnPermissionFragment);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aNecessaryPermissionPageStaysOnTheBackKey() {
        Activity game = game();
        PnSDK.requestPermissions(game, listener, true, Manifest.permission.POST_NOTIFICATIONS);
        PnMainActivity a = open(shadowOf(game).getNextStartedActivity());

        a.onBackPressed();
        idle();
        assertTrue(top(a) instanceof PnPermissionFragment);
        assertEquals(0, heard.size());
    }

    @Test
    public void inTheForegroundAliveRunsAndEveryTwoMinutesTheAntiAddictionCheck() throws Exception {
        appInBackground();
        PnApplication.tempCache.put("privateSigned", "true");
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(PnApplication.isForground);
        idle();
        assertNotNull(Pages.last("alive.html"));
        assertNull(Pages.last("antiaddiction.html"));

        Pages.loaded.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNotNull(bridge(Pages.last("antiaddiction.html")));
        assertNotNull(Pages.last("alive.html"));

        game.pause().stop();
        assertFalse(PnApplication.isForground);
        Pages.loaded.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(Pages.loaded.isEmpty());
    }

    @Test
    public void whenTheGamesMainActivityResumesAPurchaseToRedeliverIsAnnounced() throws Exception {
        appInBackground();
        PnApplication.tempCache.put("privateSigned", "true");
        PnApplication.configJSONObject.put("facebook_appid", "1234567890");
        PnSP.put("mainClassName", Activity.class.getName());
        BillingClient.testReset();
        BillingClient.testInappPurchases.add(PaymentTest.purchase("gem1", "tok1", true));

        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(PnApplication.repay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> !broadcasts(PnSDK.ACTION_REQUEST_PAYMENT).isEmpty());

        Intent redeliver = broadcasts(PnSDK.ACTION_REQUEST_PAYMENT).get(0);
        assertEquals("gem1 true", redeliver.getStringExtra("productid") + " " + redeliver.getBooleanExtra("exchange", false));
        assertFalse(PnApplication.repay);
    }

    @Test
    public void closingThePagesAfterTheExitFlagWasSavedEndsTheApp() throws Exception {
        Activity game = game();
        PnSDK.showWebContent(game, "https://example.com/a");
        ActivityController<PnMainActivity> c = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        call(web(c.get()), "save", "key", "privateEXITFlag", "value", true, "persistence", true);

        assertExits(() -> c.pause().stop().destroy());
        assertTrue(game.isFinishing());
    }
}
