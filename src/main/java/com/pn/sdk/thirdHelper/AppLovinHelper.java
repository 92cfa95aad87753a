/*
 * Wraps the AppLovin MAX SDK to load and show one rewarded video ad, and reports each playback
 * stage to the rest of the app as a "PnSDKAdRewardsNotification" broadcast. getInstance builds the
 * helper, which reads the SDK key and starts the SDK; only after the SDK's initialization callback
 * does createRewardedAd create the ad and start the first load. The MAX listener callbacks then
 * send "start", "complete" or "reward" statuses, reload the ad after it is hidden or fails to
 * display, and retry failed loads with growing delays. showAd sends "cancel" when no ad is ready.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.tds.tapdb.sdk.TapDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppLovinHelper implements MaxRewardedAdListener {

    private static final String TAG = "PnSDK AppLovinHelper";

    /**
     * Static and null until createRewardedAd runs, so getInstance treats null as setup not yet
     * finished.
     */
    private static MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures to size the retry delay; onAdLoaded sets it back to zero.
     */
    private int retryAttempt;

    private static AppLovinHelper instance = null;

    private final String STATUS_CANCEL = "cancel";
    private final String STATUS_START = "start";
    private final String STATUS_COMPLETE = "complete";
    private final String STATUS_REWARD = "reward";

    /**
     * A single Intent is reused for every broadcast, so extras put on it stay there; for example,
     * after a reward the later "start" broadcasts still carry "label" and "amount".
     */
    private Intent intent = new Intent("PnSDKAdRewardsNotification");


    private AppLovinHelper(Activity activity) {
        PnLog.v(TAG, "AppLovinHelper");
        // 初始化SDK
        initializeSdk(activity);
    }

    public static AppLovinHelper getInstance(Activity activity) {
        // While no ad object exists, each call drops the old helper and builds a new one, which
        // runs SDK initialization again.
        if (rewardedAd == null) {
            instance = null;
        }
        if (instance != null)
            return instance;

        instance = new AppLovinHelper(activity);

        return instance;
    }

    private void initializeSdk(final Activity activity) {
        PnLog.d(TAG, "initializeSdk()");

        // The key is looked up by resource name; an empty value skips the SDK entirely, so
        // rewardedAd stays null and showAd always broadcasts "cancel".
        final String appLovinKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key","string"));
        if (TextUtils.isEmpty(appLovinKey)) {
            PnLog.d(TAG, "appLovinKey is empty,Do not initialize AppLovinSdk.");
            return;
        }

        try {
            // 将中介提供方设置为MAX
            AppLovinSdk.getInstance(activity).setMediationProvider("max");

            // 初始化AppLovinSdk
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    PnLog.d(TAG, "AppLovinSdk Initialized");
                    // SDK（和广告单元）已初始化，请开始加载广告。
                    createRewardedAd(activity);
                }
            });

        } catch (Exception e) {
            PnLog.e(TAG, "检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }

    }

    private void createRewardedAd(Activity activity) {
        PnLog.d(TAG, "createRewardedAd");
        // Without this config value no ad object is created, and getInstance keeps rebuilding the
        // helper.
        final String adUnitId = PnConfigParameterUtil.getConfig("applovin_unit_id");
        if (TextUtils.isEmpty(adUnitId)) {
            PnLog.e(TAG, "adUnitId is empty!");
            return;
        }
        PnLog.v(TAG, "adUnitId: " + adUnitId);

        // 创建一个对象，该对象将用于加载并显示广告。
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        // The listener is set before the first load so that load success or failure reaches this
        // instance.
        rewardedAd.setListener(this);

        // 加载第一个ad
        rewardedAd.loadAd();

    }

    /**
     * 显示广告
     */
    public void showAd() {
        try {
            // When no ad is ready, "cancel" is broadcast so the receiver still gets an answer for
            // its request.
            if (rewardedAd != null && rewardedAd.isReady()) {
                PnLog.d(TAG, "showAd");
                rewardedAd.showAd();
            } else {
                PnLog.d(TAG, "rewardedAd not Ready,send cancle");
                intent.putExtra("status", STATUS_CANCEL);
                PnApplication.mPnApplication.sendBroadcast(intent);
            }
        } catch (Exception e) {
            PnLog.e(TAG, "showAd(),检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }

    }

    /**
     * 显示调试Ad
     *
     * @param activity
     */
    public void showDebugAd(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        PnLog.d(TAG, "onRewardedVideoStarted,send start.");
        intent.putExtra("status", STATUS_START);
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        PnLog.d(TAG, "onRewardedVideoCompleted,send complete.");
        intent.putExtra("status", STATUS_COMPLETE);
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        PnLog.d(TAG, "onUserRewarded,send reward.");

        //TapDB
        if (!TextUtils.equals(PnConfigParameterUtil.getConfig("applovin_tapdb"), "false")) {
            String tapdbAppId = PnConfigParameterUtil.getConfig("tapdb");
            if (!TextUtils.isEmpty(tapdbAppId)) {
                //时间戳+六位随机数
                SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date curDate = new Date(System.currentTimeMillis());
                String timeStr = formater.format(curDate);
                PnLog.d(TAG, "timeStr:" + timeStr);
                // Math.random() * 9 + 1 lies in [1, 10), so times 100000 and truncated it is a
                // six-digit number from 100000 to 999999, making the order id 17 timestamp digits
                // plus 6.
                int randomNum = (int) ((Math.random() * 9 + 1) * 100000);
                PnLog.d(TAG, "randomNum:" + randomNum);
                String orderId = timeStr + randomNum;
                PnLog.d(TAG, "orderId : " + orderId);
                // Each reward is reported as a fixed charge of 10 in USD, whatever the reward
                // amount is.
                long amount = 10;
                TapDB.onCharge(orderId, "iap_applovin_reward", amount, "USD", "applovin");
            }
        }

        // 得到标签和数量的奖励
        final String rewardLabel = reward.getLabel();
        final int rewardAmount = reward.getAmount();
        PnLog.d(TAG, "Rewarded user: " + rewardAmount + " " + rewardLabel);

        // Label and amount come from the MaxReward passed to this callback.
        intent.putExtra("status", STATUS_REWARD);
        intent.putExtra("label", rewardLabel);
        intent.putExtra("amount", rewardAmount);
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // A successful load ends the backoff, so the next failure waits 2 seconds again.
        PnLog.d(TAG, "onAdLoaded.");
        // 重置重试尝试
        retryAttempt = 0;
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        PnLog.d(TAG, "onAdDisplayed.");
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // A shown ad cannot be shown again, so a new one is loaded right away for the next showAd.
        PnLog.d(TAG, "onAdHidden.");
        // 此广告不再可显示，因此启动加载过程
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        PnLog.d(TAG, "onAdClicked.");
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        PnLog.d(TAG, "onAdLoadFailed.send cancle");

        if (error != null) {
            PnLog.d(TAG, "maxError.getMessage(): " + error.getMessage());
            PnLog.d(TAG, "maxError.getMediatedNetworkErrorMessage(): " + error.getMediatedNetworkErrorMessage());
            PnLog.d(TAG, "maxError.getCode(): " + error.getCode());
        }

        // 指数重试延迟，最高64秒
        ++retryAttempt;
        // The exponent is capped at 6: the first failure waits 2^1 = 2 s, the sixth 2^6 = 64 s,
        // and the seventh and later failures also wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // The no-argument Handler uses the Looper of the thread running this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // The failed ad is not kept for another try; a new ad is loaded instead.
        PnLog.d(TAG, "onAdDisplayFailed.");
        // 我们建议预加载下一个广告
        rewardedAd.loadAd();
    }
}
