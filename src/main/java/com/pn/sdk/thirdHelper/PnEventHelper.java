/*
 * Remembers which event names have already been reported: trackedEvent returns false and stores a
 * name the first time, then true for repeats. The list belongs to one lazily built singleton, is
 * loaded from PnSP as a JSON string array when that instance is built, and is written back after
 * each new name; clearTrackedList drops the list and the stored key.
 */
package com.pn.sdk.thirdHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件统计帮助类
 *
 */
public class PnEventHelper {

	private static final String TAG = "PnSDK EventHelper";

	private static PnEventHelper instance;

	/**
	 * PnSP key holding the JSON array of tracked names.
	 */
	private String EVENT_TRACKED = "envent_tracked";

	/**已跟踪的事件list**/
	private List trackedEnventList;

	private PnEventHelper() {
		PnLog.d(TAG, "**--EventHelper()--**");
		String logHead = "EventHelper()>> ";

		String trackedEnvent = (String)PnSP.get(EVENT_TRACKED, "");
		PnLog.d(TAG, logHead + "SP getTrackedEnvent: " + trackedEnvent);
		try {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<String>>() {
			}.getType();
			// An empty stored string makes Gson return null, and a parse failure leaves the field
			// null too; both fall into the branch below that starts a fresh list.
			trackedEnventList = gson.fromJson(trackedEnvent, type);
		} catch (Exception e) {
			e.printStackTrace();
			PnLog.e(TAG, "保存已统计事件的json串转换成List时发生异常！");
		}

		if(trackedEnventList == null || trackedEnventList.size() <= 0){
			trackedEnventList = new ArrayList();
			PnLog.d(TAG, logHead + "SP trackedEnventList is null , 实例化trackedEnventList ");
		}else {
			PnLog.d(TAG, logHead + "SP getTrackedEnventList size " + trackedEnventList.size() );

		}
	}

	public static PnEventHelper getInstance() {
		PnLog.v(TAG, "EventHelper getInstance");
		if (instance == null) {
			// Second null check inside the class lock makes concurrent first calls build only one
			// instance.
			synchronized (PnEventHelper.class) {
				if (instance == null) {
					instance = new PnEventHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 是否已跟踪过
	 */
	public boolean trackedEvent(String eventName) {
		PnLog.d(TAG, "**--check hasTrack()--**");

		// Names containing "dup" return false every time and are never stored, so they are
		// reported on each call; an empty name skips this test and is recorded like any other.
		if ((!eventName.isEmpty()) && eventName.contains("dup")) { // 其他都允许跟踪，只有跟踪事件中带有dup的过滤
			PnLog.d(TAG, "eventName contains dup , return false");
			return false;
		}

		if (trackedEnventList == null || trackedEnventList.indexOf(eventName) == -1) {
			PnLog.d(TAG, "trackedEnventList add eventName: " + eventName);
			// The list is null after clearTrackedList, so it is rebuilt here on the next call.
			if (trackedEnventList == null) {
				trackedEnventList = new ArrayList();
			}
			trackedEnventList.add(eventName);
			saveTrackedEnventToSP();
			return false;
		}
		PnLog.d(TAG, "已统计，取消执行跟踪事件：" + eventName);
		return true;
	}

	/**
	 * 保存到sp
	 */
	private void saveTrackedEnventToSP(){
		PnLog.d(TAG, "**--saveTrackedEnventToSP()--**");
		String logHead = "saveTrackedEnventToSP()>> ";
		// An empty list is not written, so the stored value is left as it was.
		if(trackedEnventList == null || trackedEnventList.size() == 0){
			PnLog.d(TAG, logHead + "trackedEnventList is null, return");
			return ;
		}

		String trakedEventStr = "";
		Object trackedEventJson = null;
		try {
			Gson gson = new Gson();
			trackedEventJson = gson.toJson(trackedEnventList);
		} catch (Exception e) {
			e.printStackTrace();
			PnLog.e(TAG, "保存已统计事件的List对象转换成json串时发生异常");
		}
		try {
			if (trackedEventJson != null) {
				trakedEventStr = trackedEventJson.toString();
				PnLog.d(TAG, logHead + "trakedEventStr: " + trakedEventStr);
			} else {
				PnLog.d(TAG, logHead + "trakedEventList to Object faild! ");
			}
		} catch (Exception e) {
			PnLog.e(TAG, logHead + "trakedEventList to String faild! ");
		}
		PnLog.d(TAG, logHead + "sp save trackedEventStr: " + trakedEventStr);
		PnSP.put(EVENT_TRACKED, trakedEventStr);
	}

	/**
	 * 提供外边清空统计缓存
	 */
	public void clearTrackedList(){
		PnLog.v(TAG, "**--clearTrackedList()--**" );
		if(trackedEnventList != null && trackedEnventList.size() > 0){
			PnLog.d(TAG, "clearTrackedList()" );
			trackedEnventList.clear();
			trackedEnventList = null;
			PnSP.remove(EVENT_TRACKED);
		}
	}
}
