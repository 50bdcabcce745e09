/*
 * Stand-in for Firebase's FirebaseApp (not served at the version this code was written for):
 * initialising only records that it was done.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;

    /**
     * Context ignored; Firebase reads default options from it and may return null.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp();
        }
        return sInstance;
    }
}
