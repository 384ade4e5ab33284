/*
 * Wraps a user id in an object with a final field; fromUserId is the only way to create one.
 */
package com.cynovio.android.iap.google;

/**
 * The user that Google tasks act for.
 */
public final class GoogleUser {
    private final String userId;

    private GoogleUser(String userId) {
        this.userId = userId;
    }

    public static GoogleUser fromUserId(String userId) {
        return new GoogleUser(userId);
    }

    public String getUserId() {
        return userId;
    }
}
