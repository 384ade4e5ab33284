/*
 * Connects the Gamebase purchase interface to the PelnoZaIap store library. init checks adapter
 * versions and the store code, then builds a PelnoZaIap configuration and initializes it on the UI
 * thread. Every other entry point first asks getInitializeResult(), which turns a recorded init
 * error or an uninitialized PelnoZaIap into the callback's error. It then forwards to PelnoZaIap
 * and converts the results with the converter extensions. requestProductDetails fills the shared
 * itemSeqMap cache, which the item-sequence purchase reads through requestProductId, and both
 * purchase overloads share one flag that rejects a new purchase while an earlier one is pending.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.ReflectionUtils.getStringsInClass
import com.pridalio.android.gamebase.base.common.ZoneTypes
import com.pridalio.android.gamebase.base.common.isFailure
import com.pridalio.android.gamebase.base.util.StringUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.converter.parseItemSeq
import com.pridalio.android.gamebase.purchase.toastiap.converter.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.converter.toPurchasableItem
import com.pridalio.android.gamebase.purchase.toastiap.converter.toPurchasableReceipt
import com.pridalio.android.gamebase.purchase.toastiap.converter.toPurchasableSubscriptionStatus
import com.pridalio.android.gamebase.reportInternalError
import com.pridalio.android.pelnoza.iap.PelnoZaIap
import com.pridalio.android.pelnoza.iap.PelnoZaIapConfiguration
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchaseFlowParams
import com.pridalio.android.pelnoza.iap.PelnoZaInProgressException
import com.pridalio.android.pelnoza.iap.PelnoZaServiceZone
import com.pridalio.android.pelnoza.iap.PelnoZaStoreCode
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Adapts PelnoZaIap to GamebaseToastPurchasable. Every public call first checks
 * getInitializeResult(), so an init failure is reported later to the caller as that call's error.
 */
internal class PurchaseIAPAdapter : GamebaseToastPurchasable {

