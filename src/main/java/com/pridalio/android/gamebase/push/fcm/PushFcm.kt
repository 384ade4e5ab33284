/*
 * Push adapter that reports its version and checks resources. The check reads a comma-separated
 * list of string resource names from a configured resource value and makes sure each named string
 * resource exists. It returns null when no list is configured or every name resolves. It returns
 * error 5999 for the first missing name, and also turns any exception into 5999.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.Platform
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.util.ResourceUtil

object PushFcm : Pushable {
    override fun getAdapterVersion(): String {
        return "2.44.2"
    }

    override fun validate(context: Context): GamebaseException? {
        val domain = "com.pridalio.android.gamebase.push.fcm.PushFcm"
        try {
            val prefixKey = "com.gamebase.sdk.push.firebase.resources_validate"
            // If this value is null, there is nothing to check. If the value is not a String, the
            // cast throws and the error comes from the catch block.
            var key = ResourceUtil.getResourceValue(context, prefixKey, null).first as String?
            if (key != null) {
                // Each name is used exactly as split. For example, "a,b" checks the string
                // resources a and b.
                val resources = key.split(",")
                for (resource in resources) {
                    if (!Platform.isValidResourceId(Platform.getResourceId(context, resource, "string"))) {
                        // The check stops at the first missing name, so later names are not
                        // checked.
                        return GamebaseError.newErrorWithAppendMessage(domain, 5999, "While using the Push-FCM module, the '$resource' value is not defined.")
                    }
                }
            }
            return null
        } catch (e: Exception) {
            return GamebaseException(domain, 5999, e)
        }
    }
}
