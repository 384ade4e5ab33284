/*
 * Holds ObserverData as an event whose dispatch passes that data to one given handler.
 */
package com.pridalio.android.gamebase.observer;

public class MessageEvent extends ObserverEvent {
    public MessageEvent(ObserverData data) {
        super(data);
    }

    @Override
    public void dispatch(ObserverEvent.Handler observer) {
        // A null handler is skipped without error.
        if (observer != null) {
            observer.handle(getData());
        }
    }
}
