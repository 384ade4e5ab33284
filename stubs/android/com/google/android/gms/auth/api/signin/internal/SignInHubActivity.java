/*
 * Stand-in for Google Sign-In's sign-in activity (com.google.android.gms.auth.api.signin.internal,
 * not served here). It signs in the device's one account at once and finishes with RESULT_OK; the
 * result carries that account, whose server auth code and ID token are made from the client ids
 * that the sign-in intent asked for (none when it asked for none).
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_ID_TOKEN_CLIENT_ID = "idTokenClientId";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";

    /** The device's account. */
    public static final String ACCOUNT_ID = "google-player-1";
    public static final String ACCOUNT_EMAIL = "player@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String serverClientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String idTokenClientId = request.getStringExtra(EXTRA_ID_TOKEN_CLIENT_ID);
        Bundle account = new Bundle();
        account.putString("id", ACCOUNT_ID);
        account.putString("email", ACCOUNT_EMAIL);
        account.putString("displayName", "Player One");
        account.putString("givenName", "Player");
        account.putString("familyName", "One");
        if (serverClientId != null) {
            account.putString("serverAuthCode", "authcode." + serverClientId + "." + ACCOUNT_ID);
        }
        if (idTokenClientId != null) {
            account.putString("idToken", "idtoken." + idTokenClientId + "." + ACCOUNT_ID);
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        finish();
    }
}
