package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Whether the game may be played now (a 2xx code) or why not (maintenance, an update, ...).
 */
public class LaunchingStatus extends ValueObject {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
