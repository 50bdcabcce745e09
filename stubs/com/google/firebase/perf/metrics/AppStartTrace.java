/*
 * Stand-in for Firebase Performance's AppStartTrace (not served at the version this code was
 * written for): each mark is written to the log (tag "AppStartTrace") with its time.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class AppStartTrace {
    private static final String TAG = "AppStartTrace";

    public static void setLauncherActivityOnCreateTime(String activity) {
        mark("onCreate", activity);
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        mark("onStart", activity);
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        mark("onResume", activity);
    }

    /**
     * Firebase's AppStartTrace records these times for an uploaded trace rather than logging them.
     */
    private static void mark(String stage, String activity) {
        Log.d(TAG, activity + " " + stage + " at " + SystemClock.elapsedRealtime());
    }
}
