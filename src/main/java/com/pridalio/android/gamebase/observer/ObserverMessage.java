package com.pridalio.android.gamebase.observer;

/**
 * A message for the observers, as opposed to a change of the SDK's data.
 */
public class ObserverMessage extends ObserverData {
    public ObserverMessage(String type, int code) {
        super(type, code);
    }
}
