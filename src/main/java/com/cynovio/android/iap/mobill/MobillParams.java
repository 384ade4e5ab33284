/*
 * Base of the request bodies. Subclasses hold the JSON their builders fill, and MobillClient posts
 * the json field as it is.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The JSON body of one IAP server request; the params classes build it.
 */
public abstract class MobillParams {
    final JSONObject json;

    MobillParams(JSONObject json) {
        this.json = json;
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            // putOpt skips a null value, so a null setter argument leaves the key out of the body.
            // A Map becomes a nested JSON object of its entries.
            json.putOpt(key, value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
        } catch (JSONException e) {
            // For example, a NaN or infinite float price makes the JSON library throw. The error
            // is rethrown as unchecked with the key named.
            throw new IllegalArgumentException(key + ": " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + json;
    }
}
