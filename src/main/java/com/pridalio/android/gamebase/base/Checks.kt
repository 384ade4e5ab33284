package com.pridalio.android.gamebase.base

/**
 * Validate.checkNotNull with the value as the receiver.
 */
fun Any?.checkNotNull(name: String) = Validate.checkNotNull(this, name)
