package com.pridalio.android.gamebase.terms;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.NetworkManager;
import com.pridalio.android.gamebase.NotJoined;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsContent;

import java.util.List;

/**
 * The game's terms at the game server and the user's agreement to them.
 * Interim: the terms part is not yet joined, so each call ends in NotJoined's error.
 */
public class GamebaseTerms {
    private final NetworkManager networkManager;
    private final int termsSequence;
    private final String termsVersion;
    private final String termsUpdatePayload;

    public GamebaseTerms(NetworkManager networkManager, int termsSequence, String termsVersion, String termsUpdatePayload) {
        this.networkManager = networkManager;
        this.termsSequence = termsSequence;
        this.termsVersion = termsVersion;
        this.termsUpdatePayload = termsUpdatePayload;
    }

    public void queryTerms(GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        callback.onCallback(null, NotJoined.error("terms"));
    }

    public void updateTerms(int termsSeq, String termsVersion, List<GamebaseUpdateTermsContent> contents, GamebaseCallback callback) {
        callback.onCallback(NotJoined.error("terms"));
    }

    public void showTerms(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
        callback.onCallback(null, NotJoined.error("terms"));
    }

    public boolean isAgreed() {
        return false;
    }

    public void setInternalReport(GamebaseInternalReport report) {
    }

    public void release() {
    }
}
