/*
 * Builds the gateway request that asks for a user's temporary withdrawal; userId passes
 * Validate.checkNotEmpty and goes out as the userId parameter.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class RequestTemporaryWithdrawalRequest extends GatewayRequest {
    public RequestTemporaryWithdrawalRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("requestTemporaryWithdrawal", accessToken, serverApiVersion, appId);
        Validate.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
    }
}
