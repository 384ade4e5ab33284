package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * One IdP's login on the device (guest, Google, the member web logins). Each result reaches its
 * callback through onSuccess, onFailure or onCancel.
 */
public interface AuthProvider {
    /** A setup problem is kept and told by getError(); nothing is thrown. */
    void initialize(Context context, AuthProviderConfiguration configuration);

    void login(Activity activity, AuthProviderConfiguration configuration, LoginCallback callback);

    void logout(Activity activity, LogoutCallback callback);

    void withdraw(Activity activity, WithdrawCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isSupported();

    String getProviderName();

    GamebaseException getError();

    String getAdapterVersion();

    String getUserId();

    default AuthProviderProfile getProfile() {
        return null;
    }

    /** The IdP's token of the logged-in user, null when none. */
    default String getAuthCode() {
        return null;
    }

    interface LoginCallback {
        void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);

        void onFailure(GamebaseException error);

        /** data is the cancelled activity's result, when there is one. */
        void onCancel(Intent data);
    }

    interface LogoutCallback {
        void onSuccess();

        void onFailure(GamebaseException error);

        void onCancel();
    }

    interface WithdrawCallback {
        void onSuccess();

        void onFailure(GamebaseException error);

        void onCancel();
    }
}
