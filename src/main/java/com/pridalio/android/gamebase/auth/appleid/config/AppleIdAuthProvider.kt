/*
 * Sets up the Apple ID web-view login provider. Initialization runs the base setup, logs the
 * adapter version, then passes the appId check on the configuration to setError. Overrides supply
 * the adapter version and the login activity class.
 */
package com.pridalio.android.gamebase.auth.appleid.config

import android.content.Context
import com.pridalio.android.gamebase.auth.MemberWebViewLoginBase
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.common.ParameterVerifier
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.log.Logger

internal class AppleIdAuthProvider :
    MemberWebViewLoginBase() {

    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        // Runs first so that getLastError below sees any error the base setup recorded.
        super.initialize(applicationContext, authProviderConfiguration)

        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: $adapterVersion")

        // Stop once the base initialization recorded an error, so that error stays and appId is
        // never checked.
        if (getLastError() != null) {
            return
        }

        // The key for the check is built from the provider key, so it follows whatever key the
        // base reports.
        setError(ParameterVerifier.validateNotEmpty(authProviderConfiguration.appId, "launching.app.idP.${getProviderKey()}.serviceId"))
    }

    override fun getAdapterVersion(): String =
        AppleIdInfo.VERSION

    override fun getActivityClass(): Class<AppleIdWebLoginActivity> =
        AppleIdWebLoginActivity::class.java

}
