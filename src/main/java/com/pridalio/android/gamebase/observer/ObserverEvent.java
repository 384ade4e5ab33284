package com.pridalio.android.gamebase.observer;

/**
 * One delivery to the observers; each kind of event decides what its handler is given.
 */
public abstract class ObserverEvent {
    public interface Handler {
        void handle(ObserverData data);
    }

    private final ObserverData data;

    protected ObserverEvent(ObserverData data) {
        this.data = data;
    }

    public ObserverData getData() {
        return data;
    }

    public abstract void dispatch(Handler observer);
}
