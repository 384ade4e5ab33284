/*
 * Holds the signed-in Google account's fields, all nullable, and information() returns them as a
 * map keyed by the property names, with userId simply reading id.
 */
package com.pridalio.android.gamebase.auth.google.config

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/**
 * The signed-in Google account's profile; its id is the user id.
 */
class GoogleProfile : AuthProviderProfile {
    var displayName: String? = null
    var givenName: String? = null
    var familyName: String? = null
    var email: String? = null
    var id: String? = null
    var photoUrl: String? = null

    val userId: String?
        get() = id

    override fun information(): Map<String, Any?> = mapOf(
        "displayName" to displayName, "givenName" to givenName, "familyName" to familyName,
        "email" to email, "id" to id, "photoUrl" to photoUrl
    )
}
