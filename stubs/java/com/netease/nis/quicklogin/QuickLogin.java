// Stand-in for the NetEase Yidun quick-login SDK (com.netease.nis.quicklogin): not the real SDK; there is no carrier here, so pre-fetch and login fail unless a test sets otherwise.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    /** Test API: a carrier answer. testMobileNumber set = pre-fetch succeeds (masked number, testYDToken);
     *  testAccessCode set = one-pass login succeeds. Null = failure (default). */
    public static String testYDToken, testMobileNumber, testAccessCode;

    private static final QuickLogin INSTANCE = new QuickLogin();
    private String businessId;

    public static QuickLogin getInstance() { return INSTANCE; }

    public void init(Context context, String businessId) { this.businessId = businessId; }

    public void setUnifyUiConfig(UnifyUiConfig config) { }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        if (businessId == null || businessId.isEmpty()) listener.onGetMobileNumberError(null, "businessId is empty");
        else if (testMobileNumber == null) listener.onGetMobileNumberError(testYDToken, "no carrier network");
        else listener.onGetMobileNumberSuccess(testYDToken, testMobileNumber);
    }

    public void onePass(QuickLoginTokenListener listener) {
        if (testAccessCode == null) listener.onGetTokenError(testYDToken, "no carrier network");
        else listener.onGetTokenSuccess(testYDToken, testAccessCode);
    }

    public void quitActivity() { }
}
