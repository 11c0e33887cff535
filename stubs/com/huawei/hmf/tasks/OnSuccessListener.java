// Stand-in for HMS's task listener (HMS Core is not rebuilt here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
