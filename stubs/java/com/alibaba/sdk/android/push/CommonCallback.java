// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push): not the real SDK; registering fails (no push server) unless a test sets a device id.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
