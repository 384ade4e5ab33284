/*
 * An immutable received push: the message service builds it from its id and data map, and the
 * receive listener and notification code read it. It turns into a JSON string and back so an
 * intent can carry it.
 */
package com.cynovio.android.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A received push: its id, title and body, and every data value it carried (title and body
 * included).
 */
public final class CynoVioPushMessage {
    private final String messageId;
    private final Map<String, String> data;

    public CynoVioPushMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        // Copied in the caller's order and wrapped read-only, so later changes to the given map do
        // not show here, and getExtras cannot be used to change it.
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return data.get("title");
    }

    public String getBody() {
        return data.get("body");
    }

    public Map<String, String> getExtras() {
        return data;
    }

    /**
     * The form an intent carries the message in.
     */
    public String toJsonString() {
        try {
            return new JSONObject().put("messageId", messageId).put("data", new JSONObject(data)).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static CynoVioPushMessage fromJsonString(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        JSONObject dataJson = json.getJSONObject("data");
        Map<String, String> data = new LinkedHashMap<>();
        for (Iterator<String> keys = dataJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, dataJson.getString(key));
        }
        // A missing messageId becomes null. A message built with a null id has no messageId in its
        // JSON, since put with null drops the key, so it comes back with a null id.
        return new CynoVioPushMessage(json.optString("messageId", null), data);
    }

    @Override
    public String toString() {
        return "CynoVioPushMessage{id='" + messageId + "', data=" + data + "}";
    }
}
