/*
 * Initialises Firebase through a lazily built singleton, then fetches Remote Config. Only when the
 * fetch succeeds does it activate the values and copy two remote switches into ConfigManager as 1
 * or 0. The fetch is asynchronous, so init returns before the values arrive. Until the completion
 * callback runs, readers of ConfigManager see whatever was stored before.
 */
package com.cydelor.challenge.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cydelor.challenge.manager.ConfigManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Starts Firebase for the social module and stores its Remote Config switches (profile
 * completion, birthday step) in ConfigManager.
 */
public class ChallengeFireBaseUtil {
    public static final String REMOTE_KEY_PROFILE_TEST = "social_profile_test";
    public static final String REMOTE_KEY_BIRTHDAY = "social_birthday_enable";
    private static ChallengeFireBaseUtil mInstance;

    /**
     * Synchronized so that two threads calling at once still share a single instance.
     */
    public static synchronized ChallengeFireBaseUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ChallengeFireBaseUtil();
        }
        return mInstance;
    }

    public void init(Context context) {
        // The callback captures the application context rather than the passed context, so a
        // short-lived context is not held while the fetch is pending.
        final Context appContext = context.getApplicationContext();
        FirebaseApp.initializeApp(appContext);
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // 3600 is the cache expiration in seconds: a fetch within an hour of the last successful
        // one is answered from the cached values.
        config.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    config.activateFetched();
                    saveSwitch(appContext, config, REMOTE_KEY_PROFILE_TEST, ConfigManager.KEY_PROFILE_TEST);
                    saveSwitch(appContext, config, REMOTE_KEY_BIRTHDAY, ConfigManager.KEY_BIRTHDAY);
                }
            }
        });
    }

    /**
     * A key that Remote Config does not hold leaves the saved switch as it is.
     */
    private static void saveSwitch(Context context, FirebaseRemoteConfig config, String remoteKey, String key) {
        String value = config.getString(remoteKey);
        if (value.length() > 0) {
            // "true" in any letter case, or "1", stores 1; any other non-empty text, such as
            // "false" or "yes", stores 0.
            ConfigManager.setValue(context, key, "true".equalsIgnoreCase(value) || "1".equals(value) ? 1 : 0);
        }
    }
}
