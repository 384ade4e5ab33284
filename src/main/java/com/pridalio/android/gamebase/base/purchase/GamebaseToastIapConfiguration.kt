package com.pridalio.android.gamebase.base.purchase

import android.app.Activity

/**
 * What the store side is started with: the launching data's IAP values (the IAP server URL, the
 * store id of each store code, the init settings that hold the IAP app key and the sandbox switch)
 * and the game's store code and zone.
 */
class GamebaseToastIapConfiguration(
    val activity: Activity,
    val iapUrl: String?,
    val storeIdMap: Map<String, String>,
    val storeCode: String,
    val zoneType: String,
    val initSettings: Map<String, Any?>?
) {
    val appKey: String
        get() = initSettings?.get("iapAppKey") as? String ?: ""

    val isLaunchingSandbox: Boolean
        get() = initSettings?.get("sandbox") as? Boolean ?: false

    /**
     * The values that an internal report carries about the store side.
     */
    fun toPurchaseInitSettings(): Map<String, Any?> = mapOf(
        "storeCode" to storeCode,
        "zoneType" to zoneType,
        "storeIdMap" to storeIdMap,
        "iapUrl" to iapUrl
    )

    override fun toString(): String = "GamebaseToastIapConfiguration(storeCode=$storeCode, zoneType=$zoneType, storeIdMap=$storeIdMap)"
}
