package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of a call that gives back data: the data and a null exception on success, the error
 * otherwise.
 */
public interface GamebaseDataCallback<T> {
    void onCallback(T data, GamebaseException exception);
}
