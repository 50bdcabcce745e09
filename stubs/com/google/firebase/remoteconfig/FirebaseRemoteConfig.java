/*
 * Stand-in for Firebase Remote Config (not served at the version this code was written for).
 * fetch() reads the values from the properties file named by the system property
 * "firebase.remoteconfig.file" and fails when it is unset or unreadable; activateFetched() makes
 * the fetched values the ones getString answers with.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final String CONFIG_FILE_PROPERTY = "firebase.remoteconfig.file";
    private static FirebaseRemoteConfig sInstance;
    private Properties mFetched;
    private Properties mActive = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * The settings change nothing here: every fetch reads the file.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * The cache age is ignored and the task comes back already done; Firebase's fetch runs in the
     * background and reuses values younger than cacheExpirationSeconds.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null) {
            return Tasks.forException(new IOException("no remote config source set"));
        }
        Properties values = new Properties();
        try {
            Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            try {
                values.load(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            mFetched = values;
        }
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (mFetched == null) {
            return false;
        }
        mActive = mFetched;
        mFetched = null;
        return true;
    }

    /**
     * Like Remote Config, an unknown key answers an empty string.
     */
    public synchronized String getString(String key) {
        return mActive.getProperty(key, "");
    }
}
