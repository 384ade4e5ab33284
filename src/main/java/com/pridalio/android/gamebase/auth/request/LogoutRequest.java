/*
 * Builds the gateway "logout" call. userId and accessToken must both be non-empty, and the token
 * is sent as an explicit parameter as well as being handed to the base request.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class LogoutRequest extends GatewayRequest
{
	public LogoutRequest(String userId, String accessToken, String serverApiVersion, String appId)
	{
		super("logout", accessToken, serverApiVersion, appId);
		Validate.checkNotEmpty(userId, "userId");
		Validate.checkNotEmpty(accessToken, "accessToken");
		addParameter("userId", userId);
		addParameter("accessToken", accessToken);
	}
}
