package com.zenvorio.gamety.NewNativeHandler;

import com.bytedance.android.bytehook.ByteHook;

public class LRNewNativeHandler {
    private static final LRNewNativeHandler mInstance = new LRNewNativeHandler();

    private LRNewNativeHandler() {
        Utils.loadLibrary("lrnewnative");
    }

    public static LRNewNativeHandler getInstance() {
        return mInstance;
    }



    public void initHook(boolean isDebug){
        Utils.log("bytehook init, return: " + ByteHook.init(new ByteHook.ConfigBuilder().setMode(ByteHook.Mode.AUTOMATIC).setDebug(isDebug).build()));
        initHook();
    }
    private native void initHook();
    public native void HookIl2cppSo(String libOriginalName,String newSoPath);
    public native void RedirectSo(String libOriginalName,String newSoPath);
}
