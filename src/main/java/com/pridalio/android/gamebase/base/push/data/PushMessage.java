package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * A received push as a game's event handler gets it: id, title, body, and the message's other
 * values with what Gamebase adds (for example "isForeground").
 */
public class PushMessage extends ValueObject {
    public String id;
    public String title;
    public String body;
    public Map<String, Object> extras;
}
