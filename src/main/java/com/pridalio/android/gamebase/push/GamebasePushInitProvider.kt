/*
 * Content provider that is used only for its onCreate hook. There it registers three push SDK
 * callbacks and applies the stored notification options. Received messages, notification clicks
 * and action clicks are each converted to JSON by PushConverter. They are then sent through
 * GamebaseEventHandlerManager as the events pushReceivedMessage, pushClickMessage and
 * pushClickAction. The listeners are set before the stored options are applied. All data access
 * methods do nothing.
 */
package com.pridalio.android.gamebase.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.notification.CynoVioNotification
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.push.toastpush.converter.PushConverter

/**
 * 생성 시 [CynoVioPush] 및 [CynoVioNotification]의 콜백 리스너를 설정하고
 * 저장된 알림 옵션을 적용하는 ContentProvider.
 */
class GamebasePushInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        CynoVioPush.setOnReceiveMessageListener { message, foreground ->
            val userInfo = HashMap<String, Any>() + ("isForeground" to foreground)
            // If the converter returns null, the event is still sent, with a null payload.
            val json = PushConverter.toPushMessage(message, userInfo)?.toJsonString()
            GamebaseEventHandlerManager.dispatchEvent(GamebaseEventMessage("pushReceivedMessage", json))
        }
        CynoVioNotification.setOnClickListener { message ->
            val json = PushConverter.toPushMessage(message)?.toJsonString()
            GamebaseEventHandlerManager.dispatchEvent(GamebaseEventMessage("pushClickMessage", json))
        }
        CynoVioNotification.setOnActionListener { action ->
            val json = PushConverter.toPushAction(action)?.toJsonString()
            GamebaseEventHandlerManager.dispatchEvent(GamebaseEventMessage("pushClickAction", json))
        }

        setNotificationOptions()

        return false
    }

    /**
     * Data operations do nothing: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    /**
     * 저장된 알림 옵션([PreferencesUtil])을 읽어 [CynoVioNotification]에 등록합니다.
     */
    private fun setNotificationOptions() {
        // A provider's context can be null, and in that case the options step is skipped without a
        // message.
        val context = context ?: return
        // If the stored options string is missing or empty, the notification defaults stay as they
        // are.
        val optionsJsonString = PreferencesUtil.getEncryptedString("gamebase.push.notification.options", null) ?: return
        if (optionsJsonString.isEmpty()) {
            return
        }
        // The stored string is parsed into options and then converted together with the context
        // before it is registered as the default.
        val options = GamebaseNotificationOptions.from(optionsJsonString)
        CynoVioNotification.setDefaultOptions(context, PushConverter.toCynoVioNotificationOptions(options, context))
    }
}
