/*
 * Holds the adapter version string that AppleIdAuthProvider reports and logs.
 */
package com.pridalio.android.gamebase.auth.appleid.config

object AppleIdInfo {

    const val VERSION: String = "2.44.2"
}
