package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

public final class WithdrawRequest extends GatewayRequest {
    public WithdrawRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("withdraw", accessToken, serverApiVersion, appId);
        // Only userId is validated; the access token goes to the base request unchecked.
        Validate.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
    }
}
