/*
 * Runs a JavaScript snippet in the given WebView when the thread starts: KitKat and later use
 * evaluateJavascript, and older releases load it as a javascript: URL.
 */
package com.pn.sdk.wrappWebview;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class CallJsThread extends Thread {
	private final String TAG = "PnSDK CallJsThread";
	
	WebView mWebView;
	String jsMethodName;
	/**
	 * jsMethodName is used as script source in both branches of run.
	 */
	public CallJsThread(WebView webView, String jsMethodName) {
		this.jsMethodName = jsMethodName;
		mWebView = webView;
	}
	
	@Override
	public void run() {
		//android 4.4 之后使用新的方法
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript(
			jsMethodName, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
				}
			});
		}
		else {
			mWebView.loadUrl("javascript:" + jsMethodName);
		}
	}
}
