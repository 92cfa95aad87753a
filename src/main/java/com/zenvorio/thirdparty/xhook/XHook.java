package com.zenvorio.thirdparty.xhook;

import android.content.Context;

/** xHook (iqiyi) 的 Java 入口: init 加载 libxhook, 没有该库时返回 false, refresh 不做任何事 */
public class XHook {
    private static final XHook ourInstance = new XHook();
    private static boolean inited = false;

    public static XHook getInstance() {
        return ourInstance;
    }

    private XHook() {
    }

    public synchronized boolean init(Context ctx) {
        if (inited) {
            return true;
        }
        try {
            System.loadLibrary("xhook");
            inited = true;
        } catch (Throwable e) {
            try {
                System.load(ctx.getFilesDir().getParent() + "/lib/libxhook.so");
                inited = true;
            } catch (Throwable ex) {
                inited = false;
            }
        }
        return inited;
    }

    public synchronized void refresh(boolean async) {
        if (!inited) {
            return;
        }
        try {
            nativeRefresh(async);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private native int nativeRefresh(boolean async);
}
