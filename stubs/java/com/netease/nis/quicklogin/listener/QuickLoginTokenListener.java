// Stand-in for the NetEase Yidun quick-login SDK (com.netease.nis.quicklogin): not the real SDK; there is no carrier here, so pre-fetch and login fail unless a test sets otherwise.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {
    public abstract void onGetTokenSuccess(String YDToken, String accessCode);

    public abstract void onGetTokenError(String YDToken, String msg);
}
