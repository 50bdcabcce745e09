/*
 * Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid, not served at the version this
 * code was written for): the service the Firebase client calls with onTokenRefresh when the push
 * token is new. Runs call onTokenRefresh on the service as the client would.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
