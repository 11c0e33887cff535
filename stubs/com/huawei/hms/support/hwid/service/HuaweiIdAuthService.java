// Stand-in for HMS Account Kit's HuaweiIdAuthService (not rebuilt here): gives the sign-in screen's intent.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

public class HuaweiIdAuthService {
    private final Intent signInIntent;

    public HuaweiIdAuthService(Intent signInIntent) {
        this.signInIntent = signInIntent;
    }

    public Intent getSignInIntent() {
        return new Intent(signInIntent);
    }
}
