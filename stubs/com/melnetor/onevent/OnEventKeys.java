package com.melnetor.onevent;

import android.content.Context;

import com.melnetor.util.LogUtil;

import java.util.Map;

/**
 * Stand-in for the analytics SDK: logs each event with its parameters (tag OnEvent) instead of
 * sending it. The other OnEvent_* helpers log through it.
 */
public class OnEventKeys {
    public static void onEventWithArgs(Context context, String event, Map<String, String> args) {
        LogUtil.d("OnEvent", event + " " + args);
    }

    public static void onEventWithoutArgs(Context context, String event) {
        LogUtil.d("OnEvent", event);
    }
}
