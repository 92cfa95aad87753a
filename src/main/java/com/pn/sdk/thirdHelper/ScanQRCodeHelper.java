/*
 * Opens the ZXing capture screen for a caller's scan listener, first asking for the camera
 * permission on Android 6.0 and later when it is not yet granted. The wrapping listener is
 * registered with PnZxingHelper before any permission request, so the result reaches the caller
 * whenever the screen opens.
 */
package com.pn.sdk.thirdHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.PnZxingHelper;
import com.google.zxing.client.android.ScanQRListener;
import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.utils.PnLog;

public class ScanQRCodeHelper {
	private static final String TAG = "PnSDK ScanQRCodeHelper";

	/**相机授权权限**/
	private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

	private static void startActivity(Context activity) {
		PnLog.v(TAG, "start scan QR code Activty....");
		Intent scanInten = new Intent(activity, CaptureActivity.class);
		// The parameter is a plain Context, which may not be an Activity; starting from outside an
		// Activity needs a new task.
		scanInten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(scanInten);
	}

	public static void openScanQRCode(final Activity activity, final PnSDK.PnScanQRListener scanQRListener) {
		PnLog.d(TAG, "openScanQRCode");

		ScanQRListener listener = new ScanQRListener() {
			@Override
			public boolean onInternalProcess(String msg) {
				return false;
			}

			@Override
			public boolean onScanComplete(String msg) {
				// Forwards the scanned text to the SDK caller; onInternalProcess returns false and
				// forwards nothing.
				scanQRListener.onScanComplete(msg);
				return true;
			}
		};

		PnZxingHelper.setScanQRListener(listener);

		//权限动态申请相关处理
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int result = ContextCompat.checkSelfPermission(activity, CAMERA_PERMISSION);
				if (result == PackageManager.PERMISSION_GRANTED) {
					startActivity(activity);
				}else {
					PnSDK.requestPermissions(activity, new IRequestPermissionsListener() {
						@Override
						public void onSuccess() {
							PnLog.d(TAG, "相机授权成功～");
							// After the permission dialog the screen opens only if the app is in
							// the foreground; a denial only logs.
							if(PnApplication.isForground){
								startActivity(activity);
							}
						}

						@Override public void onFailed() {
							PnLog.w(TAG, "相机授权失败～");
						}
					}, false, CAMERA_PERMISSION);
				}
			} else {
				startActivity(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
