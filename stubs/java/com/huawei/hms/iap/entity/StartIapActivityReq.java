// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

public class StartIapActivityReq {
    public static final int TYPE_SUBSCRIBE_MANAGER_ACTIVITY = 2;
    public static final int TYPE_SUBSCRIBE_EDIT_ACTIVITY = 3;

    private int type;
    private String subscribeProductId;

    public void setType(int type) { this.type = type; }

    public void setSubscribeProductId(String subscribeProductId) { this.subscribeProductId = subscribeProductId; }
}
