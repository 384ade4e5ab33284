package com.pridalio.android.gamebase.events;

/**
 * Told of each value that the core hands on to its listeners (the initialize result, the new
 * internal report).
 */
public interface ChangeListener {
    void onChanged(Object value);
}
