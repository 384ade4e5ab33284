package com.pridalio.android.gamebase.observer;

/**
 * Receives the data and messages that an ObserverHub hands on.
 */
public interface Observer extends ObserverEvent.Handler {
}
