package com.melnetor.onevent;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's event helper: logs through OnEventKeys.
 */
public class OnEvent_2_17 {
    public static void onEvent(Context context, String event) {
        OnEventKeys.onEventWithoutArgs(context, event);
    }

    public static void onEvent(Context context, String event, Map<String, String> args) {
        OnEventKeys.onEventWithArgs(context, event, args);
    }
}