    /**
     * Only an adapter version mismatch is returned directly. Store problems and
     * PelnoZaIap.initialize() failures are stored in initializeResult, and null is still returned.
     */
    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException? {
        Logger.d("PurchaseIAPAdapter", "init($gbIapConfiguration)")

        // Any zone type that is neither alpha nor beta, including an unrecognized value, maps to
        // REAL.
        val iapServiceZone = if (ZoneTypes.isAlpha(gbIapConfiguration.zoneType))
            PelnoZaServiceZone.ALPHA
        else if (ZoneTypes.isBeta(gbIapConfiguration.zoneType))
            PelnoZaServiceZone.BETA
        else
            PelnoZaServiceZone.REAL

        // Sandbox is honoured only in REAL; for example, a BETA zone with isLaunchingSandbox true
        // gives false, so no sandbox URL is forced.
        val appLaunchingSandbox = (iapServiceZone == PelnoZaServiceZone.REAL) && gbIapConfiguration.isLaunchingSandbox

        // The builder is completed later with the forced URL and the store, and it is only built
        // inside the UI-thread block below.
        val iapConfigurationBuilder = PelnoZaIapConfiguration.newBuilder(gbIapConfiguration.activity.applicationContext)
            .setAppKey(gbIapConfiguration.appKey)
            .setServiceZone(iapServiceZone)

        val storeCode = gbIapConfiguration.storeCode
        // The version check runs before any store check. A mismatch stops init before
        // initializeResult is touched or PelnoZaIap.initialize() is scheduled.
        val adapterVersionError = getAdapterVersionError()
        if (adapterVersionError != null) {
            return adapterVersionError
        }

        // The store code must match one of the string constants on PelnoZaStoreCode, read by
        // reflection.
        if (!isAvailableStore(storeCode)) {
            val message = "The storeCode($storeCode) module is not included in this build."
            Logger.e("PurchaseIAPAdapter", message)
            // Once this is set, the UI-thread block is never scheduled, so the error remains until
            // a later init whose initialize() succeeds.
            initializeResult = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, message)

            GamebaseCore.getInstance().internalReport?.report(gbIapConfiguration.appKey, gbIapConfiguration.toPurchaseInitSettings(), message)

            return null
        }
        // The key must be the exact storeCode string, so a store that is in the build but missing
        // from this map fails with the same 4001 code as above.
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            val message = "The storeCode($storeCode) is not defined in Gamebase IAP Console."
            Logger.e("PurchaseIAPAdapter", message)
            initializeResult = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, message)

            GamebaseCore.getInstance().internalReport?.report(gbIapConfiguration.appKey, gbIapConfiguration.toPurchaseInitSettings(), message)

            return null
        }

        // This line is reached only when both store checks pass, and report gets all nulls, unlike
        // the failure paths that pass the app key, settings and message.
        GamebaseCore.getInstance().internalReport?.report(null, null, null)

        // The launching data's IAP server address, when it has one; the sandbox URL still wins.
        gbIapConfiguration.iapUrl?.let { iapConfigurationBuilder.setForcedUrl(it) }
        if (appLaunchingSandbox) {
            iapConfigurationBuilder.setForcedUrl("https://sandbox-api-iap.cloud.pridalio.com")
        }

        // Only the store named by storeCode is added, so PelnoZaIap is configured for that single
        // store.
        iapConfigurationBuilder.addStore(storeCode)

        // If init is called off the UI thread, this returns before initialize() has run. Until it
        // runs, getInitializeResult() relies on PelnoZaIap.isInitialized().
        gbIapConfiguration.activity.runOnUiThread {
            Logger.v(TAG, "PelnoZaIap.initialize()")
            try {
                PelnoZaIap.initialize(iapConfigurationBuilder.build())
                // Clears any error stored by an earlier init, so a successful re-init lets calls
                // through again.
                initializeResult = null
            } catch (e: Exception) {
                e.printStackTrace()

                // An empty app key gets its own fixed message instead of the exception's message
                // and stack trace.
                val message = if (gbIapConfiguration.appKey.isEmpty())
                    "The app key of the IAP is empty.\nThis is not a normal situation."
                else
                    "Exception from PelnoZaIap.initialize().\nError Message : ${e.message}\nStack Trace : ${StringUtils.getStackTraceString(e)}"
                Logger.e("PurchaseIAPAdapter", message)
                val initializationException = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, message, e)
                initializeResult = initializationException
                reportInternalError("PurchaseIAPAdapter.init()", message, initializationException)
            }
        }

        return null
    }

    /**
     * Resolves itemSeq to a store product id through requestProductId, then starts the PelnoZaIap
     * purchase with that id.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d("PurchaseIAPAdapter", "purchase($storeCode, $itemSeq)")

        // A stored init error, or a PelnoZaIap that has not finished initializing, ends the call
        // here before the processing flag is touched.
        getInitializeResult()?.let { initializationException ->
            callback(null, initializationException)
            return
        }

        // While a purchase is pending, later calls to either overload get code 4003 and leave the
        // pending purchase alone.
        if (isProcessingPurchase) {
            Logger.w("PurchaseIAPAdapter", "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }
        // The flag is set before the product id lookup, because that lookup can itself wait on an
        // asynchronous requestProductDetails call.
        isProcessingPurchase = true

        requestProductId(activity, storeCode, itemSeq, itemSeqMap) { productId, exception ->
            if (exception != null) {
                // Every exit after the flag is set has to clear it; otherwise every later purchase
                // would be rejected with 4003.
                isProcessingPurchase = false
                callback(null, exception)
                return@requestProductId
            }

            val purchaseFlowParams = PelnoZaIapPurchaseFlowParams.newBuilder()
                .setProductId(productId!!)
                .setGamebasePayload(gamebasePayload.toString())
                .build()

            try {
                // The flag is cleared as soon as PelnoZaIap answers, for success and failure
                // alike, before the caller's callback runs.
                PelnoZaIap.purchase(activity, storeCode, purchaseFlowParams) { resultStoreCode, iapResult, iapPurchase ->
                    isProcessingPurchase = false

                    if (iapResult.isSuccess) {
                        Logger.d("PurchaseIAPAdapter", "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $iapPurchase")
                        // A successful result that carries no purchase object reaches the caller
                        // as (null, null).
                        val purchasableReceipt = iapPurchase?.toPurchasableReceipt()
                        callback(purchasableReceipt, null)
                    } else {
                        val gamebaseException = iapResult.toGamebaseException(DOMAIN)
                        Logger.w("PurchaseIAPAdapter", "purchase.onPurchaseResponse() is failed : $gamebaseException")
                        callback(null, gamebaseException)
                    }
                }
            } catch (e: PelnoZaInProgressException) {
                // When PelnoZaIap.purchase throws PelnoZaInProgressException, the flag is cleared
                // and the caller gets 4003, the same code as the adapter's own busy check.
                isProcessingPurchase = false
                callback(null, GamebaseError.newError(DOMAIN, 4003, e))
            }
        }
    }

    /**
     * This overload purchases by market item id directly, so it skips requestProductId and the
     * itemSeqMap cache.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d("PurchaseIAPAdapter", "purchase($storeCode, $gamebaseProductId, $developerPayload)")

        getInitializeResult()?.let { initializationException ->
            callback(null, initializationException)
            return
        }

        if (isProcessingPurchase) {
            Logger.w("PurchaseIAPAdapter", "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }
        isProcessingPurchase = true

        // Adds gamebaseProductId to the caller's own JSONObject before serializing it, so the
        // caller's object keeps the added key afterwards.
        gamebasePayload.put("gamebaseProductId", gamebaseProductId)

        val purchaseFlowParams = PelnoZaIapPurchaseFlowParams.newBuilder()
            .setProductId(marketItemId)
            .setGamebasePayload(gamebasePayload.toString())
            .setDeveloperPayload(developerPayload)
            .build()

        try {
            PelnoZaIap.purchase(activity, storeCode, purchaseFlowParams) { resultStoreCode, iapResult, iapPurchase ->
                isProcessingPurchase = false

                if (iapResult.isSuccess) {
                    Logger.d("PurchaseIAPAdapter", "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $iapPurchase")
                    val purchasableReceipt = iapPurchase?.toPurchasableReceipt()
                    callback(purchasableReceipt, null)
                } else {
                    val gamebaseException = iapResult.toGamebaseException(DOMAIN)
                    Logger.w("PurchaseIAPAdapter", "purchase.onPurchaseResponse() is failed : $gamebaseException")
                    callback(null, gamebaseException)
                }
            }
        } catch (e: PelnoZaInProgressException) {
            isProcessingPurchase = false
            callback(null, GamebaseError.newError(DOMAIN, 4003, e))
        }
    }

    override fun requestActivatedPurchases(activity: Activity, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        Logger.d("PurchaseIAPAdapter", "requestActivatedPurchases($storeCode)")

        getInitializeResult()?.let { initializationException ->
            callback(null, initializationException)
            return
        }

        PelnoZaIap.requestActivatedPurchases(activity, storeCode) { resultStoreCode, iapResult, iapPurchases ->
            if (iapResult.isSuccess) {
                Logger.d("PurchaseIAPAdapter", "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $iapPurchases")
                // A null purchase list on success is passed on as null, not turned into an empty
                // list.
                val purchasableReceipts = iapPurchases?.map { it.toPurchasableReceipt() }
                callback(purchasableReceipts, null)
            } else {
                val gamebaseException = iapResult.toGamebaseException(DOMAIN)
                Logger.w("PurchaseIAPAdapter", "requestActivatedPurchases.onPurchasesResponse() is failed : $gamebaseException")
                callback(null, gamebaseException)
            }
        }
    }

    override fun requestConsumablePurchases(activity: Activity?, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        Logger.d("PurchaseIAPAdapter", "requestConsumablePurchases($storeCode)")

        getInitializeResult()?.let { initializationException ->
            callback(null, initializationException)
            return
        }

        // Unlike the other requests, activity may be null here, and it is handed to PelnoZaIap as
        // is.
        PelnoZaIap.requestConsumablePurchases(activity, storeCode) { resultStoreCode, iapResult, iapPurchases ->
            if (iapResult.isSuccess) {
                Logger.d("PurchaseIAPAdapter", "requestConsumablePurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $iapPurchases")
                val purchasableReceipts = iapPurchases?.map { it.toPurchasableReceipt() }
                callback(purchasableReceipts, null)
            } else {
                val gamebaseException = iapResult.toGamebaseException(DOMAIN)
                Logger.w("PurchaseIAPAdapter", "requestConsumablePurchases.onPurchasesResponse() is failed : $gamebaseException")
                callback(null, gamebaseException)
            }
        }
    }

    override fun requestProductDetails(
        activity: Activity, storeCode: String,
        callback: (
            consumableItems: List<PurchasableItem>?,
            nonConsumableItems: List<PurchasableItem>?,
            gamebaseException: GamebaseException?
        ) -> Unit
    ) {
        Logger.d("PurchaseIAPAdapter", "requestProductDetails($storeCode)")

        getInitializeResult()?.let { initializationException ->
            callback(null, null, initializationException)
            return
        }

        // PelnoZaIap's two lists are the usable products and the unusable (invalid) ones.
        PelnoZaIap.requestProductDetails(activity, storeCode) { resultStoreCode, iapResult, consumableProducts, nonConsumableProducts ->
            if (iapResult.isSuccess) {
                Logger.d("PurchaseIAPAdapter", "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $consumableProducts, $nonConsumableProducts")

                // The cache is replaced rather than merged: an item seq the store no longer
                // returns drops out, while a failed request leaves the old entries in place.
                itemSeqMap.clear()

                // If the same item seq appears in both lists, the entry from the second list
                // overwrites the one from the first.
                consumableProducts?.forEach { product ->
                    val itemSeq = product.productSeq.parseItemSeq()
                    val productId = product.productId
                    itemSeqMap[itemSeq] = productId
                }

                nonConsumableProducts?.forEach { product ->
                    val itemSeq = product.productSeq.parseItemSeq()
                    val productId = product.productId
                    itemSeqMap[itemSeq] = productId
                }

                // A null list stays null in the callback; only the lists PelnoZaIap returned are
                // converted.
                val purchasableItems = consumableProducts?.map { it.toPurchasableItem() }
                val purchasableLifetimeItems = nonConsumableProducts?.map { it.toPurchasableItem() }
                callback(purchasableItems, purchasableLifetimeItems, null)
            } else {
                val gamebaseException = iapResult.toGamebaseException(DOMAIN)
                Logger.w("PurchaseIAPAdapter", "requestProductDetails.onProductDetailsResponse() is failed : $gamebaseException")
                callback(null, null, gamebaseException)
            }
        }
    }

    override fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        includeExpiredSubscriptions: Boolean,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit
    ) {
        Logger.d("PurchaseIAPAdapter", "requestSubscriptionsStatus($storeCode, $includeExpiredSubscriptions)")

        getInitializeResult()?.let { initializationException ->
            callback(null, initializationException)
            return
        }

        // The flag is inverted before PelnoZaIap receives it: includeExpiredSubscriptions true
        // sends false, and false sends true.
        PelnoZaIap.requestSubscriptionsStatus(activity, storeCode, !includeExpiredSubscriptions) { resultStoreCode, iapResult, iapSubscriptions ->
            if (iapResult.isSuccess) {
                Logger.d("PurchaseIAPAdapter", "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $resultStoreCode, $iapSubscriptions")
                val subscriptionProperties = iapSubscriptions?.map { it.toPurchasableSubscriptionStatus() }
                callback(subscriptionProperties, null)
            } else {
                val gamebaseException = iapResult.toGamebaseException(DOMAIN)
                Logger.w("PurchaseIAPAdapter", "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $gamebaseException")
                callback(null, gamebaseException)
            }
        }
    }

    /**
     * Walks every store constant and builds the adapter class from it. For a store "ABC" this is
     * com.pridalio.android.gamebase.purchase.abc.PurchaseAbc.
     */
    private fun getAdapterVersionError(): GamebaseException? {
        // This reads the same PelnoZaStoreCode string constants that isAvailableStore matches
        // against.
        val storeList: List<String> = getStringsInClass(PelnoZaStoreCode::class.java.name, true)
        val sdkVersion = Gamebase.getSDKVersion()

        storeList.forEach { store ->
            try {
                val classNameShort = "Purchase${StringUtils.capitalize(store.lowercase())}"
                val adapterClass = "com.pridalio.android.gamebase.purchase.${store.lowercase()}.${classNameShort}"
                // A store whose adapter class is absent throws ClassNotFoundException and is
                // skipped, so only adapters present in the build are compared.
                val adapterField = Class.forName(adapterClass).getDeclaredField("INSTANCE")
                adapterField.isAccessible = true
                // INSTANCE is read with a null receiver, as a static field holding a Kotlin
                // object's single instance.
                val adapterVersion = (adapterField.get(null) as Purchasable).adapterVersion
                // The comparison ignores case, and the first mismatching store ends the walk and
                // returns its error.
                if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
                    val message = "Gamebase.getSDKVersion(${sdkVersion}) != ${classNameShort}.getAdapterVersion(${adapterVersion})"
                    val exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message)
                    Logger.w(TAG, message)
                    reportInternalError("Check Purchase Adapter Version($classNameShort)", message)
                    return exception
                }
            } catch (e: ClassNotFoundException) {
                // Do nothing.
            }
        }

        // After every store adapter matches, the SDK version is also compared with this adapter's
        // own fixed version string, using the same error code 1.
        if (!sdkVersion.equals("2.44.2", ignoreCase = true)) {
            val message = "Gamebase.getSDKVersion(${sdkVersion}) != PurchaseIAPAdapter(2.44.2)"
            val exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, message)
            Logger.w(TAG, message)
            reportInternalError("Check Purchase Adapter Version(PurchaseIAPAdapter)", message)
            return exception
        }

        return null
    }

    private fun getInitializeResult(): GamebaseException? {
        // A recorded init failure takes priority. Otherwise, a null initializeResult only counts
        // once PelnoZaIap reports itself initialized.
        return if (initializeResult.isFailure()) {
            initializeResult
        } else if (!PelnoZaIap.isInitialized()) {
            // This error uses TAG as its domain rather than DOMAIN. For example, if init is called
            // off the UI thread and purchase follows at once, initializeResult is still null but
            // isInitialized() is false, so the caller gets this 4001 error.
            GamebaseError.newErrorWithAppendMessage(TAG, 4001, "PelnoZaIap.isInitialized() is false.")
        } else {
            null
        }
    }

    private fun isAvailableStore(storeCode: String): Boolean {
        // The reflection runs on every call and the list is not cached; contains is an exact,
        // case-sensitive match.
        val storeList: List<String> = getStringsInClass(PelnoZaStoreCode::class.java.name, true)
        return storeList.contains(storeCode)
    }

    private fun requestProductId(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        itemSeqMap: Map<Long, String>,
        callback: (productId: String?, gamebaseException: GamebaseException?) -> Unit
    ) {
        Logger.v("PurchaseIAPAdapter", "requestProductId($storeCode, $itemSeq)")

        // This is checked again even though purchase already checked it, and it takes the same
        // early exit.
        getInitializeResult()?.let { initializationException ->
            callback(null, initializationException)
            return
        }

        // Zero and negative sequence numbers are rejected before any cache or store lookup.
        if (itemSeq < 1) {
            val exception = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter",
                3,
                "productId == isNullOrBlank(), itemSeq < 1"
            )
            callback(null, exception)
            return
        }

        // A cached product id skips the store request; entries in the cache come only from
        // requestProductDetails.
        itemSeqMap[itemSeq]?.let { productId ->
            callback(productId, null)
            return
        }

        // The product id is not cached yet, so look it up in the store's product list.
        requestProductDetails(activity, storeCode) { consumableItems, nonConsumableItems, exception ->
            if (exception != null) {
                callback(null, exception)
                return@requestProductDetails
            }

            // Both lists are searched, with null treated as empty, and the first item whose
            // itemSeq matches wins. For example, itemSeq 7 found with a blank marketItemId is
            // reported as not found with code 3.
            val productId = (consumableItems.orEmpty() + nonConsumableItems.orEmpty())
                .firstOrNull { it.itemSeq == itemSeq }
                ?.marketItemId
            if (productId.isNullOrBlank()) {
                callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "No product found for itemSeq($itemSeq)."))
            } else {
                callback(productId, null)
            }
        }
    }

    /**
     * Set to an error by a failed store check or a throwing initialize(), and cleared only by a
     * successful initialize(); it is read only through getInitializeResult().
     */
    private var initializeResult: GamebaseException? = null

    /**
     * A single flag per adapter instance, shared by both purchase overloads.
     */
    private val processingPurchase: AtomicBoolean = AtomicBoolean(false)

    private var isProcessingPurchase: Boolean
        get() = processingPurchase.get()
        set(isProcessing) = processingPurchase.set(isProcessing)

    /**
     * Maps parsed item seqs to store product ids; requestProductDetails writes it and
     * requestProductId reads it.
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    companion object {
        // The error domain for most errors here; getInitializeResult's not-initialized error uses
        // TAG instead.
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
        private const val TAG = "PurchaseIAPAdapter"
    }
}
