package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the game's event handlers and calls each of them with every event, on the caller's
 * thread, in the order they were added.
 */
public final class GamebaseEventHandlerManager {
    private static final String TAG = "GamebaseEventHandlerManager";
    private static final Set<GamebaseEventHandler> handlers = new CopyOnWriteArraySet<>();

    private GamebaseEventHandlerManager() {
    }

    public static void addEventHandler(GamebaseEventHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public static void removeEventHandler(GamebaseEventHandler handler) {
        handlers.remove(handler);
    }

    public static void dispatchEvent(GamebaseEventMessage message) {
        Logger.d(TAG, "dispatchEvent(" + message.category + ")");
        for (GamebaseEventHandler handler : handlers) {
            handler.onEventHandler(message);
        }
    }
}
