package com.melnetor.onevent;

import android.content.Context;

import com.melnetor.util.LogUtil;

/**
 * Stand-in for the analytics SDK's event helper: logs each event with its parameter instead of
 * sending it.
 */
public class OnEvent_2_61 {
    public static void onEventWithArgs(Context context, String event, String key, String value) {
        LogUtil.d("OnEvent", event + " " + key + "=" + value);
    }

    /**
     * The name that events give a resource category.
     */
    public static String getCategoryString(int category) {
        switch (category) {
            case 4:
                return "filter";
            case 9:
                return "collage";
            default:
                return String.valueOf(category);
        }
    }
}
