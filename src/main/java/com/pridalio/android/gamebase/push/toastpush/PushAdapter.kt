/*
 * Connects the Gamebase push interface to the CynoVioPush library. initialize picks a service zone
 * and keeps a configuration builder in toastConfigBuilder. It also checks the SDK version against
 * both the provider adapter, found by reflection, and this adapter; it does not start the library
 * itself. Each query, register and unregister call builds that configuration, passes it with
 * mPushType to CynoVioPush.initialize, makes its request and reports the result through the
 * callback, turning failed PushResult values into errors with toGamebaseException. Notification
 * defaults are read from and written to CynoVioNotification, with PushConverter translating
 * between Gamebase and library option types.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.Context
import android.os.Build
import com.cynovio.android.ServiceZone
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.CynoVioPushAgreement
import com.cynovio.android.push.CynoVioPushConfiguration
import com.cynovio.android.push.PushResult
import com.cynovio.android.push.notification.CynoVioNotification
import com.cynovio.android.push.notification.CynoVioNotificationOptions
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.reportException
import com.pridalio.android.gamebase.reportMessage
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.common.ZoneTypes
import com.pridalio.android.gamebase.base.util.StringUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.push.toastpush.converter.PushConverter
import java.util.Locale

/**
 * Adapter over CynoVioPush. Query, register and unregister re-initialize the library from
 * toastConfigBuilder on every call, so initialize() must run first. Until then each of them
 * reports error 5999 "configuration is null" through its callback.
 */
class PushAdapter(private val mPushType: String) : GamebaseToastPushable {
    /**
     * Null until initialize() runs. Every request method builds its configuration from here, and
     * registerToken also sets the language on it first.
     */
    private var toastConfigBuilder: CynoVioPushConfiguration.Builder? = null

