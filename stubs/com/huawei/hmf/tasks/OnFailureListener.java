// Stand-in for HMS's task listener (HMS Core is not rebuilt here).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
