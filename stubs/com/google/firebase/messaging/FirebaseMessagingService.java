/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which isn't served at the
 * version this code was written for: the service the Firebase client hands each push to with
 * onMessageReceived. Runs call onMessageReceived on the service as the client would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
