package com.pridalio.android.gamebase.error;

import com.pridalio.android.gamebase.authsupport.AuthErrorManager;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.network.NetworkResponse;

import org.json.JSONObject;

/**
 * Turns a failed reply into an exception. When the reply carries a forcing mapping ticket (a
 * mapping refused because the IdP account belongs to another user), the exception keeps it as the
 * extra "forcingMappingTicket" (its JSON text).
 */
public final class ExceptionFactory {
    private ExceptionFactory() {
    }

    public static GamebaseException createException(String className, String methodName, NetworkResponse response) {
        GamebaseException exception = AuthErrorManager.createException(className, methodName, response);
        JSONObject ticket = response.getJsonObject().optJSONObject("forcingMappingTicket");
        if (ticket != null) {
            exception.putExtra("forcingMappingTicket", ticket.toString());
        }
        return exception;
    }
}
