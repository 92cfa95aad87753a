/*
 * Sets up a WebView subclass for web pages. Every constructor calls init, which turns on
 * JavaScript, DOM storage, script-opened windows, default caching, a wide viewport, overview mode
 * and a transparent background. A JSON page-data string is kept for getPageData and setPageData.
 * onProduct and onScrollChanged only log, and loadUrl and addJavascriptInterface pass straight to
 * WebView.
 */
package com.pn.sdk.wrappWebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.utils.PnLog;

import java.util.List;

/**
 * 辅助 webview使用
 */
public class PnWebView extends WebView {
	private final String TAG = "PnSDK PnWebView";
	protected final String LOG_HEAD = "jsonStr to js: ";
	
	/**
	 * Starts as "{}", so getPageData returns a valid empty JSON object before any setPageData
	 * call; setPageData stores its argument as given, including null.
	 */
	private String pageData= "{}";
	
	public PnWebView(Context context)
	{
		super(context);
		init();
	}
	
	public PnWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public PnWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public PnWebView(Context context, AttributeSet attrs, int defStyle, int defPrivateStyle)
	{
		super(context, attrs, defStyle, defPrivateStyle);
		init();
	}
	

	
	public void onPageData() {
		PnLog.v(TAG,"setPageData()");
	}
	
	public String getPageData() {
		return pageData;
	}
	
	public void setPageData(String pageDataStr) {
		pageData = pageDataStr;
	}
	
	/**
	 * A null list is skipped; otherwise the whole list is logged through its toString.
	 */
	public void onProduct(List<SkuDetails> skuDetailsList) {
		if (skuDetailsList!=null)
		{
			PnLog.d(TAG, "skuDetailsList: "+ skuDetailsList);
		}
	}
	

	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		onPageData();
		
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);
		this.setBackgroundColor(Color.TRANSPARENT);
		
		// Remote debugging is turned on only when the host app is built debuggable, checked
		// through the FLAG_DEBUGGABLE bit, and only on KitKat or later; the static setting affects
		// every WebView in the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			setWebContentsDebuggingEnabled(true);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		PnLog.d(TAG,"onScrollChanged");
	}
	

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
	}
}
