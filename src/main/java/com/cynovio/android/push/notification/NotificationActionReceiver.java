/*
 * Turns each tap broadcast from CynoVioNotification's PendingIntents back into the message it
 * carried and passes both to CynoVioNotification.onTapped.
 */
package com.cynovio.android.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynovio.android.push.CynoVioPushMessage;
import com.cynovio.android.push.PushLog;

import org.json.JSONException;

/**
 * Receives the taps on the library's notifications (their content and their buttons) and hands
 * them to CynoVioNotification.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing or unreadable message extra ends in a warning before onTapped runs; the
            // catch also takes these two exception kinds when onTapped or a listener throws them.
            CynoVioPushMessage message = CynoVioPushMessage.fromJsonString(intent.getStringExtra(CynoVioNotification.EXTRA_MESSAGE));
            CynoVioNotification.onTapped(context, intent, message);
        } catch (JSONException | NullPointerException e) {
            PushLog.w("NotificationActionReceiver", "Unreadable notification intent: " + intent, e);
        }
    }
}
