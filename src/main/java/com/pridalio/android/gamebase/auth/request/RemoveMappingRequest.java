package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate2;

public final class RemoveMappingRequest extends GatewayRequest
{
	public RemoveMappingRequest(String providerName, String userId, String accessToken, String serverApiVersion, String appId)
	{
		super("removeMapping", accessToken, serverApiVersion, appId);
		Validate2.checkNotEmpty(providerName, "providerName");
		Validate2.checkNotEmpty(userId, "userId");
		Validate2.checkNotEmpty(accessToken, "accessToken");
		// The provider is sent under idPCode, the same key used in idPInfo payloads. All three
		// values must be non-empty.
		addParameter("idPCode", providerName);
		addParameter("userId", userId);
		addParameter("accessToken", accessToken);
	}
}
