package com.pridalio.android.gamebase.purchase.callback

/**
 * The kind of the purchase result callbacks.
 */
interface ResultCallback
