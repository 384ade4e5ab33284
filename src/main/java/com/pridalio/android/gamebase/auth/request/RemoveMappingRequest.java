/*
 * Builds the gateway "removeMapping" call. The provider name, userId and token must all be
 * non-empty, and the provider name is sent as the idPCode parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class RemoveMappingRequest extends GatewayRequest
{
	public RemoveMappingRequest(String providerName, String userId, String accessToken, String serverApiVersion, String appId)
	{
		super("removeMapping", accessToken, serverApiVersion, appId);
		Validate.checkNotEmpty(providerName, "providerName");
		Validate.checkNotEmpty(userId, "userId");
		Validate.checkNotEmpty(accessToken, "accessToken");
		addParameter("idPCode", providerName);
		addParameter("userId", userId);
		addParameter("accessToken", accessToken);
	}
}
