package com.pridalio.android.gamebase.base.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Data handed back to the game as JSON text (for example what the terms page returns).
 */
public class GamebaseDataContainer extends ValueObject {
    public String data;

    public GamebaseDataContainer(String data) {
        this.data = data;
    }
}
