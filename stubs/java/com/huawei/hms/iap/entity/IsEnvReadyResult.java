// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private final String carrierId;

    public IsEnvReadyResult(String carrierId) { this.carrierId = carrierId; }

    public String getCarrierId() { return carrierId; }
}
