/*
 * Posts a Runnable to the Android main thread, picking the mechanism by platform version.
 */
package com.pn.sdk.wrappWebview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pn.sdk.application.PnApplication;

public class JsUtils {
	
	private static final String TAG = "PnSDK JsUtils";
	public static void executeMain(Runnable runnable) {
		// Context.getMainExecutor exists only from API 28, so older devices post through a
		// main-looper Handler.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			PnApplication.mPnApplication.getMainExecutor().execute(runnable);
		}
		else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
