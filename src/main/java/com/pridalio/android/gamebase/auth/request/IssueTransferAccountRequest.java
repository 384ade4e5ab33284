/*
 * Builds the gateway "issueTransferAccount" call. A non-empty userId is sent as a parameter, and
 * the token goes only to the base request.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class IssueTransferAccountRequest extends GatewayRequest
{
	public IssueTransferAccountRequest(String userId, String accessToken, String serverApiVersion, String appId)
	{
		super("issueTransferAccount", accessToken, serverApiVersion, appId);
		Validate.checkNotEmpty(userId, "userId");
		addParameter("userId", userId);
	}
}
