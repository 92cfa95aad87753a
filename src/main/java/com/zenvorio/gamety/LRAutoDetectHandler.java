/*
 * Eagerly created singleton whose native method needs its native library loaded before it is
 * called.
 */
package com.zenvorio.gamety;

public class LRAutoDetectHandler
{
    private static final LRAutoDetectHandler mInstance = new LRAutoDetectHandler();
    private LRAutoDetectHandler() { }

    public static LRAutoDetectHandler getInstance()
    {
        return mInstance;
    }
    public native int IsArmCPUArch();
}
