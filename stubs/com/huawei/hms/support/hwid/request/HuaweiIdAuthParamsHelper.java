// Stand-in for HMS Account Kit's HuaweiIdAuthParamsHelper (HMS Core is not rebuilt here): builds sign-in params.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private boolean idTokenRequested;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        idTokenRequested = params.isIdTokenRequested();
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        idTokenRequested = true;
        return this;
    }

    /** The union id always comes with the account here. */
    public HuaweiIdAuthParamsHelper setId() {
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(idTokenRequested);
    }
}
