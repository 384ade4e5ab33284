/*
 * Builds the gateway "renewTransferAccount" call. userId goes as a parameter, both enums are sent
 * by constant name, and an account map carries the login id and password.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.base.Validate;

import java.util.HashMap;
import java.util.Map;

public final class RenewTransferAccountRequest extends GatewayRequest {
    public RenewTransferAccountRequest(String userId, String accessToken, RenewalModeType renewalModeType, RenewalTargetType renewalTargetType, String loginId, String loginPassword, String serverApiVersion, String appId) {
        super("renewTransferAccount", accessToken, serverApiVersion, appId);
        Validate.checkNotEmpty(userId, "userId");
        addParameter("userId", userId);
        // name() is called on both enum arguments, so a null for either one fails with a
        // NullPointerException.
        addPayload("renewalModeType", renewalModeType.name());
        addPayload("renewalTargetType", renewalTargetType.name());
        Map<String, String> account = new HashMap<>();
        // An empty string is turned into null, so "" and null are sent the same way. For example,
        // loginId "" gives id null.
        account.put("id", (loginId == null || loginId.isEmpty()) ? null : loginId);
        account.put("password", (loginPassword == null || loginPassword.isEmpty()) ? null : loginPassword);
        addPayload("account", account);
    }
}
