package com.quadebex.otogi.huawei.billing;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

/**
 * Answer of the owned-purchases query.
 */
public interface QueryPurchasesCallback {
    /**
     * The purchases arrive unverified; signature checks are left to the receiver.
     */
    void onSuccess(OwnedPurchasesResult result);

    void onFail(Exception e);
}