    /**
     * Returns an error instead of throwing so callers can hand it straight to their callback; on
     * success it returns null after CynoVioPush.initialize. Both null checks use code 5999 and
     * differ only in the appended message.
     */
    private fun initializeToastPush(pushType: String?, configuration: CynoVioPushConfiguration?): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $configuration)")

        if (pushType == null) {
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5999, "pushType is null")
        }

        if (configuration == null) {
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5999, "configuration is null")
        }

        CynoVioPush.initialize(pushType, configuration)
        return null
    }

    private fun toGamebaseException(pushResult: PushResult): GamebaseException {
        val code = pushResult.code

        // Known library codes get a name for the message, and any other code gets an empty name.
        // Code 104 with message "timeout" gives "API_SERVER_ERROR(104) : timeout", while code 7
        // with message "x" gives "(7) : x".
        val errMsgCode = when (code) {
            0 -> "OK"
            100 -> "NOT_INITIALIZE"
            101 -> "PROVIDER_SDK_ERROR"
            102 -> "USER_ID_NOT_REGISTERED"
            103 -> "UNSUPPORTED_PUSH_TYPE"
            104 -> "API_SERVER_ERROR"
            105 -> "TOKEN_NOT_REGISTERED"
            else -> ""
        }

        val errMsg = "$errMsgCode($code) : ${pushResult.message}"
        var gamebaseException: GamebaseException? = null
        val cause = pushResult.cause

        // When the result carries a cause it is attached to the inner exception; either way the
        // inner exception is wrapped under code 5101.
        if (cause != null) {
            gamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101, GamebaseException("TOAST Push SDK", code, errMsg, cause))
        }

        return gamebaseException
            ?: GamebaseError.newError("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101, GamebaseException("TOAST Push SDK", code, errMsg))
    }

    override fun createNotificationChannel(context: Context) {
        // Acts only on API 33 and up, and only when the library reports no existing channel, so
        // repeated calls do not create it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationChannel = CynoVioNotification.getNotificationChannel(context)
            if (notificationChannel == null) {
                CynoVioNotification.createNotificationChannel(context)
            }
        }
    }

    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        var cynoVioNotificationOptions = CynoVioNotification.getDefaultOptions(context)
        // Falls back to fresh default options when the library has none stored for this context.
        if (cynoVioNotificationOptions == null) {
            cynoVioNotificationOptions = CynoVioNotificationOptions.newDefaultOptions()
        }
        val options = cynoVioNotificationOptions.buildUpon().build()
        return PushConverter.toGamebaseNotificationOptions(options, context)
    }

    override fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings): GamebaseException? {
        Logger.d(TAG, "initialize(" + gamebasePushInitSettings.appKey + ")")

        // Alpha is checked before beta, and any zone type matching neither goes to REAL.
        val zone = if (ZoneTypes.isAlpha(gamebasePushInitSettings.zoneType)) {
            ServiceZone.ALPHA
        } else if (ZoneTypes.isBeta(gamebasePushInitSettings.zoneType)) {
            ServiceZone.BETA
        } else {
            ServiceZone.REAL
        }

        toastConfigBuilder = CynoVioPushConfiguration.newBuilder(activity, gamebasePushInitSettings.appKey)
                .setServiceZone(zone)
                .setServerUrl(gamebasePushInitSettings.pushUrl)

        // Both version checks below compare against this string, ignoring case.
        val sdkVersion = Gamebase.getSDKVersion()

        // Looks up the push provider's adapter object by naming convention and checks its version.
        try {
            val lowerPushType = gamebasePushInitSettings.pushType.lowercase(Locale.ROOT)
            // The class looked up is com.pridalio.android.gamebase.push.<lowercased
            // type>.Push<capitalized lowercased type>.
            val adapterName = "Push" + StringUtils.capitalize(lowerPushType)
            val adapterClass = Class.forName("com.pridalio.android.gamebase.push.$lowerPushType.$adapterName")
            // Reads the static INSTANCE field with a null receiver, which is how a Kotlin object
            // singleton is exposed. A missing class or field, or an instance that is not a
            // Pushable, throws and lands in the empty catch.
            val instanceField = adapterClass.getDeclaredField("INSTANCE")
            instanceField.isAccessible = true
            val adapter = instanceField[null] as Pushable
            // A validation error is only reported; it does not stop initialization.
            val e = adapter.validate(activity.applicationContext)
            if (e != null) {
                reportException("Check Push Adapter Validate", e.message, e)
            }

            val adapterVersion = adapter.adapterVersion
            // A mismatch returns code 1 at once and skips this adapter's own check, while a match
            // falls through to it.
            if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
                val errorMsg = "Gamebase.getSDKVersion($sdkVersion) != $adapterName.getAdapterVersion($adapterVersion)"
                val exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 1, errorMsg)
                Logger.w(TAG, errorMsg)
                reportMessage("Check Push Adapter Version($adapterName)", errorMsg)
                return exception
            }
        } catch (e: Exception) {
            // Falls back to checking this adapter's own version.
        }

        // Reached when the provider adapter matched or could not be checked.
        val adapterVersion = "2.44.2"

        if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
            val errorMsg = "Gamebase.getSDKVersion($sdkVersion) != PushAdapter($adapterVersion)"
            val exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 1, errorMsg)
            Logger.w(TAG, errorMsg)
            reportMessage("Check Push Adapter Version(PushAdapter)", errorMsg)
            return exception
        }

        // Null means success. toastConfigBuilder is already set even when a version check above
        // returns an error.
        return null
    }

    override fun queryPush(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "queryPush()")

        // Before initialize(), toastConfigBuilder?.build() is null, which initializeToastPush
        // turns into an error for the callback without calling the library.
        val e = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (e != null) {
            Logger.w(TAG, "queryPush failed : $e")
            callback.invoke(null, e)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        // There are three outcomes. Success with token info maps the agreement flags and language,
        // in that order, into a PushConfiguration. Success with null info becomes a 5101 error,
        // and a failure is converted by toGamebaseException.
        CynoVioPush.queryTokenInfo(activity) { pushResult, tokenInfo ->
            if (pushResult.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                callback.invoke(PushConfiguration(tokenInfo.agreement.allowNotifications(), tokenInfo.agreement.allowAdvertisements(), tokenInfo.agreement.allowNightAdvertisements(), tokenInfo.language), null)
            } else if (pushResult.isSuccess) {
                val error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback.invoke(null, error)
            } else {
                val err = toGamebaseException(pushResult)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $err")
                callback.invoke(null, err)
            }
        }
    }

    /**
     * Follows the same flow as queryPush, but hands back the whole token info converted by
     * PushConverter.
     */
    override fun queryTokenInfo(activity: Activity, callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "queryTokenInfo()")

        val e = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (e != null) {
            Logger.w(TAG, "queryTokenInfo failed : $e")
            callback.invoke(null, e)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        CynoVioPush.queryTokenInfo(activity) { pushResult, tokenInfo ->
            if (pushResult.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                callback.invoke(PushConverter.toGamebasePushTokenInfo(tokenInfo), null)
            } else if (pushResult.isSuccess) {
                val error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback.invoke(null, error)
            } else {
                val err = toGamebaseException(pushResult)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $err")
                callback.invoke(null, err)
            }
        }
    }

    override fun registerToken(activity: Activity, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, callback: (GamebaseException?) -> Unit) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        // A null or empty code from the caller falls back to Gamebase's display language.
        val languageCode = if (pushConfiguration.displayLanguageCode.isNullOrEmpty()) {
            Gamebase.getDisplayLanguageCode()
        } else {
            pushConfiguration.displayLanguageCode
        }
        // The language is set before building so the configuration passed to initializeToastPush
        // below can carry it. With no builder yet this is skipped, and the next step reports the
        // error.
        toastConfigBuilder?.setLanguage(languageCode)

        val e = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (e != null) {
            Logger.w(TAG, "registerToken failed : $e")
            callback.invoke(e)
            return
        }

        // Given options are saved encrypted under this preference key in their toString form and
        // set as the library defaults. This happens before registration, so they stay even if
        // registration fails; null leaves both untouched.
        if (notificationOptions != null) {
            PreferencesUtil.putEncryptedString("gamebase.push.notification.options", notificationOptions.toString())
            CynoVioNotification.setDefaultOptions(activity.applicationContext, PushConverter.toCynoVioNotificationOptions(notificationOptions, activity.applicationContext))
        }

        val isPushEnabled = pushConfiguration.pushEnabled
        val isAdAgree = pushConfiguration.adAgreement
        val isNightAdAgree = pushConfiguration.adAgreementNight

        Logger.v(TAG, "CynoVioPush.registerToken($isPushEnabled, $isAdAgree, $isNightAdAgree)")

        // pushEnabled is the builder's required flag, and the two advertisement flags are set on
        // top of it.
        val pushAgreement = CynoVioPushAgreement
                .newBuilder(isPushEnabled)
                .setAllowAdvertisements(isAdAgree)
                .setAllowNightAdvertisements(isNightAdAgree)
                .build()

        // Catches exceptions thrown while registration is started, so they reach the callback as
        // 5101 errors instead of escaping to the caller.
        try {
            CynoVioPush.registerToken(activity, pushAgreement) { pushResult, tokenInfo ->
                if (pushResult.isSuccess) {
                    Logger.d(TAG, "registerToken.onRegister() is succeeded : $tokenInfo")
                    callback.invoke(null)
                } else {
                    val err = toGamebaseException(pushResult)
                    Logger.w(TAG, "registerToken.onRegister() is failed : $err")
                    callback.invoke(err)
                }
            }
        } catch (e: Exception) {
            val error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.PushAdapter", 5101, "Unexpected Exception", e)
            Logger.w(TAG, "registerToken.onRegister() is failed : $error")
            callback.invoke(error)
        }
    }

    override fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "unregisterToken()")

        val e = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (e != null) {
            Logger.w(TAG, "unregisterToken failed : $e")
            callback.invoke(null, e)
            return
        }

        Logger.v(TAG, "ToastPush.unregisterToken()")
        // On success the library's token state is passed to the caller unchanged.
        CynoVioPush.unregisterToken(activity) { pushResult, tokenState ->
            if (pushResult.isSuccess) {
                Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $tokenState")
                callback.invoke(tokenState, null)
            } else {
                val err = toGamebaseException(pushResult)
                Logger.w(TAG, "unregisterToken.onUnregister() is failed : $err")
                callback.invoke(null, err)
            }
        }
    }

    companion object {
        private const val TAG = "PushAdapter"
    }
}
