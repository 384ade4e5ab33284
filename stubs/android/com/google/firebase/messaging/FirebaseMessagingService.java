/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which is not served here:
 * the service that FCM hands each incoming message to (see FirebaseMessaging.deliver).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void handle(Context context, RemoteMessage message) {
        attachBaseContext(context);
        onMessageReceived(message);
    }
}
