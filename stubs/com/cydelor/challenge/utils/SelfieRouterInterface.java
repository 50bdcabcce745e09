/*
 * Stand-in for the host app's analytics, which the social module reaches through this interface:
 * each event and user property is written to the log (tag "Analytics") with its parameters. The
 * host's sign-in page is started through the app's Router.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.util.Log;

import com.melnetor.selfie.route.Router;

import java.util.Collections;
import java.util.Map;

public class SelfieRouterInterface {
    public static final String TAG = "Analytics";

    public static void onEvent(String key) {
        onEvent(key, Collections.<String, String>emptyMap());
    }

    public static void onEvent(String key, String paramKey, String paramValue) {
        onEvent(key, Collections.singletonMap(paramKey, paramValue));
    }

    public static void onEvent(String key, Map<String, String> params) {
        Log.i(TAG, key + " " + params);
    }

    public static void setUserProperty(String name, String value) {
        Log.i(TAG, "property " + name + "=" + value);
    }

    /**
     * Starts the sign-in page for a result.
     */
    public static void jumpToLoginActivity(Activity activity, int requestCode) {
        Router.getInstance().build("login").exec(activity, requestCode);
    }
}
