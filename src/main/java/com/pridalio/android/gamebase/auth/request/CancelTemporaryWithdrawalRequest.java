package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class CancelTemporaryWithdrawalRequest extends GatewayRequest {
    public CancelTemporaryWithdrawalRequest(String userId, String accessToken, String gamebaseCommand, String gamebaseRequestId) {
        super("cancelTemporaryWithdrawal", accessToken, gamebaseCommand, gamebaseRequestId);
        Validate.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
    }
}
