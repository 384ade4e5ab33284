package com.pridalio.android.gamebase.pushsupport;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.NotJoined;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

/**
 * GamebaseCore.PushApi's calls on the push module.
 * Interim: the push part is not yet joined, so each call ends in NotJoined's error (or null).
 */
public final class PushHelper {
    private static final String PART = "push";

    private PushHelper() {
    }

    public static void registerPush(GamebaseToastPush push, Activity activity, PushConfiguration configuration, GamebaseCallback callback) {
        callback.onCallback(NotJoined.error(PART));
    }

    public static void registerPush(GamebaseToastPush push, Activity activity, PushConfiguration configuration,
                                    GamebaseNotificationOptions options, GamebaseCallback callback) {
        callback.onCallback(NotJoined.error(PART));
    }

    public static void queryPush(GamebaseToastPush push, Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    public static void getPushToken(GamebaseToastPush push, Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    public static void queryPushEnabled(GamebaseToastPush push, Context context, GamebaseDataCallback<Boolean> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    public static GamebaseNotificationOptions getNotificationOptions(GamebaseToastPush push, Context context) {
        return null;
    }
}
