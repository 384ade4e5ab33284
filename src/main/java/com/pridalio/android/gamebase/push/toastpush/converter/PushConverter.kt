/*
 * Converts push data between the push library's types and Gamebase's: messages and actions come
 * in, notification options go both ways, and token info comes in. Each function builds a fresh
 * target object and copies fields across. Null inputs to the message, action and options
 * converters give null or the library defaults instead of throwing.
 */
package com.pridalio.android.gamebase.push.toastpush.converter

import android.content.Context
import com.cynovio.android.push.CynoVioPushMessage
import com.cynovio.android.push.TokenInfo
import com.cynovio.android.push.notification.CynoVioNotificationOptions
import com.cynovio.android.push.notification.CynoVioPushAction
import com.pridalio.android.gamebase.base.common.Platform
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.base.push.data.PushAction
import com.pridalio.android.gamebase.base.push.data.PushMessage

/**
 * Between the push library's data and Gamebase's.
 */
object PushConverter {
    /**
     * The message's values (title and body aside) and userInfo go into extras; userInfo wins.
     */
    @JvmStatic
    @JvmOverloads
    fun toPushMessage(message: CynoVioPushMessage?, userInfo: Map<String, Any>? = null): PushMessage? {
        message ?: return null
        return PushMessage().apply {
            id = message.messageId
            title = message.title
            body = message.body
            // For extras {title=A, k=1} and userInfo {k=2}, the result is {k=2}. The map keeps the
            // message's key order, and keys found only in userInfo are appended after it.
            extras = LinkedHashMap<String, Any>(message.extras - "title" - "body") + (userInfo ?: emptyMap())
        }
    }

    @JvmStatic
    fun toPushAction(action: CynoVioPushAction?): PushAction? {
        action ?: return null
        return PushAction().apply {
            actionId = action.actionId
            actionType = action.actionType
            // The nested message is converted without userInfo, so its extras are only the
            // message's own.
            message = toPushMessage(action.message)
        }
    }

    /**
     * An icon name the app has no drawable for is left out (the app's icon is used); no options
     * give the library's defaults.
     */
    @JvmStatic
    fun toCynoVioNotificationOptions(options: GamebaseNotificationOptions?, context: Context): CynoVioNotificationOptions {
        options ?: return CynoVioNotificationOptions.newDefaultOptions()
        // With no icon name set, 0 is passed as the small icon.
        val icon = options.smallIconName?.let { Platform.getResourceId(context, it, "drawable") } ?: 0
        // Starting from the defaults and overwriting four flags and the icon keeps every other
        // library option at its default.
        return CynoVioNotificationOptions.newDefaultOptions().buildUpon()
            .enableForeground(options.foregroundEnabled)
            .enableBadge(options.badgeEnabled)
            .enableSound(options.soundEnabled)
            .setPriority(options.priority)
            .setSmallIcon(icon)
            .build()
    }

    @JvmStatic
    fun toGamebaseNotificationOptions(options: CynoVioNotificationOptions, context: Context): GamebaseNotificationOptions {
        return GamebaseNotificationOptions().apply {
            foregroundEnabled = options.isForegroundEnabled
            badgeEnabled = options.isBadgeEnabled
            soundEnabled = options.isSoundEnabled
            priority = options.priority
            // getResourceEntryName gives the bare name, such as ic_push for a drawable of that
            // name, which toCynoVioNotificationOptions can look up again. An id that Platform
            // rejects gives null.
            smallIconName = if (Platform.isValidResourceId(options.smallIcon)) context.resources.getResourceEntryName(options.smallIcon) else null
        }
    }

    @JvmStatic
    fun toGamebasePushTokenInfo(tokenInfo: TokenInfo): GamebasePushTokenInfo {
        return GamebasePushTokenInfo().apply {
            pushType = tokenInfo.pushType
            token = tokenInfo.token
            userId = tokenInfo.userId
            // The library's country and updateDateTime are stored under Gamebase's
            // deviceCountryCode and registeredDateTime.
            deviceCountryCode = tokenInfo.country
            timezone = tokenInfo.timezone
            registeredDateTime = tokenInfo.updateDateTime
            languageCode = tokenInfo.language
            agreement = GamebasePushTokenInfo.Agreement().apply {
                pushEnabled = tokenInfo.agreement.allowNotifications()
                adAgreement = tokenInfo.agreement.allowAdvertisements()
                adAgreementNight = tokenInfo.agreement.allowNightAdvertisements()
            }
        }
    }
}
