/*
 * Purchase adapter object that only reports a fixed adapter version string.
 */
package com.pridalio.android.gamebase.purchase.gg

import com.pridalio.android.gamebase.base.purchase.Purchasable

object PurchaseGg : Purchasable {
    override fun getAdapterVersion(): String {
        return "2.44.2"
    }
}
