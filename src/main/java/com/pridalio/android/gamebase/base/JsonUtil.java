/*
 * Turns nested maps and iterables into org.json objects and arrays and back, recursing through
 * toJsonValue and fromJsonValue. Null becomes JSONObject.NULL on the way out and null on the way
 * back, and ValueObject values are written through their own JSON text.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between maps and org.json objects. Nested maps and lists become JSON objects and
 * arrays, and back.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static JSONObject toJSONObject(Map<String, ?> map) throws JSONException {
        // A null map gives null rather than an empty object, and toJSONString passes that null on.
        if (map == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            json.put(entry.getKey(), toJsonValue(entry.getValue()));
        }
        return json;
    }

    /**
     * The map as JSON text; null for a null map.
     */
    public static String toJSONString(Map<String, ?> map) throws JSONException {
        JSONObject json = toJSONObject(map);
        return json != null ? json.toString() : null;
    }

    public static String jsonStringFromMap(Map<String, ?> map) throws JSONException {
        return toJSONString(map);
    }

    /**
     * Expects a non-null object; each value goes through fromJsonValue, so nested objects become
     * HashMaps and arrays become ArrayLists.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.get(key)));
        }
        return map;
    }

    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJsonValue(array.get(i)));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        // Map is checked before Iterable; its keys are read as strings, so a key of another type
        // throws ClassCastException.
        if (value instanceof Map) {
            return toJSONObject((Map<String, ?>) value);
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof ValueObject) {
            // Goes through the object's JSON text, so the result is a new JSONObject holding the
            // fields that toJsonString writes.
            return new JSONObject(((ValueObject) value).toJsonString());
        }
        return value;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return jsonArrayToList((JSONArray) value);
        }
        // Strings, numbers and booleans pass through unchanged in both directions.
        return value;
    }
}
