/*
 * Stand-in for the ad SDK's debug log: writes to the log (tag "AdSdk").
 */
package com.cydelor.ad.utils;

import android.util.Log;

public class DebugUtil {
    public static void logV(String msg) {
        Log.v("AdSdk", msg);
    }
}
