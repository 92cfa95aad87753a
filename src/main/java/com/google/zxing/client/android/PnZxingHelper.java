package com.google.zxing.client.android;

public class PnZxingHelper {
    public static ScanQRListener mScanQRListener;

    public static void setScanQRListener(ScanQRListener p_ScanQRListener) {
        mScanQRListener = p_ScanQRListener;
    }

    public static ScanQRListener getScanQRListener() {
        return mScanQRListener;
    }

    public static void onDestory() {
        mScanQRListener = null;
    }
}
