// Stand-in for HMS Account Kit's AuthHuaweiId (HMS Core is not rebuilt here): a signed-in Huawei account.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private final String unionId;
    private final String idToken;

    public AuthHuaweiId(String unionId, String idToken) {
        this.unionId = unionId;
        this.idToken = idToken;
    }

    public String getUnionId() {
        return unionId;
    }

    /** Null unless the sign-in asked for an ID token. */
    public String getIdToken() {
        return idToken;
    }
}
