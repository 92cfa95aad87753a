// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

public class StartIapActivityReq {
    public static final int TYPE_SUBSCRIBE_MANAGER_ACTIVITY = 2;
    public static final int TYPE_SUBSCRIBE_EDIT_ACTIVITY = 3;

    public void setType(int type) { }

    public void setSubscribeProductId(String subscribeProductId) { }
}
