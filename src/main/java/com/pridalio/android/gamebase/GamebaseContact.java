package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.contact.ContactConfiguration;

/**
 * The customer centre: its URL for the user, and its page in the web view.
 * Interim: the contact part is not yet joined, so each call ends in NotJoined's error.
 */
public final class GamebaseContact {
    private static final String PART = "contact";
    private final NetworkManager networkManager;

    GamebaseContact(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    void openContact(Activity activity, ContactConfiguration configuration, GamebaseCallback callback) {
        callback.onCallback(NotJoined.error(PART));
    }

    void requestContactURL(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }
}
