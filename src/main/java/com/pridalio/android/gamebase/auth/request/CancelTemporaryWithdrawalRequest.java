/*
 * Builds the gateway request that cancels a user's temporary withdrawal; userId passes
 * Validate.checkNotEmpty and goes out as the userId parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class CancelTemporaryWithdrawalRequest extends GatewayRequest {
    public CancelTemporaryWithdrawalRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("cancelTemporaryWithdrawal", accessToken, serverApiVersion, appId);
        Validate.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
    }
}
