// Stand-in for the Tencent QQ SDK (com.tencent.tauth): not the real SDK; the listener QQ answers through.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
