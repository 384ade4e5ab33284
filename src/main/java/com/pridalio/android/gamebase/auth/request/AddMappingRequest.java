/*
 * Builds the gateway "addMapping" call, which links another identity provider's credentials to an
 * existing user. userId and forcing go as parameters, and the provider info and device snapshot go
 * as payloads. The two constructors fill the request the same way, except that the second also
 * sends forcingMappingKey.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

public final class AddMappingRequest extends GatewayRequest {
    /**
     * Maps another identity provider onto an existing user. An empty userId is rejected by
     * Validate after the base request is set up.
     */
    public AddMappingRequest(String userId, String accessToken, boolean forcing, AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, String serverApiVersion, String appId) {
        super("addMapping", accessToken, serverApiVersion, appId);
        Validate.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
        addParameter("forcing", Boolean.valueOf(forcing));
        // buildIdPParams also rejects an empty provider name or client id through Validate, before
        // the member payload is added.
        addPayload("idPInfo", GatewayRequest.buildIdPParams(providerConfiguration, providerCredential));
        addPayload("member", GatewayRequest.getDeviceInfo());
    }


    /**
     * Same as the constructor above, plus a forcingMappingKey parameter. That key is not
     * validated, so null or empty reaches addParameter as given.
     */
    public AddMappingRequest(String userId, String accessToken, boolean forcing, String forcingMappingKey, AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, String serverApiVersion, String appId) {
        super("addMapping", accessToken, serverApiVersion, appId);
        Validate.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
        addParameter("forcing", Boolean.valueOf(forcing));
        addParameter("forcingMappingKey", forcingMappingKey);
        addPayload("idPInfo", GatewayRequest.buildIdPParams(providerConfiguration, providerCredential));
        addPayload("member", GatewayRequest.getDeviceInfo());
    }
}
