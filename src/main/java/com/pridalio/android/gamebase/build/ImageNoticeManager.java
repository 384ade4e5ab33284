package com.pridalio.android.gamebase.build;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.NetworkManager;
import com.pridalio.android.gamebase.NotJoined;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;

/**
 * The game's image notices, from the game server, in the web view.
 * Interim: the image notice part is not yet joined, so showing ends in NotJoined's error.
 */
public class ImageNoticeManager {
    private final NetworkManager networkManager;

    public ImageNoticeManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public void showImageNotices(Activity activity, ImageNoticeConfiguration configuration,
                                 GamebaseCallback closeCallback, GamebaseDataCallback<String> eventCallback) {
        if (closeCallback != null) {
            closeCallback.onCallback(NotJoined.error("image notice"));
        }
    }

    public void closeImageNotices(Activity activity) {
    }
}
