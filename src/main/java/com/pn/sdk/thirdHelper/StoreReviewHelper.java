package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

public class StoreReviewHelper {
    private static final String TAG = "PnSDK StoreReviewHelper";

    /**
     * 打开应用商店的本应用页面，没有商店应用时用浏览器打开 Google Play 页面
     */
    public static void openStoreReview(Activity activity) {
        Context context = activity != null ? activity : PnApplication.mPnApplication;
        String packageName = context.getPackageName();
        PnLog.d(TAG, "openStoreReview: " + packageName);
        try {
            context.startActivity(newIntent(context, "market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(newIntent(context, "https://play.google.com/store/apps/details?id=" + packageName));
            } catch (ActivityNotFoundException e1) {
                PnLog.e(TAG, "no app can open the store page");
            }
        }
    }

    private static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
