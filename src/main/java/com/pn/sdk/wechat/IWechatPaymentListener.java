/*
 * Callbacks reporting a WeChat payment's outcome: install check, success, cancellation or error.
 */
package com.pn.sdk.wechat;

public interface IWechatPaymentListener {

	public void onInstalled(boolean installed);

	public void onPaymentSuccess(String extData);
	
	public void onCancel();
	
	public void onError();		
}
