package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The server's answer to a short-term ticket request.
 */
class ShortTermTicketInfo : ValueObject() {
    var ticket: String? = null

    companion object {
        /** Null when the text is not a JSON object. */
        fun parse(json: String?): ShortTermTicketInfo? =
            try {
                ValueObject.fromJson(json, ShortTermTicketInfo::class.java)
            } catch (e: Exception) {
                null
            }
    }
}
