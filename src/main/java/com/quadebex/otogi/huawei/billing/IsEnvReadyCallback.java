package com.quadebex.otogi.huawei.billing;

/**
 * Answer of the IAP environment check.
 */
public interface IsEnvReadyCallback {
    void onSuccess();

    /**
     * Receives the check task's exception; onSuccess is not called in that case.
     */
    void onFail(Exception e);
}
