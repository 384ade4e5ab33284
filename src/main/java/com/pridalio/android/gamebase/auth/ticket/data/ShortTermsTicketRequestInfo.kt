/*
 * Data class that carries a user id, purpose and expiresIn for a short-term ticket request, and
 * renders itself as JSON through toJsonString in toString.
 */
package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

data class ShortTermsTicketRequestInfo(
    val userId: String,
    val purpose: String,
    val expiresIn: Int
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
