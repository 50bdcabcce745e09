/*
 * Stand-in for Firebase Remote Config's settings (not served at the version this code was written
 * for). The stand-in's fetch has no cache and no developer mode, so the settings hold nothing.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        /**
         * Ignored here; in Firebase this flag lifts fetch throttling.
         */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
