package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import java.util.Locale

/**
 * The language that Gamebase shows its own texts in: the one the game sets, else the device's.
 */
class GamebaseLanguage {
    private var displayLanguageCode: String? = null

    /**
     * Calls back when the language module is ready.
     */
    fun initialize(context: Context, onReady: () -> Unit) {
        Logger.d("GamebaseLanguage", "initialize(${context.packageName})")
        onReady()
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
