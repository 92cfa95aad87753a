package com.zenvorio.gamety.NewNativeHandler;

import android.util.Log;

public class Utils {
    static final String TAG = " NativeHandler Utils：";

    /**
     * Returns false instead of throwing when the library is missing or fails to link.
     */
    public static boolean loadLibrary(String libName) {
        log("loadLibrary " + libName);
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Exception | UnsatisfiedLinkError ex) {
            log(ex.getMessage());
        }

        return false;
    }
    public static void log(String str) {
        Log.i(TAG, str);
    }
}
