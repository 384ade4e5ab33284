/*
 * Broadcast receiver that logs each delivery at verbose level and then passes the received context
 * and intent, unchanged, to the store IAP handler in GamebaseToastIap.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

/**
 * 수신한 Intent를 [GamebaseToastIap]에 전달하는 BroadcastReceiver.
 */
class GamebasePurchaseBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.v(TAG, "GamebasePurchaseBroadcastReceiver.onReceive()")
        // The receiver keeps no state of its own, so all handling of the broadcast happens inside
        // this call.
        GamebaseToastIap.onIpnReceived(context, intent)
    }

    companion object {
        private const val TAG = "GamebasePurchaseBroadcastReceiver"
    }
}
