// Stand-in for HMS Account Kit's HuaweiIdAuthManager (not rebuilt here): the sign-in service and its screen's answer.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public final class HuaweiIdAuthManager {
    private static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    private static final String EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested";
    private static final String EXTRA_UNION_ID = "unionId";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final int SIGN_IN_CANCELLED = 2012;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_ID_TOKEN_REQUESTED, params.isIdTokenRequested()));
    }

    /** Reads the account the sign-in screen returned; none fails with an ApiException. */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String unionId = data == null ? null : data.getStringExtra(EXTRA_UNION_ID);
        if (unionId == null) {
            return Task.fromException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled", null)));
        }
        return Task.fromResult(new AuthHuaweiId(unionId, data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /**
     * The sign-in screen's part, for tests: the result Intent it returns for signInIntent when this
     * account signs in. The ID token is given only when the sign-in asked for one.
     */
    public static Intent signInResult(Intent signInIntent, String unionId, String idToken) {
        Intent result = new Intent().putExtra(EXTRA_UNION_ID, unionId);
        if (signInIntent.getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false)) {
            result.putExtra(EXTRA_ID_TOKEN, idToken);
        }
        return result;
    }
}
