// Stand-in for HMS Account Kit's HuaweiIdAuthParams (HMS Core is not rebuilt here): what a sign-in asks for.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(false);

    private final boolean idTokenRequested;

    HuaweiIdAuthParams(boolean idTokenRequested) {
        this.idTokenRequested = idTokenRequested;
    }

    public boolean isIdTokenRequested() {
        return idTokenRequested;
    }
}
