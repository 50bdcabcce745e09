/*
 * Clears the social module's local state: the profile edit history singleton and, recursively, the
 * "challenge" folder under the app's cache dir.
 */
package com.cydelor.challenge;

import android.content.Context;

import com.cydelor.challenge.userprofile.UserProfileEditHistory;

import java.io.File;

/**
 * Entry points of the social module for its host app.
 */
public class ChallengeSdk {
    public static final String CACHE_DIR = "challenge";

    /**
     * Drops what the module cached for the signed-out user: the profile edit copy and the files
     * under the cache folder "challenge".
     */
    public static void clearCache(Context context) {
        UserProfileEditHistory.getInstance().clear();
        delete(new File(context.getCacheDir(), CACHE_DIR));
    }

    private static void delete(File file) {
        // Depth first, because a folder cannot be deleted while it still has children; listFiles
        // gives null for a plain or missing file, which is then just deleted. Failures are not
        // reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
