package com.quadebex.otogi.huawei.billing;

import com.huawei.hms.iap.entity.PurchaseIntentResult;

/**
 * Answer of a purchase intent request.
 */
public interface PurchaseIntentResultCallback {
    /**
     * Called with the intent result exactly as the task delivered it.
     */
    void onSuccess(PurchaseIntentResult result);

    void onFail(Exception e);
}
