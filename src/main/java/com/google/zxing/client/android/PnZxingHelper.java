package com.google.zxing.client.android;

public class PnZxingHelper {
    public static ScanQRListener mScanQRListener;

    public static void setScanQRListener(ScanQRListener listener) {
        mScanQRListener = listener;
    }

    public static ScanQRListener getScanQRListener() {
        return mScanQRListener;
    }

    public static void onDestory() {
        mScanQRListener = null;
    }
}
