package com.pridalio.android.gamebase.toastpush;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable;

/**
 * Gamebase's push over the cloud push library: the push type's GamebaseToastPushable
 * (push.toastpush.PushAdapter, loaded by name when first needed) and the settings it is
 * initialized with.
 */
public class GamebaseToastPush {
    private static final String TAG = "GamebaseToastPush";
    private static final String DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush";
    private static final String PUSHABLE_CLASS_NAME = "com.pridalio.android.gamebase.push.toastpush.PushAdapter";

    private final Activity activity;
    private final String pushType;
    private final GamebaseToastPushInitSettings settings;
    private GamebaseToastPushable pushable;
    private GamebaseInternalReport report;

    public GamebaseToastPush(Activity activity, String pushType, GamebaseToastPushInitSettings settings) {
        this.activity = activity;
        this.pushType = pushType;
        this.settings = settings;
    }

    /**
     * Initializes the push type's adapter with the settings and makes the notification channel;
     * null on success.
     */
    public GamebaseException initialize() {
        Logger.d(TAG, "initialize(" + pushType + ")");
        GamebaseToastPushable toastPushable;
        try {
            toastPushable = getPushable();
        } catch (GamebaseException e) {
            return e;
        }
        GamebaseException error = toastPushable.initialize(activity, settings);
        if (error != null) {
            return error;
        }
        toastPushable.createNotificationChannel(activity.getApplicationContext());
        return null;
    }

    /**
     * The adapter for the push type; calls on it before initialize end in its "configuration is
     * null" error.
     */
    public synchronized GamebaseToastPushable getPushable() throws GamebaseException {
        if (pushable == null) {
            try {
                pushable = (GamebaseToastPushable) Class.forName(PUSHABLE_CLASS_NAME)
                        .getDeclaredConstructor(String.class).newInstance(pushType);
            } catch (Exception e) {
                Logger.w(TAG, "Not supported ToastPush : " + e);
                throw GamebaseError.newErrorWithAppendMessage(DOMAIN, 5999, "Not supported ToastPush", e);
            }
        }
        return pushable;
    }

    /**
     * Drops the adapter; a new initialize loads it afresh.
     */
    public synchronized void release() {
        pushable = null;
        report = null;
    }

    public void setInternalReport(GamebaseInternalReport report) {
        this.report = report;
    }
}
