// Stand-in for AppLovin MAX (com.applovin.mediation.ads): not the real SDK; no ad network, so an ad is never ready unless a test sets a fill.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> ADS = new HashMap<>();
    private static MaxReward fill;
    private final MaxAd ad = new MaxAd() {
    };
    private MaxRewardedAdListener listener;
    private MaxReward reward;
    private boolean loading, ready;

    /** Test API: the reward every ad load is filled with from now on (null = no fill); pending loads complete at once. */
    public static void setFill(MaxReward reward) {
        fill = reward;
        for (MaxRewardedAd a : ADS.values()) if (a.loading) a.loadAd();
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd a = ADS.get(adUnitId);
        if (a == null) ADS.put(adUnitId, a = new MaxRewardedAd());
        return a;
    }

    public void setListener(MaxRewardedAdListener l) {
        listener = l;
    }

    public void loadAd() {
        if (ready) return;
        loading = fill == null;
        if (loading) return;
        reward = fill;
        ready = true;
        if (listener != null) listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays the loaded ad through to its end: displayed, started, completed, rewarded, hidden. */
    public void showAd() {
        if (!ready) return;
        ready = false;
        if (listener == null) return;
        listener.onAdDisplayed(ad);
        listener.onRewardedVideoStarted(ad);
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, reward);
        listener.onAdHidden(ad);
    }
}
