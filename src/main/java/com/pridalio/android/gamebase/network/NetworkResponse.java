package com.pridalio.android.gamebase.network;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One frame from the game server. A reply carries a header and its body fields beside it:
 * <pre>
 * {"header": {"transactionId": "...", "isSuccessful": true, "resultCode": 0, "resultMessage": "SUCCESS"},
 *  ...body fields...}
 * </pre>
 * A failed reply has {@code "isSuccessful": false}, a non-zero resultCode, and may carry
 * {@code "traceError": {"throwPoint", "resultCode", "resultMessage", "traceError": {...}}} and the
 * flags {@code isRetryEnabled} / {@code isUpdateEnabled} in its header. A server push has no
 * transactionId; its header holds {@code "serverPush": {"type": "..."}}.
 * The body accessors (getBody, body, getJsonString, toString) all give the whole frame's text, which
 * the callers parse into their value objects.
 */
public class NetworkResponse {
    public static final String KEY_HEADER = "header";
    public static final String KEY_SERVER_PUSH = "serverPush";
    /** The exception code for a failed reply that names no result code. */
    public static final int UNKNOWN_SERVER_ERROR = 8999;

    private final String json;
    private final JSONObject root;
    private final JSONObject header;

    /**
     * @throws JSONException when the text is not a JSON object
     */
    public NetworkResponse(String json) throws JSONException {
        this.json = json;
        this.root = new JSONObject(json);
        JSONObject h = root.optJSONObject(KEY_HEADER);
        this.header = h != null ? h : new JSONObject();
    }

    public boolean isServerPush() {
        return header.optJSONObject(KEY_SERVER_PUSH) != null;
    }

    /** The push's type, or null for a reply. */
    public String getServerPushType() {
        JSONObject push = header.optJSONObject(KEY_SERVER_PUSH);
        return push != null ? push.optString("type", null) : null;
    }

    public String getTransactionId() {
        return header.optString("transactionId", null);
    }

    public boolean isSuccessful() {
        return header.optBoolean("isSuccessful", false);
    }

    public boolean isSuccess() {
        return isSuccessful();
    }

    public int getResultCode() {
        return header.optInt("resultCode", isSuccessful() ? 0 : UNKNOWN_SERVER_ERROR);
    }

    public int code() {
        return getResultCode();
    }

    public String getResultMessage() {
        return header.optString("resultMessage", null);
    }

    public boolean isRetryEnabled() {
        return header.optBoolean("isRetryEnabled", false);
    }

    public boolean isUpdateEnabled() {
        return header.optBoolean("isUpdateEnabled", false);
    }

    /** The header's traceError as a map (throwPoint, resultCode, resultMessage, traceError), or null. */
    public Map<String, Object> getErrorData() {
        JSONObject trace = header.optJSONObject("traceError");
        if (trace == null) {
            return null;
        }
        try {
            return JsonUtil.jsonObjectToMap(trace);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject getHeader() {
        return header;
    }

    /** The whole frame as a JSON object. */
    public JSONObject getJsonObject() {
        return root;
    }

    public String getJsonString() {
        return json;
    }

    public String getBody() {
        return json;
    }

    public String body() {
        return json;
    }

    /**
     * A failed reply as an exception: the domain given, the reply's result code as the code, and
     * the message given followed by the server's result message.
     */
    public GamebaseException toException(String domain, String message) {
        return newException(domain, message, null);
    }

    /**
     * A failed reply as an exception thrown at className's methodName, with the parsed server
     * error chain as its cause.
     */
    public GamebaseException toException(String className, String methodName, GamebaseException cause) {
        return newException(className, methodName != null ? methodName + " failed." : null, cause);
    }

    /** A failed reply of the API apiName as an exception of the given domain. */
    public GamebaseException createException(String domain, String apiName) {
        return toException(domain, apiName, null);
    }

    private GamebaseException newException(String domain, String message, Throwable cause) {
        int code = getResultCode();
        if (code == 0) {
            code = UNKNOWN_SERVER_ERROR;
        }
        String resultMessage = getResultMessage();
        StringBuilder text = new StringBuilder();
        if (message != null && !message.isEmpty()) {
            text.append(message);
        }
        if (resultMessage != null && !resultMessage.isEmpty()) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append("(server: ").append(resultMessage).append(')');
        }
        GamebaseException exception = new GamebaseException(domain, code, text.toString(), cause);
        if (getTransactionId() != null) {
            exception.putExtra("transactionId", getTransactionId());
        }
        exception.putExtra("resultCode", getResultCode());
        if (resultMessage != null) {
            exception.putExtra("resultMessage", resultMessage);
        }
        return exception;
    }

    @Override
    public String toString() {
        return json;
    }
}
