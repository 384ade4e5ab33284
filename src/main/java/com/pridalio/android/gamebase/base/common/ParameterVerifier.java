/*
 * Builds GamebaseException values for bad arguments and returns them instead of throwing. Each
 * validate method returns null when the argument passes, so callers test the result for null.
 */
package com.pridalio.android.gamebase.base.common;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public class ParameterVerifier {
    public static GamebaseException validateNotNull(Object arg, String argName) {
        if (arg == null) {
            return createNullArgumentError(argName);
        } else {
            return null;
        }
    }

    public static GamebaseException createNullArgumentError(String argName) {
        return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.ParameterVerifier", 3, "Argument '" + argName + "' cannot be null");
    }

    public static GamebaseException validateNotEmpty(String arg, String argName) {
        // TextUtils.isEmpty is true for both null and a zero-length string.
        if (TextUtils.isEmpty(arg)) {
            return createEmptyArgumentError(argName);
        } else {
            return null;
        }
    }

    public static GamebaseException validateMapNotEmpty(Map map, String argName) {
        // A null map throws NullPointerException here. An empty map gets the null-argument error,
        // whose message says "cannot be null".
        if (map.size() == 0) {
            return createNullArgumentError(argName);
        } else {
            return null;
        }
    }

    public static GamebaseException createEmptyArgumentError(String argName) {
        return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.ParameterVerifier", 3, "Argument '" + argName + "' cannot be null or empty");
    }
}
