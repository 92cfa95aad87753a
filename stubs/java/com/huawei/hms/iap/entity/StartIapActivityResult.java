// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

import android.content.Context;
import android.content.Intent;

public class StartIapActivityResult {
    private Intent intent;

    public void startActivity(Context context) { context.startActivity(intent); }
}
