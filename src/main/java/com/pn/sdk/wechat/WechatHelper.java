/*
 * Wraps the WeChat Open SDK for login and payment around one shared static IWXAPI handle. regToWx
 * must run first: it reads the configured app id, then creates and registers the handle.
 * requestWxLogin and sendPayReq return early while the handle is null, and isWXAppInstalled
 * returns false. Before sending, login and payment store the caller's listener in a public static
 * field, so code elsewhere can reach it when results arrive. Each new request replaces the
 * listener stored by the last one, and exceptions are caught and printed rather than thrown.
 */
package com.pn.sdk.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatHelper {
	
	private static final String TAG = "PnSDK WechatHelper";

	/**
	 * Stays null until regToWx succeeds; if createWXAPI throws, it keeps whatever value it held
	 * before.
	 */
	private static IWXAPI api;
	
	/**
	 * Overwritten on every sendPayReq with the product's listener, even when that listener is
	 * null.
	 */
	public static IWechatPaymentListener mWechatPayResultListener;
	
	/**
	 * Set only after the installed check passes, so a failed check leaves the previous listener in
	 * place.
	 */
	public static ILoginListener  wechatLoginListener;
	
	/**
	 * Callers pass these as the login type; it travels as SendAuth state, which lets the response
	 * distinguish binding from logging in.
	 */
	public static final String TYPE_BIND = "bind";
	public static final String TYPE_LOGIN= "login";
	
	/**
	 * TextUtils.isEmpty covers both null and "", so a missing config entry yields "" rather than
	 * null.
	 */
	public static String getAppId() {
		PnLog.d(TAG,"getAppId()");
		String wxAppId = PnConfigParameterUtil.getConfig("wx_appid");	
		if (TextUtils.isEmpty(wxAppId)) {
			PnLog.e(TAG, "getAppId(), not config wx appId , please check! return empty!");
			wxAppId = "";
		}else {
			PnLog.i_permission(TAG, "appId :" + wxAppId);
		}
		return wxAppId;
	}

	/**
	 * Calling again creates and registers a fresh handle, replacing the old one; catching
	 * Throwable keeps SDK failures from escaping to the caller.
	 */
	public static void regToWx(Context context) {
		PnLog.d(TAG,"regToWx()");
		
		String appId = getAppId();
		
		try {
			api = WXAPIFactory.createWXAPI(context, appId, false);
			PnLog.d(TAG, "regToWx(), registerApp appId: "+ appId);
			api.registerApp(appId);
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * type is copied into req.state unchecked, so any string the caller passes is sent as the
	 * state.
	 */
	public static void requestWxLogin(String type,ILoginListener listener){
		PnLog.d(TAG,"requestWxLogin()");
		
		if(null == api){
			PnLog.e(TAG,"requestWxLogin(), api is null , return!");
			return;
		}
		try {
			if(!api.isWXAppInstalled()){
				PnLog.e(TAG, "WXApp not installed , return!!");
				// Shows a message to the user as well as logging; the listener is neither stored
				// nor called on this path.
				PnMessage.showMessage("微信未安装!");
				return;
			}
			
			wechatLoginListener = listener;
			
			String logHead = "requestWxLogin(), ";
			PnLog.d(TAG,"实例化 SendAuth.Req");
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = type;//state  : 第三方程序发送时用来标识其请求的唯一性的标志，由第三方程序调用sendReq时传入，由微信终端回传，state长度不能超过1k。(bind 表示绑定，login表示登陆)
			// The send result is only logged; the caller gets no signal when sendReq returns
			// false.
			boolean reqResult = api.sendReq(req);
			PnLog.d(TAG, logHead+ "reqResult: "+ reqResult);
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
			
	}
	
	
	/*
	 {
    "appid": "<APP_ID>",
    "noncestr": "<NONCE_STR>",
    "package": "Sign=WXPay",
    "partnerid": "<PARTNER_ID>",
    "prepayid": "<PREPAY_ID>",
    "timestamp": "<TIMESTAMP>",
    "sign": "<SIGN>"
}
	 */
	public static void sendPayReq(String json,PnProduct product) {
		PnLog.d(TAG,"wechat sendPayReq()");
		
		if(null == api){
			PnLog.e(TAG,"sendPayReq()>> api is null , return!");
			return;
		}
		// Assigned before the installed check so the not-installed path can report
		// onInstalled(false) to this listener.
		mWechatPayResultListener = product.mWeixinListener ;
		try {
			if (! api.isWXAppInstalled()) {
				if (mWechatPayResultListener != null) {
					PnLog.w(TAG, "WXApp not installed , notity!");
					mWechatPayResultListener.onInstalled(false);
				}
				PnLog.e(TAG, "WXApp not installed , return!");
				 return;
			}
			PayReq req = new PayReq();
					
			// A missing key just leaves that PayReq field unset, except package, which defaults to
			// "Sign=WXPay". Only malformed JSON aborts, calling onError.
			try {
				JSONObject order = new JSONObject(json);
				if(order.has("appid")){
					req.appId = order.getString("appid");
				}
				if(order.has("partnerid")){
					req.partnerId = order.getString("partnerid");	
				}
				if(order.has("prepayid")){
					req.prepayId = order.getString("prepayid");
				}
				if(order.has("package")){
					req.packageValue = order.getString("package");
				}else{
					req.packageValue = "Sign=WXPay";
				}
				if(order.has("noncestr")){
					req.nonceStr = order.getString("noncestr");
				}
				if(order.has("timestamp")){
					req.timeStamp = order.getString("timestamp");
				}
				if(order.has("sign")){
					req.sign = order.getString("sign");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mWechatPayResultListener != null) {
					mWechatPayResultListener.onError();
				}
				return;
			}
			
			// The order details ride along as a JSON string, e.g.
			// {"productid":"p1","orderid":"o9","amount":...}. If a put fails, later keys are
			// skipped but the request is still sent.
			JSONObject extData = new JSONObject();
			try {
				extData.put("productid", product.mProductID);
				extData.put("orderid", product.mOrderId);
				extData.put("amount", product.mAmount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			req.extData = extData.toString();	
			
			PnLog.d(TAG, "wechat sendPayReq()>> extData: " + req.extData);
			
			// The return value is ignored, and this method reports no success to the listener.
			api.sendReq(req);	
			
			PnLog.d(TAG, "wechat sendPayReq()>> end ");
			
		}catch (Throwable t) {
			t.printStackTrace();
		}

	}
	
	public static boolean isWXAppInstalled(){
		boolean installed = false ;
		if(null == api){
			PnLog.e(TAG,"wechat api is null ,return false");
			return installed;
		}
		
		installed = api.isWXAppInstalled();
		
		return installed;
		
	}
}
