/*
 * Thin wrappers over android.util.Log; the Throwable form logs an empty message with the stack
 * trace.
 */
package com.cydelor.bzmedia.utils;

import android.util.Log;

public class BZLogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, "", e);
    }
}
