/*
 * Contract for handing H5 page data to the SDK as one string.
 */
package com.pn.sdk.wrappWebview;

/**
 * 接口方法用于H5与SDK之间的数据交换
 * 接口应放在具体实现的WebView中执行
 */
interface IPageData {
	void setPageData(String pageDataStr);
}
