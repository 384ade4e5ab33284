package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Sends one internal report through the current report, if the SDK has one; the message is
 * logged either way.
 */
fun sendReport(name: String, message: String?, exception: Throwable?, values: Map<String, Any?>?) {
    Logger.w("GamebaseInternalReport", "$name : $message")
    val error = exception as? GamebaseException
        ?: exception?.let { GamebaseException(name, 0, it.message, it) }
    GamebaseCore.getInstance().internalReport?.send(name, message, error, values)
}

fun reportInternalError(name: String, message: String?, exception: GamebaseException? = null, values: Map<String, Any?>? = null) =
    sendReport(name, message, exception, values)

fun reportException(name: String, message: String?, exception: Throwable?) =
    sendReport(name, message, exception, null)

fun reportMessage(name: String, message: String?) =
    sendReport(name, message, null, null)

/**
 * The receiver is the report's name.
 */
fun String.report(message: String?, exception: GamebaseException?) =
    sendReport(this, message, exception, null)
