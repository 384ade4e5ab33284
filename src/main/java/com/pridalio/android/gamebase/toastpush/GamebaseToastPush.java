package com.pridalio.android.gamebase.toastpush;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;

/**
 * Gamebase's push over the cloud push library.
 * Interim: the push part is not yet joined; PushHelper answers its calls with NotJoined's error.
 */
public class GamebaseToastPush {
    private final Activity activity;
    private final String pushType;
    private final GamebaseToastPushInitSettings settings;

    public GamebaseToastPush(Activity activity, String pushType, GamebaseToastPushInitSettings settings) {
        this.activity = activity;
        this.pushType = pushType;
        this.settings = settings;
    }

    public GamebaseException initialize() {
        return null;
    }

    public void release() {
    }

    public void setInternalReport(GamebaseInternalReport report) {
    }
}
