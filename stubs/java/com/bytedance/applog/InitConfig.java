// Stand-in for ByteDance AppLog (com.bytedance.applog): not the real SDK; the init settings: app id, channel and logger, kept as given.
package com.bytedance.applog;

public class InitConfig {
    public final String appId, channel;
    public ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setAutoStart(boolean autoStart) {
    }
}
