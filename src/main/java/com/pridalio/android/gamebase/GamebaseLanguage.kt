package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import org.json.JSONObject
import java.util.Locale

/**
 * The language that Gamebase shows its own texts in: the one the game sets, else the device's.
 */
class GamebaseLanguage {
    private var displayLanguageCode: String? = null
    private var strings: JSONObject? = null

    /**
     * Reads the SDK's own texts (assets/Gamebase/localizedstring.json: language code to
     * {key: text}) and calls back when the language module is ready.
     */
    fun initialize(context: Context, onReady: () -> Unit) {
        Logger.d("GamebaseLanguage", "initialize(${context.packageName})")
        strings = try {
            JSONObject(context.assets.open("Gamebase/localizedstring.json").bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            Logger.w("GamebaseLanguage", "The localized strings can't be read: $e")
            null
        }
        onReady()
    }

    /**
     * The SDK's text for key in the display language, else in English; null when neither has it.
     */
    fun getLocalizedStringValue(key: String): String? {
        val texts = strings ?: return null
        return texts.optJSONObject(getDisplayLanguageCode())?.optString(key, null)
            ?: texts.optJSONObject("en")?.optString(key, null)
    }

    fun getDeviceLanguageCode(): String = Locale.getDefault().language

    fun getDisplayLanguageCode(): String = displayLanguageCode ?: getDeviceLanguageCode()

    /**
     * A null or empty code goes back to the device's language.
     */
    fun setDisplayLanguageCode(languageCode: String?) {
        displayLanguageCode = if (languageCode.isNullOrEmpty()) null else languageCode
        Logger.d("GamebaseLanguage", "setDisplayLanguageCode(${getDisplayLanguageCode()})")
    }
}
