/*
 * Builds the gateway "transferAccountWithIdPLogin" call with no access token. It sends the
 * provider info, the device snapshot and an account map holding the transfer id and password.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import java.util.HashMap;

public final class TransferAccountWithIdPLoginRequest extends GatewayRequest {
    public TransferAccountWithIdPLoginRequest(final String accountId, final String accountPassword, AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential, String serverApiVersion, String appId) {
        super("transferAccountWithIdPLogin", null, serverApiVersion, appId);
        addPayload("idPInfo", GatewayRequest.buildIdPParams(providerConfiguration, providerCredential));
        addPayload("member", GatewayRequest.getDeviceInfo());
        // The double-brace initializer creates an anonymous HashMap subclass. id and password are
        // stored exactly as given, with no step that turns an empty string into null.
        addPayload("account", new HashMap<String, String>() {
            {
                put("id", accountId);
                put("password", accountPassword);
            }
        });
    }
}
