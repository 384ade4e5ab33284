package com.pridalio.android.gamebase.base.common;

import android.content.Context;

public final class Platform {
    private Platform() {
    }

    /**
     * The id that the servers know this platform by.
     */
    public static String getId() {
        return "AOS";
    }

    /**
     * The id of the app's resource of the given name and type, 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean isValidResourceId(int resourceId) {
        return resourceId != 0;
    }
}
