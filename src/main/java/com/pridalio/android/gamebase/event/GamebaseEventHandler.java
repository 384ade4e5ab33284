package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

/**
 * A game's handler of Gamebase's events (Gamebase.addEventHandler).
 */
public interface GamebaseEventHandler {
    void onEventHandler(GamebaseEventMessage message);
}
