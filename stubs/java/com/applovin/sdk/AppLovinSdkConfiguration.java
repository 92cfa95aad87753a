// Stand-in for the AppLovin SDK (com.applovin.sdk): not the real SDK; the configuration handed to the init listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
