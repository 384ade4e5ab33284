package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.common.Platform

object ResourceUtil {
    /**
     * The app's value for the key: its manifest meta-data of that name, else its string resource
     * of that name. The second value says whether one was found; when none was, the first is
     * defaultValue.
     */
    @JvmStatic
    fun getResourceValue(context: Context, key: String, defaultValue: Any?): Pair<Any?, Boolean> {
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        if (metaData != null && metaData.containsKey(key)) {
            return Pair(metaData.get(key), true)
        }
        val id = Platform.getResourceId(context, key, "string")
        if (Platform.isValidResourceId(id)) {
            return Pair(context.getString(id), true)
        }
        return Pair(defaultValue, false)
    }
}
