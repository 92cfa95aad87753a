// Stand-in for the Facebook SDK (com.facebook.internal): not the real SDK; keeps one callback per request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        Login, Share;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback cb = callbacks.get(requestCode);
        return cb != null && cb.onActivityResult(resultCode, data);
    }
}
