// Stand-in for Google Sign-In's GoogleSignIn (the sign-in service is not rebuilt here): reads the
// account that the sign-in screen returned and keeps it. The options and the account are the real
// play-services classes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_OPTIONS = "options";
    private static final String EXTRA_ACCOUNT = "account";
    private static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Ignores the context and gives the account held in this class; Play services reads the one
     * stored on the device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** Reads the account the sign-in screen returned; none (cancelled) fails with status 12501. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (account != null) {
            try {
                lastAccount = GoogleSignInAccount.zab(account);
                return Tasks.forResult(lastAccount);
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /**
     * The sign-in screen's part, for tests: the result Intent it returns for signInIntent when this
     * account signs in, granting the scopes asked for. The ID token is given only when asked for.
     */
    public static Intent signInResult(Intent signInIntent, String id, String displayName, String email,
            String idToken) throws JSONException {
        GoogleSignInOptions options = signInIntent.getParcelableExtra(EXTRA_OPTIONS);
        JSONArray scopes = new JSONArray();
        for (Scope scope : options.getScopeArray()) {
            scopes.put(scope.getScopeUri());
        }
        JSONObject account = new JSONObject().put("id", id).put("obfuscatedIdentifier", id)
                .put("displayName", displayName).put("email", email).put("grantedScopes", scopes)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        if (options.isIdTokenRequested()) {
            account.put("tokenId", idToken);
        }
        return new Intent().putExtra(EXTRA_ACCOUNT, account.toString());
    }
}
