package com.pridalio.android.gamebase.auth.google.config

/**
 * GamebaseGoogleAuthentication SDK Version
 */

internal object SdkVersion {
    /**
     * Version of GamebaseGoogleAuthentication SDK
     */
    const val version: String = "2.44.2"
}
