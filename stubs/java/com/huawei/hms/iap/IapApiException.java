// Stand-in for the Huawei HMS IAP SDK (com.huawei.hms.iap): not the real SDK; answers unpaid/empty unless a test sets otherwise.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() { return status; }

    public int getStatusCode() { return status.getStatusCode(); }
}
