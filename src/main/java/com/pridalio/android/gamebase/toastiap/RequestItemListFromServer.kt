/*
 * Fetches Gamebase products from the server for the requested item type, returning the list and
 * error as a pair.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProduct
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType
import kotlin.Pair

/**
 * webSocket must be non-null, because the !! throws NullPointerException otherwise.
 */
internal suspend fun GamebaseToastIap.requestItemListFromServer(
    webSocket: NetworkManager?,
    requestItemType: RequestItemType
) : Pair<List<GamebaseProduct>?, GamebaseException?> =
    getGamebaseProducts(webSocket!!, requestItemType)
