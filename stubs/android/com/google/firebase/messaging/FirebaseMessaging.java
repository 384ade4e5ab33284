/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which is not served here. It gives
 * this install's token (made once per process; the real call returns it through a task) and can
 * hand an incoming message to the app's message service, the service declared in the manifest
 * for "com.google.firebase.MESSAGING_EVENT", as FCM's own delivery would.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class FirebaseMessaging {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final String token = "fcm-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    /**
     * Delivers the message to the app's message service, on the calling thread.
     */
    public void deliver(Context context, RemoteMessage message) throws ReflectiveOperationException {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("No service for " + MESSAGING_EVENT + " in the manifest");
        }
        FirebaseMessagingService service = (FirebaseMessagingService)
                Class.forName(services.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
        service.handle(context.getApplicationContext(), message);
    }
}
