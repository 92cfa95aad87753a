// Stand-in for the Alipay SDK (com.alipay.sdk.app): not the real SDK; a payment answers "6001" (user cancelled) unless a test sets otherwise.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum e) { env = e; }

    public static boolean isSandBox() { return env == EnvEnum.SANDBOX; }
}
