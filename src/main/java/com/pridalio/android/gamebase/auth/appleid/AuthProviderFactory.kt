/*
 * Returns a new Apple ID provider on each call, typed only as AuthProvider so callers never see
 * the internal class.
 */
package com.pridalio.android.gamebase.auth.appleid

import com.pridalio.android.gamebase.auth.appleid.config.AppleIdAuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProvider

object AuthProviderFactory {

    @JvmStatic
    fun create(): AuthProvider {
        return AppleIdAuthProvider()
    }

}
