package com.pridalio.android.gamebase.contact

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.ticket.issueShortTermTicket
import com.pridalio.android.gamebase.auth.ticket.issueShortTermTicketWithoutLogin
import com.pridalio.android.gamebase.base.coroutine.GamebaseStateHelper

/** The purpose of a ticket for a user who can't log in (the ban page's contact link). */
const val PURPOSE_BANNED_USER = "openContactForBannedUser"

/** How long a contact page's ticket lasts, in seconds. */
private const val TICKET_EXPIRES_IN = 600

/**
 * A short-term ticket for the customer centre's page: for the logged-in user, or without login
 * for a banned user.
 */
fun issueContactTicket(network: NetworkManager?, userId: String, purpose: String, callback: GamebaseDataCallback<String>) {
    GamebaseStateHelper.launch("issueContactTicket") {
        val info = ShortTermsTicketRequestInfo(userId, purpose, TICKET_EXPIRES_IN)
        val (ticket, error) = if (purpose == PURPOSE_BANNED_USER) {
            issueShortTermTicketWithoutLogin(network, info)
        } else {
            issueShortTermTicket(network, info)
        }
        callback.onCallback(ticket, error)
    }
}
