package com.melnetor.onevent;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's event helper: logs through OnEventKeys.
 */
public class OnEvent_2_20_B {
    public static void onEventWithoutArgs(Context context, String event) {
        OnEventKeys.onEventWithoutArgs(context, event);
    }
}
