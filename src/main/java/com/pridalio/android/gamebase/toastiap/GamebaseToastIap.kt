/*
 * Links a store-side purchase module with the game server's product list so that receipts, item
 * lists and subscription statuses come back carrying each item's Gamebase product id. initialize
 * has to run first, since it sets purchasable, which the request methods dereference with !! or
 * pass on. Most requests first check login, then call the store side, then, inside a
 * GamebaseStateHelper coroutine, query the server through suspendCoroutine wrappers around
 * NetworkManager. The outcome is posted through deliver. appId and serverApiVersion are read at
 * construction, refreshed by onSystemInfoChanged, and combined with the store code in every server
 * request.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.common.UnsupportedFeatureException
import com.pridalio.android.gamebase.base.common.isFailure
import com.pridalio.android.gamebase.base.coroutine.GamebaseStateHelper
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.product.ProductIdentity
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.base.result.ApiResult
import com.pridalio.android.gamebase.build.AnalyticsManager
import com.pridalio.android.gamebase.network.NetworkResponse
import com.pridalio.android.gamebase.request.BaseRequest
import com.pridalio.android.gamebase.store.ErrorInfo
import com.pridalio.android.gamebase.store.ProductListStoreInfo
import com.pridalio.android.gamebase.store.ProductStoreInfo
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Gamebase's purchases: the store side (GamebaseToastPurchasable, loaded by PurchaseProvider) for
 * the configuration's store code, and the game server's product list, which gives each store item
 * its Gamebase product id. Results reach the callers on the main thread.
 */
