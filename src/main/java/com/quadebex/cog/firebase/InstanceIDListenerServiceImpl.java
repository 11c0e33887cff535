/*
 * Receives Firebase token refreshes and passes the newly issued registration token to
 * AndroidUtils.updatePNToken, tagged with the Android client type, so the push token held
 * elsewhere stays current.
 */
package com.quadebex.cog.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.quadebex.otogi.AndroidUtils;
import com.quadebex.otogi.CallbackConstants;

public class InstanceIDListenerServiceImpl extends FirebaseInstanceIdService {
    private static final String TAG = "Dragon";

    public InstanceIDListenerServiceImpl() {
        Log.d(TAG, "InstanceIDListenerServiceImpl");
    }

    @Override
    public void onTokenRefresh() {
        Log.d(TAG, "onTokenRefresh");
        // getToken returns the token current at refresh time, and it is logged and passed on
        // unchanged.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        AndroidUtils.updatePNToken(CallbackConstants.CLIENT_TYPE_ANDROID, token);
    }
}
