package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate2;

public final class RequestTemporaryWithdrawalRequest extends GatewayRequest {
    public RequestTemporaryWithdrawalRequest(String userId, String accessToken, String gamebaseCommand, String gamebaseRequestId) {
        super("requestTemporaryWithdrawal", accessToken, gamebaseCommand, gamebaseRequestId);
        Validate2.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
    }
}
