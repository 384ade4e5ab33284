/*
 * Keeps a guest login's user id and reports it through information() as a map with the single key
 * "id"; each call builds a new map.
 */
package com.pridalio.android.gamebase.authsupport;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * The guest's profile: only its id.
 */
public class GuestAuthProfile implements AuthProviderProfile {
    private final String userId;

    public GuestAuthProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public Map<String, Object> information() {
        Map<String, Object> information = new HashMap<>();
        information.put("id", userId);
        return information;
    }
}
