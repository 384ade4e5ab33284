package com.pridalio.android.gamebase.network;

import com.pridalio.android.gamebase.protocol.WebSocketRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One request to the game server. It is sent by WebSocketClient as the frame
 * <pre>
 * {"productId": ..., "apiId": ..., "version": ..., "appId": ...,
 *  "parameters": {...}, "headers": {"X-TCGB-Transaction-Id": ..., ...}, "payload": "{...}"}
 * </pre>
 * The transaction id is made once, when the request is built, and matches the reply to it.
 */
public class NetworkRequest implements WebSocketRequest {
    /** Seconds to wait for the reply when the request names no timeout. */
    public static final int DEFAULT_TIMEOUT_SECONDS = 10;

    private final String transactionId = UUID.randomUUID().toString();
    private final String productId;
    private final String apiId;
    private final String version;
    private String appId;
    private final int timeoutSeconds;
    private final Map<String, Object> parameters = new HashMap<>();
    private final Map<String, Object> headers = new HashMap<>();
    private final Map<String, Object> payload = new HashMap<>();

    public NetworkRequest(String productId, String apiId, String version, String appId) {
        this(productId, apiId, version, appId, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * @param timeoutSeconds how long NetworkManager waits for the reply before it fails the
     *                       request with code 101; 0 or less waits without limit.
     */
    public NetworkRequest(String productId, String apiId, String version, String appId, int timeoutSeconds) {
        this.productId = productId;
        this.apiId = apiId;
        this.version = version;
        this.appId = appId;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getApiId() {
        return apiId;
    }

    /** The apiId under the name the auth callers use. */
    public String getApiName() {
        return apiId;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getTimeout() {
        return timeoutSeconds;
    }

    @Override
    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public Map<String, Object> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, Object> getPayload() {
        return payload;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void addHeader(String key, Object value) {
        headers.put(key, value);
    }

    public void addPayload(String key, Object value) {
        payload.put(key, value);
    }

    @Override
    public String toString() {
        return "NetworkRequest{productId=" + productId + ", apiId=" + apiId + ", version=" + version
                + ", appId=" + appId + ", transactionId=" + transactionId + ", parameters=" + parameters + "}";
    }
}
