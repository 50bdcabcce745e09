/*
 * Filters repeated taps by keeping, in shared static state, the time of the last click that was
 * let through.
 */
package com.cydelor.common.utils;

public class BehaviorUtils {
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long mLastClickTime;

    /**
     * True for a click that comes within DOUBLE_CLICK_INTERVAL ms of the last counted one.
     */
    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // For example, with the last counted click at 1000, a click at 1300 gives 300 < 500 and is
        // rejected without moving the mark, and one at 1600 passes.
        if (now - mLastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }
}
