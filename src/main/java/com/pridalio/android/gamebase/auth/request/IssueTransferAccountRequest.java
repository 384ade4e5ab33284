package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class IssueTransferAccountRequest extends GatewayRequest
{
	public IssueTransferAccountRequest(String userId, String accessToken, String gamebaseCommand, String commandUUID)
	{
		// commandUUID fills the same slot that gamebaseRequestId fills in the other requests.
		super("issueTransferAccount", accessToken, gamebaseCommand, commandUUID);
		Validate.checkNotEmpty(userId, "userId");
		addParameter("userId", userId);
	}
}
