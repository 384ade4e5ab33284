package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate2;

public final class CancelTemporaryWithdrawalRequest extends GatewayRequest {
    public CancelTemporaryWithdrawalRequest(String userId, String accessToken, String gamebaseCommand, String gamebaseRequestId) {
        super("cancelTemporaryWithdrawal", accessToken, gamebaseCommand, gamebaseRequestId);
        Validate2.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
    }
}
