package com.cynovio.android.push.fcm;

import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.CynoVioPushMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FCM's message service for the push library (declared in the manifest): each message FCM hands
 * it goes to CynoVioPush.
 */
public class CynoVioFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CynoVioPush.onMessageReceived(getApplicationContext(),
                new CynoVioPushMessage(remoteMessage.getMessageId(), remoteMessage.getData()));
    }
}
