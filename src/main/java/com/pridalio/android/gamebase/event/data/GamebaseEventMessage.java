package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One event for a game's event handlers: its category (for example "pushReceivedMessage") and
 * its data as a JSON string (may be null).
 */
public class GamebaseEventMessage extends ValueObject {
    public final String category;
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }
}
