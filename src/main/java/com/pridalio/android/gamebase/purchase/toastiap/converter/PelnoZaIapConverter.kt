/*
 * Extension functions that turn PelnoZaIap store objects into Gamebase purchase types by copying
 * their fields one to one. Each product or item sequence string goes through parseItemSeq, so bad
 * input gives -1 instead of an exception. A gamebase product id is read from a JSON payload and
 * falls back to null when it can't be read. A failed store result becomes a Gamebase error: its
 * code is mapped to a Gamebase code, and the original result is kept as the inner exception.
 */
package com.pridalio.android.gamebase.purchase.toastiap.converter

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.pelnoza.iap.PelnoZaIapProduct
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchase
import com.pridalio.android.pelnoza.iap.PelnoZaIapResult
import com.pridalio.android.pelnoza.iap.PelnoZaIapSubscriptionStatus

import org.json.JSONObject

/**
 * [PelnoZaIapPurchase]를 [PurchasableReceipt]로 변환합니다.
 */
internal fun PelnoZaIapPurchase.toPurchasableReceipt(): PurchasableReceipt {
    // The receipt uses `also`, so the new object is filled in and returned in one expression. The
    // store's accessToken is stored as purchaseToken, and paymentSequence is stored as paymentSeq.
    return PurchasableReceipt().also { receipt ->
        receipt.itemSeq = productSequence.parseItemSeq()
        receipt.marketItemId = productId
        // This is null when the payload is null, empty, not valid JSON, or has no
        // gamebaseProductId key.
        receipt.gamebaseProductId = gamebasePayload.extractGamebaseProductId()
        receipt.price = price
        receipt.currency = priceCurrencyCode
        receipt.paymentSeq = paymentSequence
        receipt.purchaseToken = accessToken
        receipt.productType = productType
        receipt.paymentId = paymentId
        receipt.originalPaymentId = originalPaymentId
        receipt.payload = developerPayload
        receipt.purchaseTime = purchaseTime
        receipt.expiryTime = expiryTime
        receipt.userId = userId
        receipt.purchaseType = purchaseType
        receipt.storeCode = storeCode
    }
}

/**
 * [PelnoZaIapProduct]를 [PurchasableItem]으로 변환합니다.
 */
internal fun PelnoZaIapProduct.toPurchasableItem(): PurchasableItem {
    // The item gets only catalogue and localization data. Unlike receipts, it has no payment,
    // token or user fields.
    return PurchasableItem().also { item ->
        item.itemSeq = productSeq.parseItemSeq()
        item.price = price
        item.currency = currency
        item.itemName = productName
        item.marketItemId = productId
        item.productType = productType
        item.isActive = isActive
        item.localizedPrice = localizedPrice
        item.localizedTitle = localizedTitle
        item.localizedDescription = localizedDescription
    }
}

/**
 * [PelnoZaIapResult]를 [GamebaseException]으로 변환합니다.
 */
internal fun PelnoZaIapResult.toGamebaseException(domain: String): GamebaseException {
    // Only codes 1 and 106 get their own Gamebase codes. Every other PelnoZaIap code, including
    // unknown ones, becomes 4201.
    val errorCode = when (code) {
        1 -> 4002
        106 -> 4007
        else -> 4201
    }
    // The outer error carries the mapped code, and the inner exception keeps the store's own code
    // and message. For example, code 106 gives an outer 4007 error that wraps a "PelnoZaIap"
    // exception with code 106.
    return GamebaseError.newError(
        domain, errorCode,
        GamebaseException("PelnoZaIap", code, message, cause)
    )
}

/**
 * [PelnoZaIapSubscriptionStatus]를 [PurchasableSubscriptionStatus]로 변환합니다.
 */
internal fun PelnoZaIapSubscriptionStatus.toPurchasableSubscriptionStatus(): PurchasableSubscriptionStatus {
    // The status copies the same payment fields as a receipt and adds statusCode and
    // statusDescription.
    return PurchasableSubscriptionStatus().also { status ->
        status.storeCode = storeCode
        status.paymentId = paymentId
        status.originalPaymentId = originalPaymentId
        status.paymentSeq = paymentSequence
        status.marketItemId = productId
        status.itemSeq = productSeq.parseItemSeq()
        status.productType = productType
        status.userId = userId
        status.price = price
        status.currency = priceCurrencyCode
        status.purchaseToken = accessToken
        status.purchaseType = purchaseType
        status.purchaseTime = purchaseTime
        status.expiryTime = expiryTime
        status.payload = developerPayload
        status.statusCode = statusCode
        status.statusDescription = statusDescription
        status.gamebaseProductId = gamebasePayload.extractGamebaseProductId()
    }
}

/**
 * gamebasePayload JSON에서 gamebaseProductId를 추출합니다.
 */
internal fun String?.extractGamebaseProductId(): String? {
    // The null or empty check comes before parsing, so no JSONObject is built for an absent
    // payload.
    if (isNullOrEmpty()) return null
    return try {
        val json = JSONObject(this)
        // Because of the has() check, a missing key returns null instead of going to the catch
        // block.
        if (json.has("gamebaseProductId")) json.getString("gamebaseProductId") else null
    } catch (e: Exception) {
        // Any parse failure is swallowed. For example, the payload "abc" returns null.
        null
    }
}

/**
 * productSeq 문자열을 Long으로 파싱합니다. 변환 실패 시 -1을 반환합니다.
 */
internal fun String.parseItemSeq(): Long {
    // For example, "1000123" gives 1000123, while "", "12a" or a value beyond the Long range gives
    // -1.
    return toLongOrNull() ?: -1
}
