package com.google.zxing.client.android;

public interface ScanQRListener {

    public boolean onScanComplete(String url);

    public boolean onInternalProcess(String url);
}
