// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

import android.content.Context;

public class StartIapActivityResult {
    public void startActivity(Context context) { }
}
