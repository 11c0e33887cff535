package com.quadebex.otogi.huawei.billing;

import com.huawei.hms.iap.entity.ProductInfoResult;

/**
 * Answer of a product info request.
 */
public interface ProductInfoCallback {
    void onSuccess(ProductInfoResult result);

    /**
     * Receives the task's exception; the result callback is not called in that case.
     */
    void onFail(Exception e);
}
