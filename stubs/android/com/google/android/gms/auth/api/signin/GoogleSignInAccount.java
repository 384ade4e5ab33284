/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin, not
 * served here): the signed-in account, carried in a Bundle through the sign-in activity's result.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public final class GoogleSignInAccount {
    private final Bundle values;

    GoogleSignInAccount(Bundle values) {
        this.values = values;
    }

    public String getId() {
        return values.getString("id");
    }

    public String getEmail() {
        return values.getString("email");
    }

    public String getDisplayName() {
        return values.getString("displayName");
    }

    public String getGivenName() {
        return values.getString("givenName");
    }

    public String getFamilyName() {
        return values.getString("familyName");
    }

    public Uri getPhotoUrl() {
        String url = values.getString("photoUrl");
        return url != null ? Uri.parse(url) : null;
    }

    public String getIdToken() {
        return values.getString("idToken");
    }

    public String getServerAuthCode() {
        return values.getString("serverAuthCode");
    }
}
