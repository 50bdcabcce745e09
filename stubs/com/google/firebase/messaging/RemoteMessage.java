/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which isn't served at the version this
 * code was written for: only the data payload of a push, which MessageUtil and NotifyManager read.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
