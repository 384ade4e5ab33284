package com.pridalio.android.gamebase.request;

import com.pridalio.android.gamebase.network.NetworkRequest;

/**
 * The base of the SDK's own server requests (auth's GatewayRequest and the others). It takes
 * every value it needs from its constructor; the access token, when there is one, travels in the
 * X-TCGB-Access-Token header.
 */
public class BaseRequest extends NetworkRequest {
    public static final String HEADER_ACCESS_TOKEN = "X-TCGB-Access-Token";

    private final String accessToken;

    /**
     * @param productId      the server product, e.g. "gateway" or "launching"
     * @param apiId          the API's name
     * @param version        the server API version
     * @param appId          the app id
     * @param accessToken    the user's access token, or null before login
     * @param timeoutSeconds seconds to wait for the reply
     */
    public BaseRequest(String productId, String apiId, String version, String appId,
                       String accessToken, int timeoutSeconds) {
        super(productId, apiId, version, appId, timeoutSeconds);
        this.accessToken = accessToken;
        if (accessToken != null && !accessToken.isEmpty()) {
            addHeader(HEADER_ACCESS_TOKEN, accessToken);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }
}
