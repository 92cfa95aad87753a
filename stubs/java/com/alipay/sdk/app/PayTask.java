// Stand-in for the Alipay SDK (com.alipay.sdk.app): not the real SDK; a payment answers "6001" (user cancelled) unless a test sets otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test API: what the next payV2 answers (keys resultStatus, result, memo); null = the user cancels. */
    public static Map<String, String> testResult;
    /** The order string the last payV2 was given. */
    public static String lastOrderInfo;

    public PayTask(Activity activity) { }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        if (testResult != null) {
            result.putAll(testResult);
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
