/*
 * Wraps the Tencent QQ SDK for login and logout, using the app id read from the qq_appid config
 * value. init builds the shared loginListener and the Tencent instance; login stores the caller's
 * ILoginListener and starts the SDK login, and onActivityResult hands the returned intent back to
 * the SDK with that same listener. Every BaseUiListener callback ends in doComplete, where the
 * response is reduced to a success flag plus openid and access token for the caller. loginListener
 * is assigned only in init, so init must run before login for results to arrive.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {
	private static final String TAG = "PnSDK TencentHelper";

	public static Tencent mTencent;

	/**
	 * Caller callback from the latest login; it is read by the listener built in init, which
	 * returns early while it is null.
	 */
	private static ILoginListener pnLoginListener;

	public static void init(Activity activity) {
		PnLog.d(TAG, "init()");
		try {
			loginListener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					PnLog.d(TAG, "qq loginListener , AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
					if (pnLoginListener == null) {
						PnLog.e(TAG, "pnLoginListener is null,return!");
						return;
					}
					if (values == null) {
						PnLog.d(TAG, "qqLoginListener , values is null!");
						pnLoginListener.onLoginResult(false, "", "", "", "");
						return;
					}
					String ret = "";
					String access_token = "";
					String openId = "";
					try {
						// Missing keys leave their value empty; a JSONException stops reading but
						// keeps the values read so far.
						if (values.has("ret")) {
							ret = values.getString("ret");
						}
						if (values.has("access_token")) {
							access_token = values.getString("access_token");
						}
						if (values.has("openid")) {
							openId = values.getString("openid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only a ret of "0" counts as success; a missing ret stays empty and is
					// reported as failure, with openId and token blanked.
					if (ret.equals("0")) {
						PnLog.d(TAG, "loginListener,ret 0");
						pnLoginListener.onLoginResult(true, openId, access_token, "", "");
					} else {
						PnLog.d(TAG, "loginListener,ret " + ret);
						pnLoginListener.onLoginResult(false, "", "", "", "");
					}
				}
			};
		} catch (Throwable e) {
			e.printStackTrace();
		}
		String appId = getAppId();
		if (TextUtils.isEmpty(appId)) {
			PnLog.d(TAG, "mAppId is empty,return.");
			return;
		}
		try {
			Tencent.setIsPermissionGranted(true, Build.MODEL);
			mTencent = Tencent.createInstance(appId, activity, "");
			if (mTencent == null) {
				PnLog.e(TAG, "Tencent instance create fail!");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached instance, or creates one the same way as init; returns null when no app
	 * id is configured or creation fails.
	 */
	private static Tencent getTencentInstance(Activity activity) {
		if (mTencent != null) {
			return mTencent;
		}
		String appId = getAppId();
		if (TextUtils.isEmpty(appId)) {
			PnLog.d(TAG, "mAppId is empty,return null.");
			return null;
		}
		try {
			Tencent.setIsPermissionGranted(true, Build.MODEL);
			mTencent = Tencent.createInstance(appId, activity, "");
			if (mTencent == null) {
				PnLog.e(TAG, "Tencent instance create fail !");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mTencent;
	}

	private static String getAppId() {
		PnLog.d(TAG, "**--getAppId()--**");
		String logHead = "getAppId()>> ";

		// A missing config value is normalised to an empty string so callers can test with
		// TextUtils.isEmpty.
		String appId = PnConfigParameterUtil.getConfig("qq_appid");
		if (TextUtils.isEmpty(appId)) {
			PnLog.e(TAG, logHead + "not config qq appId , please check! return empty!");
			appId = "";
		}
		else {
			PnLog.i_permission(TAG, "appId :" + appId);
		}

		return appId;
	}

	public static void login(Activity activity, ILoginListener listener) {
		PnLog.d(TAG, "login()");
		if (getTencentInstance(activity) == null) {
			PnLog.w(TAG, "mTencent is null, return");
			return;
		}
		try {
			pnLoginListener = listener;
			PnLog.d(TAG, "isSessionValid false");
			HashMap<String, Object> params = new HashMap<>();
			// Sets KEY_RESTORE_LANDSCAPE only when the activity requests sensor landscape; other
			// orientations leave the SDK default.
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				params.put(Constants.KEY_RESTORE_LANDSCAPE, false);
			}
			params.put(Constants.KEY_SCOPE, "all");
			params.put(Constants.KEY_QRCODE, false); //不显示
			params.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, true);
			mTencent.login(activity, loginListener, params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void logout(Activity activity) {
		PnLog.d(TAG, "logout()");
		if (getTencentInstance(activity) == null) {
			PnLog.d(TAG, "mTencent is null, return");
			return;
		}
		mTencent.logout(activity);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only this request code is passed to the SDK; other results are ignored here.
			case 11101:
				Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
				break;
		}
	}

	static IUiListener loginListener;

	private static class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			PnLog.d(TAG, "onComplete: ");

			if (response == null) {
				PnLog.e(TAG, "返回为空,登录失败");
				doComplete(null);
				return;
			}
			// Assumes the SDK delivers a JSONObject; an empty object is treated like a null
			// response and reported as failure.
			JSONObject jsonResponse = (JSONObject)response;
			if (jsonResponse.length() == 0) {
				PnLog.e(TAG, "返回空字符串,登录失败");
				doComplete(null);
				return;
			}
			PnLog.i_permission(TAG, "登录成功");
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {
		}

		/**
		 * Errors, cancels and warnings all end the login as a failure through doComplete(null).
		 */
		@Override
		public void onError(UiError e) {
			PnLog.e(TAG, "onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
			doComplete(null);
		}

		@Override
		public void onCancel() {
			PnLog.d(TAG, "onCancel");
			doComplete(null);
		}

		@Override
		public void onWarning(int code) {
			PnLog.w(TAG, "onWarning: " + code);
			doComplete(null);
		}
	}

}
