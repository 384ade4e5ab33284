/*
 * Builds the gateway "tokenLogin" call. The tokenInfo map from buildAccessTokenParams and the
 * device snapshot are sent as payloads, and the accessToken argument goes to the base request.
 */
package com.pridalio.android.gamebase.auth.request;

import java.util.Map;

public final class TokenLoginRequest extends GatewayRequest {
    public TokenLoginRequest(String providerName, String accessToken, String idPAccessToken, String subCode, Map<String, Object> extraParams, String serverApiVersion, String appId) {
        super("tokenLogin", accessToken, serverApiVersion, appId);
        addPayload("tokenInfo", GatewayRequest.buildAccessTokenParams(providerName, idPAccessToken, subCode, extraParams));
        addPayload("member", GatewayRequest.getDeviceInfo());
    }
}
