package com.cynovio.android.util;

import java.util.Locale;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    /**
     * The default locale's country code, empty when the locale has none.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
