package com.pridalio.android.gamebase;

import android.content.Context;

/**
 * The application context, for the parts that are not handed one.
 */
public final class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    private Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
