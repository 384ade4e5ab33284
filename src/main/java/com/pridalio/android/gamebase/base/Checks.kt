package com.pridalio.android.gamebase.base

/**
 * Validate2.checkNotNull with the value as the receiver.
 */
fun Any?.checkNotNull(name: String) = Validate2.checkNotNull(this, name)
