/*
 * Exposes a fixed build flag and a soft assertion that never interrupts the caller in this build.
 */
package com.cydelor.common.utils;

/**
 * This build is a release build: debug-only paths stay off and a failed assertion is logged.
 */
public class DebugUtils {
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void Assert(boolean condition) {
        if (!condition) {
            // Reached only when DEBUG is true, which this constant never is, so the error log
            // below always runs instead.
            if (DEBUG) {
                throw new AssertionError();
            }
            LogUtils.e("DebugUtils", "assertion failed");
        }
    }
}
