package com.pridalio.android.gamebase.pushsupport;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

import kotlin.Unit;

/**
 * GamebaseCore.PushApi's calls on the push module. push is null until Gamebase is initialized;
 * the calls that need it then end in error 1 (not initialized), and those for the user in error 2
 * while nobody is logged in.
 */
public final class PushHelper {
    private static final String TAG = "PushHelper";
    private static final String DOMAIN = "com.pridalio.android.gamebase.pushsupport.PushHelper";

    private PushHelper() {
    }

    public static void registerPush(GamebaseToastPush push, Activity activity, PushConfiguration configuration, GamebaseCallback callback) {
        registerPush(push, activity, configuration, null, callback);
    }

    /**
     * Options given are kept and applied to the notifications from then on; null leaves the
     * current ones.
     */
    public static void registerPush(GamebaseToastPush push, Activity activity, PushConfiguration configuration,
                                    GamebaseNotificationOptions options, GamebaseCallback callback) {
        if (configuration == null) {
            callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "pushConfiguration is null"));
            return;
        }
        try {
            userPushableOf(push).registerToken(activity, configuration, options, error -> {
                callback.onCallback(error);
                return Unit.INSTANCE;
            });
        } catch (GamebaseException e) {
            callback.onCallback(e);
        }
    }

    public static void queryPush(GamebaseToastPush push, Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
        try {
            userPushableOf(push).queryPush(activity, (configuration, error) -> {
                callback.onCallback(configuration, error);
                return Unit.INSTANCE;
            });
        } catch (GamebaseException e) {
            callback.onCallback(null, e);
        }
    }

    public static void getPushToken(GamebaseToastPush push, Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        try {
            userPushableOf(push).queryTokenInfo(activity, (tokenInfo, error) -> {
                callback.onCallback(tokenInfo, error);
                return Unit.INSTANCE;
            });
        } catch (GamebaseException e) {
            callback.onCallback(null, e);
        }
    }

    /**
     * Whether Android lets the app post notifications; needs no initialize.
     */
    public static void queryPushEnabled(GamebaseToastPush push, Context context, GamebaseDataCallback<Boolean> callback) {
        callback.onCallback(NotificationManagerCompat.from(context).areNotificationsEnabled(), null);
    }

    /**
     * null before Gamebase is initialized.
     */
    public static GamebaseNotificationOptions getNotificationOptions(GamebaseToastPush push, Context context) {
        try {
            return pushableOf(push).getNotificationOptions(context);
        } catch (GamebaseException e) {
            Logger.w(TAG, "getNotificationOptions : " + e.getMessage());
            return null;
        }
    }

    private static GamebaseToastPushable pushableOf(GamebaseToastPush push) throws GamebaseException {
        if (push == null) {
            throw GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "Push is not initialized.");
        }
        return push.getPushable();
    }

    /**
     * The push module for the logged-in user (the PushApi members' @NotLoggedIn): error 2 while
     * nobody is logged in, before anything reaches the push library.
     */
    private static GamebaseToastPushable userPushableOf(GamebaseToastPush push) throws GamebaseException {
        GamebaseToastPushable pushable = pushableOf(push);
        if (Gamebase.getUserID() == null) {
            throw GamebaseError.newErrorWithAppendMessage(DOMAIN, 2, "You did not logged in Gamebase. Please login to Gamebase first.");
        }
        return pushable;
    }
}
