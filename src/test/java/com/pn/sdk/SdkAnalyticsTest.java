package com.pn.sdk;

import static com.pn.sdk.SdkBridgeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Pair;
import android.webkit.WebView;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.PnEventHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.*;
import com.pn.sdk.wechat.WechatHelper;
import com.taptap.sdk.TapLoginHelper;
import com.tds.tapdb.sdk.TapDB;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Method;
import java.util.*;

/** What startWithAppID starts from the config, the analytics events, and the rewarded ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkBridgeTest.Pages.class, SdkAnalyticsTest.Keys.class})
public class SdkAnalyticsTest {

    /** The game's own string resources (the SDK keys a game fills in), as a test sets them. */
    @Implements(Resources.class)
    public static class Keys extends ShadowResources {
        static final Map<String, String> strings = new HashMap<>();
        @RealObject Resources real;

        @Implementation
        protected String getString(int id) {
            String name = real.getResourceEntryName(id);
            return strings.containsKey(name) ? strings.get(name) : reflector(ResourcesReflector.class, real).getString(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            String getString(int id);
        }
    }

    static <T> List<String> names(List<Pair<String, T>> events) {
        List<String> names = new ArrayList<>();
        for (Pair<String, T> e : events) names.add(e.first);
        return names;
    }

    static void clearEvents() {
        AppsFlyerLib.events.clear();
        AppLog.events.clear();
        AppEventsLogger.events.clear();
        FirebaseAnalytics.events.clear();
    }

    /** What the analytics stand-ins got: "facebook | appsflyer | firebase | applog". */
    static String sent() {
        return names(AppEventsLogger.events) + " | " + names(AppsFlyerLib.events) + " | " + names(FirebaseAnalytics.events) + " | " + names(AppLog.events);
    }

    /** A game whose config and resources enable Facebook, AppsFlyer and Toutiao analytics, as startWithAppID sets them up. */
    static void analyticsEnabled() throws Exception {
        Keys.strings.put("facebook_appid", "1234567890");
        PnApplication.configJSONObject.put("appflyer", "af-key").put("toutiao_appid", "tt1").put("tapdb", "tapdb-app");
        DataHelper.initialThirdParty("");
    }

    @Before
    public void reset() throws Exception {
        Keys.strings.clear();
        setField(FacebookHelper.class, null, "instance", null);
        PnEventHelper.getInstance().clearTrackedList();
        PnUtils.lastClick = 0;
        clearEvents();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void startWithAppIdPrefersTheConfigAndGivesTheChannelTheSystemLanguage() throws Exception {
        PnSDK.startWithAppID(game(), "arg-app", "key1", "arg-ch", "en");
        assertEquals("arg-app key1 arg-ch_fr en", PnSP.get("appid", "") + " " + PnSP.get("appkey", "") + " " + PnSP.get("channel", "") + " " + PnSP.get("langid", ""));

        PnApplication.configJSONObject.put("appid", "cfg-app").put("channel", "cfg-ch").put("tapdb", "tapdb-app");
        PnSDK.startWithAppID(game(), "arg-app", "key1", "arg-ch", "en");
        assertEquals("cfg-app cfg-ch_fr cfg-ch_fr", PnSP.get("appid", "") + " " + PnSP.get("channel", "") + " " + TapDB.channel);
    }

    @Test
    public void setLanguageChangesTheLanguageThePagesGet() throws Exception {
        PnSDK.setLanguage("ja");
        assertEquals("ja", call(headless(), "params").getJSONObject("result").getString("l"));
    }

    @Test
    public void theThirdPartiesTheConfigEnablesAreStarted() throws Exception {
        setField(WechatHelper.class, null, "api", null);
        TencentHelper.mTencent = null;
        setField(AppLovinHelper.class, null, "rewardedAd", null);
        AppLovinSdk.mediationProvider = null;
        WXAPIFactory.wxAppInstalled = true;
        Keys.strings.put("pn_applovin_sdk_key", "lovin-key");
        PnApplication.configJSONObject.put("appflyer", "af-key").put("tapdb", "tapdb-app").put("tapdb_host", "https://tapdb.example")
                .put("toutiao_appid", "tt1").put("wx_appid", "wx1").put("providers", new JSONArray("[\"wechat\"]"))
                .put("tap_clientid", "tap1").put("qq_appid", "qq1").put("applovin_unit_id", "unit-start");
        Method appsFlyerStart = PnApplication.class.getDeclaredMethod("initAppFlyer");
        appsFlyerStart.setAccessible(true);
        appsFlyerStart.invoke(null);

        PnSDK.startWithAppID(game(), "app1", "key1", "rid1", "en");
        PnSDK.evtTrack(game(), "launch");

        assertEquals("af-key true tapdb-app https://tapdb.example [launch] true tap1 true max", String.join(" ", AppsFlyerLib.devKey,
                "" + AppsFlyerLib.started, TapDB.appId, TapDB.host, "" + names(AppLog.events), "" + WechatHelper.isWXAppInstalled(),
                TapLoginHelper.clientId, "" + (TencentHelper.mTencent != null), AppLovinSdk.mediationProvider));
    }

    @Test
    public void anEventReachesEveryEnabledAnalyticsOnceUnlessItIsADupEvent() throws Exception {
        analyticsEnabled();
        Activity game = game();

        PnSDK.evtTrack(game, "tutorial");
        assertEquals("[fb_mobile_achievement_unlocked, tutorial] | [tutorial] | [tutorial] | [tutorial]", sent());

        clearEvents();
        call(headless(), "event", "event", "tutorial");
        assertEquals("[] | [] | [] | []", sent());

        clearEvents();
        PnSDK.evtTrack(game, "dupcoins");
        call(headless(), "event", "event", "dupcoins");
        assertEquals(2, AppsFlyerLib.events.size());
    }

    @Test
    public void standardEventsAreMappedForEachAnalytics() throws Exception {
        analyticsEnabled();
        DataHelper.evtTrack(game(), "stdrate", false);
        assertEquals("[fb_mobile_rate] | [af_rate] | [post_score] | [stdrate]", sent());

        clearEvents();
        DataHelper.evtTrack(game(), "stdspend100", false);
        assertEquals("[Donate, stdspend100] | [stdspend100] | [stdspend100] | [stdspend100]", sent());

        clearEvents();
        DataHelper.evtTrack(game(), "lvdupspend5", false);
        assertEquals("[FindLocation, lvdupspend5] | [lvdupspend5] | [lvdupspend5] | [lvdupspend5]", sent());
    }

    @Test
    public void theTrackedEventsAreKeptAcrossRestarts() throws Exception {
        assertFalse(PnEventHelper.getInstance().trackedEvent("tutorial"));
        assertTrue(PnEventHelper.getInstance().trackedEvent("tutorial"));
        assertEquals("[\"tutorial\"]", PnSP.get("envent_tracked", ""));

        setField(PnEventHelper.class, null, "instance", null);
        assertTrue(PnEventHelper.getInstance().trackedEvent("tutorial"));
        assertFalse(PnEventHelper.getInstance().trackedEvent("dupx"));
        assertFalse(PnEventHelper.getInstance().trackedEvent("dupx"));
    }

    @Test
    public void theLevelAndServerOfThePagesTheGameOpensReachAnalytics() throws Exception {
        analyticsEnabled();
        Activity game = game();
        Map<String, Object> params = new HashMap<>(Collections.singletonMap("level", 12));

        PnSDK.userCenter(game, "s1", "Nick", "1.0", params);
        assertEquals("12 s1", TapDB.level + " " + TapDB.server);
        assertEquals("af_level_achieved {af_level=12}", AppsFlyerLib.events.get(0).first + " " + AppsFlyerLib.events.get(0).second);
        assertEquals("update_level {\"lev\":12}", AppLog.events.get(0).first + " " + AppLog.events.get(0).second);
        assertEquals("fb_mobile_level_achieved 12.0", AppEventsLogger.events.get(0).first + " " + AppEventsLogger.events.get(0).second.getDouble("_valueToSum"));
        assertEquals("level_up 12", FirebaseAnalytics.events.get(0).first + " " + FirebaseAnalytics.events.get(0).second.getLong("level"));
    }

    /** The app as PnSDK uses it, keeping a copy of each broadcast as it is sent (AppLovinHelper reuses one Intent). */
    static class SentCopies extends Application {
        final List<String> statuses = new ArrayList<>();
        Intent last;

        SentCopies(Context base) {
            attachBaseContext(base);
        }

        @Override
        public void sendBroadcast(Intent intent) {
            if (PnSDK.ACTION_AD_REWARDS.equals(intent.getAction())) statuses.add((last = new Intent(intent)).getStringExtra("status"));
            super.sendBroadcast(intent);
        }
    }

    @Test
    public void showAdShowsAReadyRewardedAdAndReportsItOrCancels() throws Exception {
        setField(AppLovinHelper.class, null, "rewardedAd", null);
        MaxRewardedAd.setFill(null);
        Activity game = game();
        WebView page = web(webPage("https://example.com/a"));
        SentCopies app = new SentCopies(PnApplication.mPnApplication);
        PnApplication.mPnApplication = app;
        int debugger = AppLovinSdk.debuggerOpened;
        Map<String, Object> debug = Collections.singletonMap("debug", true);

        PnSDK.showAdWithExtra(game, debug);
        PnSDK.showAdWithExtra(game, null);
        assertEquals(debugger, AppLovinSdk.debuggerOpened);
        assertTrue(app.statuses.isEmpty());

        Keys.strings.put("pn_applovin_sdk_key", "lovin-key");
        PnApplication.configJSONObject.put("applovin_unit_id", "unit-" + System.nanoTime());
        PnSDK.showAdWithExtra(game, debug);
        call(page, "showAd", "extra", "{\"debug\":true}");
        assertEquals(debugger + 2, AppLovinSdk.debuggerOpened);

        PnSDK.showAdWithExtra(game, null);
        assertEquals(Arrays.asList("cancel"), app.statuses);

        MaxRewardedAd.setFill(new MaxReward("coins", 5));
        call(page, "showAd");
        MaxRewardedAd.setFill(null);
        assertEquals(Arrays.asList("cancel", "start", "complete", "reward"), app.statuses);
        assertEquals("coins", app.last.getStringExtra("label"));
        assertEquals(5, app.last.getIntExtra("amount", 0));
    }
}
