package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.observer.DataEvent;
import com.pridalio.android.gamebase.observer.MessageEvent;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverEvent;
import com.pridalio.android.gamebase.observer.ObserverHub;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The observers of the SDK's state: data changes go out as DataEvents, messages as MessageEvents.
 * clear() removes every observer, so later notifications reach no one until observers are added
 * again.
 */
public final class ObserverSet implements ObserverHub {
    private final CopyOnWriteArraySet<Observer> observers = new CopyOnWriteArraySet<>();

    @Override
    public void addObserver(Observer observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyData(ObserverData data) {
        dispatch(new DataEvent(data));
    }

    @Override
    public void notifyMessage(ObserverMessage message) {
        dispatch(new MessageEvent(message));
    }

    @Override
    public void clear() {
        observers.clear();
    }

    private void dispatch(ObserverEvent event) {
        for (Observer observer : observers) {
            event.dispatch(observer);
        }
    }
}
