// Stand-in for the Huawei device property class (com.huawei.system.BuildEx): not the real class; reports a plain Android device unless a test sets the brand.
package com.huawei.system;

public class BuildEx {
    /** Test API: the OS brand reported; "harmony" makes the device a HarmonyOS one. */
    public static String osBrand = "android";

    public static String getOsBrand() { return osBrand; }
}
