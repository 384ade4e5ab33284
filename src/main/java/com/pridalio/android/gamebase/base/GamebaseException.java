/*
 * Carries an error's domain, code, message, optional cause and a changeable extras map, and
 * converts all of it to and from JSON. toJsonObject writes domain, code and message, adds extras
 * only when there are any, and nests the cause under "error", recursing when the cause is itself a
 * GamebaseException. from() reverses this, building the innermost "error" first and wrapping
 * outward.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The error type of the SDK: a domain (where it arose), a code and a message, with an optional
 * cause and extra values. Its JSON form carries the same, with the cause nested.
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    /**
     * getExtras returns this same map, so callers can add or remove extras after construction.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public GamebaseException(String domain) {
        // A domain-only error has code 0, no message and no cause.
        this(domain, 0, null, null);
    }

    public GamebaseException(String domain, int code) {
        this(domain, code, null, null);
    }

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, Throwable cause) {
        // The message is taken from the cause, so a null cause gives a null message.
        this(domain, code, cause != null ? cause.getMessage() : null, cause);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("code", code);
            json.put("message", getMessage());
            if (!extras.isEmpty()) {
                json.put("extras", new JSONObject(extras));
            }
            Throwable cause = getCause();
            if (cause instanceof GamebaseException) {
                json.put("error", ((GamebaseException) cause).toJsonObject());
            } else if (cause != null) {
                // A cause of another type keeps only its class name as domain and its message; its
                // code and its own cause are not written, so from() reads it back as a
                // GamebaseException with code 0.
                json.put("error", new JSONObject().put("domain", cause.getClass().getName())
                        .put("message", cause.getMessage()));
            }
        } catch (JSONException ignored) {
            // put() throws only for non-finite numbers, which no field here holds.
        }
        return json;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    /**
     * Reads the JSON form back; null for null, empty or unreadable text.
     */
    public static GamebaseException from(String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) {
            return null;
        }
        try {
            return from(new JSONObject(jsonString));
        } catch (JSONException e) {
            return null;
        }
    }

    private static GamebaseException from(JSONObject json) {
        JSONObject causeJson = json.optJSONObject("error");
        // The cause is built first because it can only be handed to the constructor, which passes
        // it to Exception.
        GamebaseException cause = causeJson != null ? from(causeJson) : null;
        // Missing keys give a null domain or message and code 0 instead of failing.
        GamebaseException exception = new GamebaseException(json.optString("domain", null),
                json.optInt("code"), json.optString("message", null), cause);
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                exception.putExtra(key, extras.opt(key));
            }
        }
        return exception;
    }
}
