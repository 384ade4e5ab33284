/*
 * Builds the gateway "idPLogin" call. It passes null as the access token to the base request and
 * sends the provider info and device snapshot as payloads.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public final class IdPLoginRequest extends GatewayRequest {
    public IdPLoginRequest(AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, String serverApiVersion, String appId) {
        super("idPLogin", null, serverApiVersion, appId);
        addPayload("idPInfo", GatewayRequest.buildIdPParams(providerConfiguration, providerCredential));
        addPayload("member", GatewayRequest.getDeviceInfo());
    }
}
