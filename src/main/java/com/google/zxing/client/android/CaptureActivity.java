package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;

/**
 * 二维码扫描页面，扫描结果交给 PnZxingHelper 的监听
 */
public class CaptureActivity extends Activity {
    private DecoratedBarcodeView barcodeView;

    private final BarcodeCallback callback = result -> onScanned(result.getText());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        barcodeView.setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        setContentView(barcodeView);
        barcodeView.decodeSingle(callback);
    }

    void onScanned(String text) {
        ScanQRListener listener = PnZxingHelper.getScanQRListener();
        if (listener != null && !listener.onInternalProcess(text)) {
            listener.onScanComplete(text);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PnZxingHelper.onDestory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
