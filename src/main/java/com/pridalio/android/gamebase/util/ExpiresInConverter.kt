package com.pridalio.android.gamebase.util

/**
 * A validity in seconds as the server reads it: whole hours as "<n>h", whole minutes as "<n>m",
 * else "<n>s".
 */
object ExpiresInConverter {
    fun convert(expiresInSeconds: Int): String = when {
        expiresInSeconds > 0 && expiresInSeconds % 3600 == 0 -> "${expiresInSeconds / 3600}h"
        expiresInSeconds > 0 && expiresInSeconds % 60 == 0 -> "${expiresInSeconds / 60}m"
        else -> "${expiresInSeconds}s"
    }
}
