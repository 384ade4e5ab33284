package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.NotJoined
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.build.AnalyticsManager

/**
 * Gamebase's purchases over the store side.
 * Interim: the purchase part is not yet joined, so each request ends in NotJoined's error.
 */
class GamebaseToastIap(
    private val activity: Activity,
    private val networkManager: NetworkManager?,
    private val configuration: GamebaseToastIapConfiguration
) : GamebaseSystemInfo.OnSystemInfoListener {

    fun initialize(): GamebaseException? = null

    fun release() {}

    fun setAnalyticsManager(analyticsManager: AnalyticsManager?) {}

    fun setInternalReport(report: GamebaseInternalReport?) {}

    override fun onSystemInfoChanged(systemInfo: GamebaseSystemInfo) {}

    fun requestPurchase(activity: Activity, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt>) =
        callback.onCallback(null, NotJoined.error(PART))

    fun requestPurchaseWithProductID(activity: Activity, gamebaseProductId: String, developerPayload: String?, callback: GamebaseDataCallback<PurchasableReceipt>) =
        callback.onCallback(null, NotJoined.error(PART))

    fun requestActivatedPurchases(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>>) =
        callback.onCallback(null, NotJoined.error(PART))

    fun requestItemListOfNotConsumed(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>>) =
        callback.onCallback(null, NotJoined.error(PART))

    fun requestItemListAtIAPConsole(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) =
        callback.onCallback(null, NotJoined.error(PART))

    fun requestItemListPurchasable(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) =
        callback.onCallback(null, NotJoined.error(PART))

    fun requestRetryTransaction(activity: Activity, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>) =
        callback.onCallback(null, NotJoined.error(PART))

    fun requestSubscriptionsStatus(activity: Activity, includeExpired: Boolean, callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>) =
        callback.onCallback(null, NotJoined.error(PART))

    private companion object {
        const val PART = "purchase"
    }
}
