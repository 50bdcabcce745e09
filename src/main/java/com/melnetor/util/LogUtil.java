/*
 * Thin wrappers that pass each call unchanged to the matching LogUtils method, so this side logs
 * through one place; the timing pair is called with the same tag to start and to stop.
 */
package com.melnetor.util;

import com.cydelor.common.utils.LogUtils;

/**
 * Log helpers of the selfie side; they write through LogUtils.
 */
public class LogUtil {
    public static void logV(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void startLogTime(String tag) {
        LogUtils.startLogTime(tag);
    }

    public static void stopLogTime(String tag) {
        LogUtils.stopLogTime(tag);
    }
}
