/*
 * Declares the push calls that Gamebase makes on the push library's adapter: start-up with the
 * push settings, the notification channel and options, and querying, registering and unregistering
 * the token. initialize hands back its GamebaseException? directly, while each request reports
 * through a callback that gets a value or an error.
 */
package com.pridalio.android.gamebase.base.push

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

/**
 * Gamebase's push over the cloud push library (push.toastpush.PushAdapter, made for a push type).
 */
interface GamebaseToastPushable {
    fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings): GamebaseException?

    fun createNotificationChannel(context: Context)

    fun getNotificationOptions(context: Context): GamebaseNotificationOptions

    fun queryPush(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit)

    fun queryTokenInfo(activity: Activity, callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit)

    /**
     * pushConfiguration carries the user's agreements and language, and notificationOptions may be
     * null.
     */
    fun registerToken(activity: Activity, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, callback: (GamebaseException?) -> Unit)

    fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit)
}
