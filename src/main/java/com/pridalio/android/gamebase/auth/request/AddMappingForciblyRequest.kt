package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket

/**
 * Add mapping forcibly request
 *
 * @property userId user id to add mapping forcibly
 * @property currentUserAccessToken user's access token of current user
 * @property forcingMappingTicket delivering access token. [ForcingMappingTicket]
 */
internal class AddMappingForciblyRequest(
    userId: String,
    currentUserAccessToken: String,
    forcingMappingTicket: ForcingMappingTicket,
    serverApiVersion: String,
    appId: String
) : GatewayRequest(
    "addMappingForcibly",
    currentUserAccessToken,
    serverApiVersion,
    appId
) {

    /**
     * The request is authorized with the current user's token, while the ticket's accessToken
     * belongs to the IdP account being mapped.
     */
    init {
        addParameter("userId", userId)
        addParameter("forcingMappingKey", forcingMappingTicket.forcingMappingKey)
        // mappedUserId is left out entirely when null, rather than sent as a null value.
        forcingMappingTicket.mappedUserId?.let { addParameter("mappedUserId", it) }

        // idPCode and accessToken travel together as a nested "tokenInfo" map, not as top-level
        // params.
        addPayload("tokenInfo", hashMapOf(
            "idPCode" to forcingMappingTicket.idPCode,
            "accessToken" to forcingMappingTicket.accessToken
        ))
    }
}
