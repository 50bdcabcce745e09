package com.melnetor.util;

import com.cydelor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Log helpers of the selfie side; they write through LogUtils.
 */
public class LogUtil {
    private static final Map<String, Long> sStartTimes = new HashMap<String, Long>();

    public static void logV(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    /**
     * Marks the start of a timed step; stopLogTime logs how long it took.
     */
    public static synchronized void startLogTime(String tag) {
        sStartTimes.put(tag, System.currentTimeMillis());
    }

    public static synchronized void stopLogTime(String tag) {
        Long start = sStartTimes.remove(tag);
        if (start != null) {
            d(tag, "took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
