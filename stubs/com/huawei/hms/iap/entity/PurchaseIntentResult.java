// Stand-in for HMS IAP's PurchaseIntentResult (HMS Core is not rebuilt here): the Status whose
// resolution is the payment screen.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
