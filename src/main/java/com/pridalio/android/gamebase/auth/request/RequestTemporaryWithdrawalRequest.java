package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class RequestTemporaryWithdrawalRequest extends GatewayRequest {
    public RequestTemporaryWithdrawalRequest(String userId, String accessToken, String gamebaseCommand, String gamebaseRequestId) {
        super("requestTemporaryWithdrawal", accessToken, gamebaseCommand, gamebaseRequestId);
        Validate.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
    }
}
