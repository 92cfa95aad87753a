// Stand-in for the Facebook SDK (com.facebook): not the real SDK; the callback Facebook answers through.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
