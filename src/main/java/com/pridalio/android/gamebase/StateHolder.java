package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * The SDK's flag (FlagApi); each change is told to the observers as data of type "flag", code 1
 * for set and 0 for cleared.
 */
public final class StateHolder {
    private volatile boolean flag = false;
    private ObserverSet observer;

    public void setObserver(ObserverSet observer) {
        this.observer = observer;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
        if (observer != null) {
            observer.notifyData(new ObserverData("flag", flag ? 1 : 0));
        }
    }
}
