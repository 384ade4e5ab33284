/*
 * Posts push messages as notifications on one shared channel and routes taps on them back to the
 * app. notify makes the channel if it is missing and builds the notification from the message and
 * a CynoVioNotificationOptions. It gives the content and each button a broadcast PendingIntent
 * aimed at NotificationActionReceiver, carrying the message as JSON. The receiver hands the tap to
 * onTapped, which calls whichever static listener is set. Default options are kept as JSON through
 * PushPreferences, and getDefaultOptions also decides the channel's badge setting when the channel
 * is made.
 */
package com.cynovio.android.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.CynoVioPushMessage;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push library's notifications: the channel they are posted on, the default options they are
 * shown with, and the listeners that get a tap on a notification (click) or on one of its
 * buttons (action). A message's buttons come from its "buttons" value, a JSON array of
 * {"id", "name", "type"}.
 */
public final class CynoVioNotification {
    private static final String TAG = "CynoVioNotification";
    public static final String CHANNEL_ID = "cynovio_push_default";
    /**
     * Package-visible because NotificationActionReceiver reads the message back from this extra.
     */
    static final String EXTRA_MESSAGE = "com.cynovio.push.message";
    /**
     * The two actions let onTapped tell a content tap from a button tap.
     */
    private static final String ACTION_CLICK = "com.cynovio.push.CLICK";
    private static final String ACTION_BUTTON = "com.cynovio.push.BUTTON";
    private static final String EXTRA_NOTIFICATION_ID = "com.cynovio.push.notificationId";
    private static final String EXTRA_ACTION_ID = "com.cynovio.push.actionId";
    private static final String EXTRA_ACTION_TYPE = "com.cynovio.push.actionType";

    /**
     * Volatile, since a listener may be set on one thread and read on the broadcast thread;
     * onTapped copies each into a local before the null check, so the listener it checked is the
     * one it calls.
     */
    private static volatile OnClickListener clickListener;
    private static volatile OnActionListener actionListener;

    public interface OnClickListener {
        void onClick(CynoVioPushMessage message);
    }

    public interface OnActionListener {
        void onAction(CynoVioPushAction action);
    }

    private CynoVioNotification() {
    }

    public static void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public static void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    /**
     * null below Android 8 or when the channel was not made yet.
     */
    public static NotificationChannel getNotificationChannel(Context context) {
        // Channels exist only from Android 8; notify takes this null as a missing channel and
        // calls createNotificationChannel, which does nothing on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return context.getSystemService(NotificationManager.class).getNotificationChannel(CHANNEL_ID);
    }

    /**
     * The channel shows a badge as the default options say.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        CynoVioNotificationOptions options = getDefaultOptions(context);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
        // No stored options, or unreadable ones, means a badge. Because notify makes the channel
        // only when it is missing, the badge setting comes from the default options as they are
        // when the channel is first made.
        channel.setShowBadge(options == null || options.isBadgeEnabled());
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /**
     * null when none were set.
     */
    public static CynoVioNotificationOptions getDefaultOptions(Context context) {
        String json = PushPreferences.getPreferences(context).getNotificationOptions();
        try {
            // Unreadable JSON, including JSON that lacks any of the five keys, is logged and
            // treated like no options at all.
            return json != null ? CynoVioNotificationOptions.fromJsonString(json) : null;
        } catch (JSONException e) {
            PushLog.w(TAG, "Stored notification options are unreadable", e);
            return null;
        }
    }

    public static void setDefaultOptions(Context context, CynoVioNotificationOptions options) {
        // If toJsonString fails it returns null, and putting null into SharedPreferences removes
        // the stored options.
        PushPreferences.getPreferences(context).setNotificationOptions(options.toJsonString());
    }

    /**
     * Posts the message as a notification with the given options.
     */
    public static void notify(Context context, CynoVioPushMessage message, CynoVioNotificationOptions options) {
        if (getNotificationChannel(context) == null) {
            createNotificationChannel(context);
        }
        // With a message id, a repeat of the same message gets the same notification id and so
        // replaces its notification; without one, the current time in milliseconds cut to an int
        // is used.
        int id = message.getMessageId() != null ? message.getMessageId().hashCode() : (int) System.currentTimeMillis();
        // Icon order: the options' icon, else the app's icon, else the platform info icon when the
        // app's icon is 0 too.
        int icon = options.getSmallIcon() != 0 ? options.getSmallIcon() : context.getApplicationInfo().icon;
        // setPriority matters only below Android 8; from 8 on, the channel's importance governs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setPriority(options.getPriority())
                .setSilent(!options.isSoundEnabled())
                .setAutoCancel(true)
                .setContentIntent(tapIntent(context, ACTION_CLICK, id, 0, message, null));
        // Button i is built with index i + 1, which leaves index 0 for the content tap; optString
        // gives an empty name when "name" is missing.
        String buttons = message.getExtras().get("buttons");
        if (buttons != null) {
            try {
                JSONArray array = new JSONArray(buttons);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject button = array.getJSONObject(i);
                    builder.addAction(0, button.optString("name"), tapIntent(context, ACTION_BUTTON, id, i + 1, message, button));
                }
            } catch (JSONException e) {
                // A JSON error stops the loop, but buttons added before the bad entry stay on the
                // notification.
                PushLog.w(TAG, "Buttons left out: " + buttons, e);
            }
        }
        try {
            // Posting can throw SecurityException, for example when the notification permission is
            // not granted; the message is then dropped with a warning.
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            PushLog.w(TAG, "Not allowed to post notifications", e);
        }
    }

    private static PendingIntent tapIntent(Context context, String action, int notificationId, int index,
                                           CynoVioPushMessage message, JSONObject button) {
        Intent intent = new Intent(action)
                .setClass(context, NotificationActionReceiver.class)
                .putExtra(EXTRA_MESSAGE, message.toJsonString())
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        if (button != null) {
            intent.putExtra(EXTRA_ACTION_ID, button.optString("id")).putExtra(EXTRA_ACTION_TYPE, button.optString("type"));
        }
        // PendingIntents that match in action, component and request code share one instance, and
        // FLAG_UPDATE_CURRENT would overwrite the earlier extras, so each notification and button
        // gets its own code. For notification id 10, the content gets 310 and the first two
        // buttons get 311 and 312.
        return PendingIntent.getBroadcast(context, notificationId * 31 + index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A click opens the app and goes to the click listener; a button closes the notification and
     * goes to the action listener.
     */
    static void onTapped(Context context, Intent intent, CynoVioPushMessage message) {
        if (ACTION_BUTTON.equals(intent.getAction())) {
            // Button taps close the notification here, while content taps rely on setAutoCancel;
            // the id falls back to 0 when the extra is missing.
            NotificationManagerCompat.from(context).cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
            OnActionListener listener = actionListener;
            if (listener != null) {
                listener.onAction(new CynoVioPushAction(intent.getStringExtra(EXTRA_ACTION_ID), intent.getStringExtra(EXTRA_ACTION_TYPE), message));
            }
            return;
        }
        // Null when the app has no launcher activity, and then only the listener hears of the tap;
        // NEW_TASK is needed because the context comes from a receiver, not an activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        OnClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(message);
        }
    }
}
