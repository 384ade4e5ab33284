package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of a call that gives back nothing but success (a null exception) or its error.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
