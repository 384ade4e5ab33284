package com.pridalio.android.gamebase.base.auth;

import java.util.Map;

/**
 * What an IdP tells of its logged-in user.
 */
public interface AuthProviderProfile {
    Map<String, Object> information();
}
