/*
 * Reads the system display metrics, so it needs no Context; the width is in pixels.
 */
package com.melnetor.util;

import android.content.res.Resources;

public class ScreenSizeUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
