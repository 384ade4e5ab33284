package com.pridalio.android.gamebase.protocol;

import java.util.Map;

/**
 * What WebSocketClient reads from a request to build its frame: productId, apiId, version, appId,
 * parameters, headers (the transaction id is added as X-TCGB-Transaction-Id) and payload (sent as
 * a JSON string).
 */
public interface WebSocketRequest {
    String getTransactionId();

    String getProductId();

    String getApiId();

    String getVersion();

    String getAppId();

    Map<String, Object> getParameters();

    Map<String, Object> getHeaders();

    Map<String, Object> getPayload();
}
