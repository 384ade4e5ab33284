package com.pridalio.android.gamebase.observer;

/**
 * @hide
 */
public interface ObserverHub {
    /**
     * Observer를 추가한다.
     * @param observer    메시지를 전달받을 Observer
     */
    void addObserver(Observer observer);

    /**
     * 추가된 Observer를 삭제한다.
     * @param observer    메시지를 전달받을 Observer
     */
    void removeObserver(Observer observer);

    /**
     * @param data    Observer에 전달할 데이터
     */
    void notifyData(ObserverData data);

    /**
     * @param message    Observer에 전달할 메시지
     */
    void notifyMessage(ObserverMessage message);

    /**
     * Declared with no contract here. What it removes, and whether later notify calls still reach
     * anyone, is left to each implementation.
     */
    void clear();
}
