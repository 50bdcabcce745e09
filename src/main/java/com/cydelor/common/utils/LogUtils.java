/*
 * Wraps android.util.Log so that any message, even a null one, is logged as text, and times named
 * steps through a shared map from tag to start time.
 */
package com.cydelor.common.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LogUtils {
    /**
     * Start times from elapsedRealtime, keyed by tag. An entry lives from startLogTime until the
     * matching stopLogTime removes it.
     */
    private static final Map<String, Long> START_TIMES = new HashMap<String, Long>();

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logNetData(retrofit2.Response<?> response) {
        if (response != null) {
            d("netWork", response.raw().request().url() + " " + response.code());
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Marks the start of the step named tag; stopLogTime logs how long it took.
     */
    public static synchronized void startLogTime(String tag) {
        // Calling this again with the same tag overwrites the earlier start.
        START_TIMES.put(tag, SystemClock.elapsedRealtime());
    }

    public static synchronized void stopLogTime(String tag) {
        // Because the entry is removed, a second stop for the same tag logs nothing, and so does a
        // stop without a start.
        Long start = START_TIMES.remove(tag);
        if (start != null) {
            // elapsedRealtime ignores wall-clock changes, so a start at 5000 and a stop at 5230
            // log 230 ms.
            d("LogTime", tag + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
