// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? -1 : data.getIntExtra("returnCode", -1);
    }

    public static String parseCarrierIdFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra("carrierId");
    }
}
