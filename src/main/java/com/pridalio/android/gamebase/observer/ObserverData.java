package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK tells its observers: a type, a code and any extra values.
 */
public class ObserverData {
    public final String type;
    public final int code;
    public final Map<String, Object> extras = new HashMap<>();

    public ObserverData(String type, int code) {
        this.type = type;
        this.code = code;
    }

    public ObserverData putExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }
}