class GamebaseToastIap(
    private val activity: Activity,
    private val networkManager: NetworkManager?,
    private val configuration: GamebaseToastIapConfiguration
) : GamebaseSystemInfo.OnSystemInfoListener {

    /** Which of the listed products a request wants. */
    enum class RequestItemType { ONLY_VALID, ALL }

    /** A product of the game as the game server lists it. */
    class GamebaseProduct : ValueObject() {
        /**
         * The pair storeCode and marketItemId is what the lookups match on, with the store code
         * compared ignoring case and the market item id compared exactly; gamebaseProductId is the
         * value copied onto items.
         */
        @JvmField var gamebaseProductId: String? = null
        @JvmField var storeCode: String? = null
        @JvmField var marketItemId: String? = null
    }

    /** The game server's answer to a lookup of one product. */
    class GamebaseProductResponse : ValueObject() {
        @JvmField var product: GamebaseProduct? = null

        companion object {
            /** Null when the text can't be read. */
            fun fromJson(json: String): GamebaseProductResponse? =
                runCatching { fromJson(json, GamebaseProductResponse::class.java) }.getOrNull()
        }
    }

    /** The game server's product list: the valid products and the invalid ones. */
    class GamebaseProductListResponse : ValueObject() {
        @JvmField var products: List<GamebaseProduct>? = null
        @JvmField var invalidProducts: List<GamebaseProduct>? = null

        companion object {
            /** Null when the text can't be read. */
            fun fromJson(json: String): GamebaseProductListResponse? =
                runCatching { fromJson(json, GamebaseProductListResponse::class.java) }.getOrNull()
        }
    }

    /**
     * Set by initialize and cleared by release. While it is null, each method that uses it with !!
     * throws NullPointerException, while onIpnReceived's ?. call simply does nothing.
     */
    private var purchasable: GamebaseToastPurchasable? = null
    private var analyticsManager: AnalyticsManager? = null
    private var internalReport: GamebaseInternalReport? = null
    /**
     * Captured once at construction. onSystemInfoChanged overwrites both, and newRequest reads
     * them each time it builds a request, so a change applies from the next server call on.
     */
    private var appId: String? = GamebaseSystemInfo.getInstance().appId
    private var serverApiVersion: String? = GamebaseSystemInfo.getInstance().serverApiVersion
    /**
     * Posting instead of calling directly means a callback never runs inside the caller's own
     * call, even when the result is ready at once, as with the not-logged-in error.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Loads the store side and starts it on the configuration's store code. Returns the error
     * that stops Gamebase's initialize; the store side keeps its other start-up errors for the
     * calls that follow.
     */
    fun initialize(): GamebaseException? {
        Logger.d(TAG, "initialize($configuration)")
        // When the module can't be provided, the error carries code 4001 and purchasable keeps its
        // earlier value, which is null on a first call.
        val loaded = try {
            PurchaseProvider.newToastPurchasable()
        } catch (e: UnsupportedFeatureException) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, e.message, e)
        }
        // purchasable is assigned before init runs, so it stays set even when init returns an
        // error.
        purchasable = loaded
        return loaded.init(configuration)
    }

    /**
     * Only the store module is dropped; the configuration, analytics manager and report stay, so a
     * later initialize restores a working object.
     */
    fun release() {
        purchasable = null
    }

    fun setAnalyticsManager(analyticsManager: AnalyticsManager?) {
        this.analyticsManager = analyticsManager
    }

    fun setInternalReport(report: GamebaseInternalReport?) {
        internalReport = report
    }

    override fun onSystemInfoChanged(systemInfo: GamebaseSystemInfo) {
        appId = systemInfo.appId
        serverApiVersion = systemInfo.serverApiVersion
    }

    internal fun getStoreCode(): String = configuration.storeCode

    /** An item of this store that still lacks its Gamebase product id. */
    internal fun isSameStore(storeCode: String, gamebaseProductId: String?): Boolean =
        storeCode.equals(getStoreCode(), ignoreCase = true) && gamebaseProductId.isNullOrEmpty()

    /**
     * Purchases are the logged-in user's (the IapApi members' @NotLoggedIn): with nobody logged
     * in, the request ends in error 2 and nothing reaches the store side or the game server.
     */
    private inline fun <T> whenLoggedIn(callback: GamebaseDataCallback<T>, request: () -> Unit) {
        // Login is checked once, on the calling thread, when the request starts; logging out
        // afterwards doesn't stop work already under way.
        if (Gamebase.getUserID() == null) {
            return deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 2, NOT_LOGGED_IN_MESSAGE))
        }
        request()
    }

    fun requestPurchase(activity: Activity, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt>) = whenLoggedIn(callback) {
        // Uses the item-sequence form with an empty JSON object as extra data; the receipt then
        // passes through onPurchased, which reports failures and fills in the Gamebase product id.
        purchasable!!.purchase(activity, getStoreCode(), itemSeq, JSONObject()) { receipt, exception ->
            onPurchased("requestPurchase", receipt, exception, callback)
        }
    }

    fun requestPurchaseWithProductID(activity: Activity, gamebaseProductId: String, developerPayload: String?, callback: GamebaseDataCallback<PurchasableReceipt>) = whenLoggedIn(callback) {
        // The server lookup must finish before the store purchase starts, because the store needs
        // the market item id the server maps this product id to. A lookup error reaches the
        // callback through ReportErrorAction posted on the main handler, and a product with a null
        // marketItemId is passed to the store as an empty string.
        GamebaseStateHelper.launch("requestPurchaseWithProductID") {
            when (val result = requestProductByGamebaseProductId(gamebaseProductId)) {
                is ApiResult.Error -> mainHandler.post(ReportErrorAction(callback, result))
                is ApiResult.Success -> purchasable!!.purchase(activity, getStoreCode(), result.value.marketItemId ?: "",
                    gamebaseProductId, JSONObject(), developerPayload) { receipt, exception ->
                    onPurchased("requestPurchaseWithProductID", receipt, exception, callback)
                }
            }
        }
    }

    fun requestActivatedPurchases(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>>) = whenLoggedIn(callback) {
        // Receipts aren't handed over as they come: deliverFilled first looks up each one's
        // Gamebase product id on the server, keyed by the receipt's own store code.
        purchasable!!.requestActivatedPurchases(activity, getStoreCode()) { receipts, exception ->
            deliverFilled(receipts, exception, { it.storeCode }, callback)
        }
    }

    fun requestItemListOfNotConsumed(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>>) = whenLoggedIn(callback) {
        // Also the first step of requestRetryTransaction, whose callback therefore only runs after
        // the id filling has finished.
        purchasable!!.requestConsumablePurchases(activity, getStoreCode()) { receipts, exception ->
            deliverFilled(receipts, exception, { it.storeCode }, callback)
        }
    }

    /**
     * The two list methods differ only in the RequestItemType they pass to requestItemList, which
     * hands it to both the store-side and the server-side lookup.
     */
    fun requestItemListAtIAPConsole(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) =
        requestItemList(activity, RequestItemType.ALL, callback)

    fun requestItemListPurchasable(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) =
        requestItemList(activity, RequestItemType.ONLY_VALID, callback)

    /**
     * Querying the unconsumed purchases makes the store side finish the ones left unfinished; the
     * purchases it gives back are the ones that went through.
     */
    fun requestRetryTransaction(activity: Activity, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>) =
        requestItemListOfNotConsumed(activity) { receipts, exception ->
            val result = receipts?.let {
                // Every returned receipt counts as a success and failList stays empty; on error
                // the result stays null and the exception passes through unchanged.
                PurchasableRetryTransactionResult().apply { successList = it; failList = emptyList() }
            }
            callback.onCallback(result, exception)
        }

    /**
     * Goes to the store side without whenLoggedIn; the statuses then get their Gamebase product
     * ids through deliverFilled, keyed by their own store codes, just as receipts do.
     */
    fun requestSubscriptionsStatus(activity: Activity, includeExpired: Boolean, callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>) =
        purchasable!!.requestSubscriptionsStatus(activity, getStoreCode(), includeExpired) { statuses, exception ->
            deliverFilled(statuses, exception, { it.storeCode }, callback)
        }

    /** The store's items, each with the Gamebase product id that the game server gives it. */
    private fun requestItemList(activity: Activity, requestItemType: RequestItemType, callback: GamebaseDataCallback<List<PurchasableItem>>) = whenLoggedIn(callback) {
        // Both lookups run in order in one coroutine, first the store's items and then the
        // server's products, each returning a (value, error) pair.
        GamebaseStateHelper.launch("requestItemList($requestItemType)") {
            val (items, exception) = requestItemListFromIapSdk(purchasable, activity, requestItemType)
            // The server is asked only when the store side gave a list and reported no failure.
            if (items == null || exception.isFailure()) {
                return@launch deliver(callback, null, exception)
            }
            val (products, serverException) = requestItemListFromServer(networkManager, requestItemType)
            // A null product list without failure is accepted; every item then ends with a null
            // gamebaseProductId.
            if (serverException.isFailure()) {
                return@launch deliver(callback, null, serverException)
            }
            // Each item takes the first server product whose marketItemId equals its own and whose
            // storeCode matches this store ignoring case, overwriting any id it had. For example,
            // with store code "XS", item "gem100" and server products (AS, gem100, p1) and (xs,
            // gem100, p2), the item gets p2; an item with no match gets null.
            items.forEach { item ->
                item.gamebaseProductId = products?.firstOrNull {
                    it.marketItemId == item.marketItemId && getStoreCode().equals(it.storeCode, ignoreCase = true)
                }?.gamebaseProductId
            }
            deliver(callback, items, null)
        }
    }

    /** A bought item gets its Gamebase product id before it reaches the caller. */
    private fun onPurchased(name: String, receipt: PurchasableReceipt?, exception: GamebaseException?, callback: GamebaseDataCallback<PurchasableReceipt>) {
        // Only failures are reported, tagged with the calling method's name and the store code;
        // both success and failure go on to deliverFilled.
        if (exception.isFailure()) {
            internalReport?.send("purchase", "GamebaseToastIap.$name", exception, mapOf("storeCode" to getStoreCode()))
        }
        // The single receipt is wrapped in a one-element list so that deliverFilled can be reused,
        // then unwrapped with firstOrNull. A null receipt becomes a null list, so the callback
        // gets null data together with the exception.
        deliverFilled(receipt?.let { listOf(it) }, exception, { it.storeCode }) { receipts, error ->
            callback.onCallback(receipts?.firstOrNull(), error)
        }
    }

    /**
     * Ids are filled one item at a time in list order, each with its own server call, and a null
     * store code is passed as an empty string. The first error stops the loop, and the caller then
     * gets only that error, none of the items. On success the list object passed in is delivered,
     * not a new one; an empty list is delivered as is after the coroutine starts.
     */
    private fun <T : ProductIdentity> deliverFilled(
        list: List<T>?,
        exception: GamebaseException?,
        storeCodeOf: (T) -> String?,
        callback: GamebaseDataCallback<List<T>>
    ) {
        if (list == null || exception.isFailure()) {
            return deliver(callback, null, exception)
        }
        GamebaseStateHelper.launch("fillGamebaseProductId") {
            for (item in list) {
                val (_, error) = fillGamebaseProductId(storeCodeOf(item) ?: "", item, networkManager)
                if (error != null) {
                    return@launch deliver(callback, null, error)
                }
            }
            deliver(callback, list, null)
        }
    }

    private fun <T> deliver(callback: GamebaseDataCallback<T>, data: T?, exception: GamebaseException?) {
        mainHandler.post { callback.onCallback(data, exception) }
    }

    /**
     * Turns the store side's callback into a suspend result, so that callback must fire exactly
     * once: a second call makes resume throw, and no call leaves the coroutine suspended.
     * ONLY_VALID keeps the store's list as given, possibly null, while ALL joins valid and then
     * invalid items, turning null lists into empty ones. On failure the items are dropped and only
     * the exception is returned.
     */
    internal suspend fun getPurchasableItems(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        requestItemType: RequestItemType
    ): Pair<List<PurchasableItem>?, GamebaseException?> = suspendCoroutine { continuation ->
        purchasable.requestProductDetails(activity, storeCode) { products, invalidProducts, exception ->
            val items = when (requestItemType) {
                RequestItemType.ONLY_VALID -> products
                RequestItemType.ALL -> products.orEmpty() + invalidProducts.orEmpty()
            }
            continuation.resume(if (exception.isFailure()) null to exception else items to null)
        }
    }

    /**
     * The request's API id and store code come from newRequest, and resuming is left to
     * ProductListCallback, which is handed the continuation and the RequestItemType.
     */
    internal suspend fun getGamebaseProducts(
        webSocket: NetworkManager,
        requestItemType: RequestItemType
    ): Pair<List<GamebaseProduct>?, GamebaseException?> = suspendCoroutine { continuation ->
        webSocket.sendRequest(newRequest("getGamebaseProducts"),
            ProductListCallback(requestItemType, continuation, ProductStoreInfo("The store's product list can't be had.")))
    }

    /**
     * Same pattern keyed by a market item id. The list may hold products of several stores, which
     * toGamebaseProductResult can narrow to this store's, and a null webSocket makes the !! throw.
     */
    internal suspend fun requestProductByMarketItemId(
        webSocket: NetworkManager?,
        marketItemId: String
    ): ApiResult<GamebaseException, List<GamebaseProduct>?> = suspendCoroutine { continuation ->
        val request = newRequest("getProductsWithMarketItemId").apply { addParameter("marketItemId", marketItemId) }
        webSocket!!.sendRequest(request, ProductListByMarketIdCallback(marketItemId, continuation,
            ProductListStoreInfo("The products of $marketItemId can't be had.")))
    }

    private suspend fun requestProductByGamebaseProductId(gamebaseProductId: String): ApiResult<GamebaseException, GamebaseProduct> {
        val result: ApiResult<GamebaseException, GamebaseProduct?> = suspendCoroutine { continuation ->
            val request = newRequest("getProductWithGamebaseProductId").apply { addParameter("gamebaseProductId", gamebaseProductId) }
            networkManager!!.sendRequest(request, ProductCallback(gamebaseProductId, continuation,
                ErrorInfo("The product $gamebaseProductId can't be had.")))
        }
        // A successful answer without a product becomes error 3, so callers get either a product
        // or an error, never a null success.
        return when (result) {
            is ApiResult.Success -> result.value?.let { ApiResult.success(it) } ?: noProduct("gamebaseProductId($gamebaseProductId)")
            is ApiResult.Error -> ApiResult.error(result.error)
        }
    }

    /** The product of this store among those of one market item id. */
    internal fun ApiResult<GamebaseException, List<GamebaseProduct>?>.toGamebaseProductResult(
        storeCode: String,
        marketItemId: String?
    ): ApiResult<GamebaseException, GamebaseProduct> = when (this) {
        is ApiResult.Success -> value?.firstOrNull {
            // Both conditions must hold; no match or a null list gives error 3, with a message
            // such as "No product found for XS's marketItemId(gem100)."
            storeCode.equals(it.storeCode, ignoreCase = true) && it.marketItemId == marketItemId
        }?.let { ApiResult.success(it) } ?: noProduct("$storeCode's marketItemId($marketItemId)")
        is ApiResult.Error -> ApiResult.error(error)
    }

    /**
     * Code 3 is shared by both product lookups; the message tells which key found nothing.
     */
    private fun noProduct(what: String): ApiResult<GamebaseException, GamebaseProduct> =
        ApiResult.error(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "No product found for $what."))

    /** A request to the game server about the products of this app's store. */
    private fun newRequest(apiId: String): BaseRequest =
        BaseRequest("iap", apiId, serverApiVersion, appId, Gamebase.getAccessToken(), NETWORK_TIMEOUT_SECONDS).apply {
            // The access token, app id and server API version are read each time a request is
            // built, and every request has a 10-second timeout and carries the store code.
            addParameter("storeCode", getStoreCode())
        }

    companion object {
        private const val TAG = "GamebaseToastIap"
        /**
         * unknownError below uses the same class name as its domain, so every error made in this
         * file shares one domain.
         */
        private val DOMAIN = GamebaseToastIap::class.java.name
        private const val NETWORK_TIMEOUT_SECONDS = 10
        private const val NOT_LOGGED_IN_MESSAGE = "You did not logged in Gamebase. Please login to Gamebase first."

        /**
         * A store's notification of a payment made outside a purchase flow: the store side
         * finishes the purchases left unconsumed (no activity needed).
         */
        fun onIpnReceived(context: Context, intent: Intent) {
            Logger.d(TAG, "onIpnReceived(${intent.action})")
            // Does nothing when GamebaseCore holds no IAP object or its module is unset, as before
            // initialize or after release. The outcome is only logged and reaches no caller.
            val iap = GamebaseCore.getInstance().toastIap ?: return
            iap.purchasable?.requestConsumablePurchases(null, iap.getStoreCode()) { receipts, exception ->
                Logger.d(TAG, "Unconsumed purchases after the notification : ${receipts?.size}, $exception")
            }
        }
    }
}

/** The error of a server call that gave neither an answer nor an error. */
internal fun unknownError(): GamebaseException = GamebaseError.newErrorWithAppendMessage(
    GamebaseToastIap::class.java.name, NetworkResponse.UNKNOWN_SERVER_ERROR, "No response from the server.")
