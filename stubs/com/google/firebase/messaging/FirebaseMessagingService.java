/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService (not served). There is no push
 * server: a push is this service's onMessageReceived called with a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
