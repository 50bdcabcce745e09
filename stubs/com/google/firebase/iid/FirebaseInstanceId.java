/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid, not served at the version this code
 * was written for): it gives this install's push token, made once per process, as Firebase's
 * servers would.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    /**
     * Random per process; Firebase's token survives restarts.
     */
    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
