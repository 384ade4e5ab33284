/*
 * Supplies a guest login provider that needs no external sign-in. initialize takes the guest id
 * from the configuration's access token and builds a profile from it, login wraps that id in a
 * "guest" credential and reports success at once, and logout or withdraw only drop the credential.
 * initialize must run before login, or the credential carries a null id and getUserId returns
 * null.
 */
package com.pridalio.android.gamebase.authsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public class GuestAuthProvider implements AuthProvider {
    private GuestAuthProfile profile;
    private AuthProviderCredential credential;
    private String guestId;

    @Override
    public void initialize(Context context, AuthProviderConfiguration config) {
        guestId = config.getAccessToken();
        profile = new GuestAuthProfile(guestId);

        // The check runs after both fields are assigned, so an empty token has already been stored
        // in guestId and the profile by the time it is rejected.
        Validate.checkNotEmpty(guestId, "mGuestIdPAccessToken");
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }

    @Override
    public void logout(Activity activity, AuthProvider.LogoutCallback callback) {
        // Only the credential is cleared; guestId and profile remain, so login can run again
        // without another initialize.
        credential = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(Activity activity, AuthProvider.WithdrawCallback callback) {
        credential = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void login(Activity activity, AuthProviderConfiguration config, AuthProvider.LoginCallback callback) {
        // The config argument is ignored and the id comes from initialize. Each call replaces any
        // earlier credential.
        credential = new AuthProviderCredential("guest", guestId, null);

        if (callback != null) {
            callback.onSuccess(credential, null);
        }
    }

    @Override
    public String getProviderName() {
        return "guest";
    }

    @Override
    public GamebaseException getError() {
        // This provider never records an error, so the result is always null.
        return null;
    }

    public String getLastErrorMessage() {
        return null;
    }

    @Override
    public String getAdapterVersion() {
        return Gamebase.getSDKVersion();
    }

    @Override
    public String getUserId() {
        if (profile == null) {
            return null;
        }

        return profile.getUserId();
    }
}
