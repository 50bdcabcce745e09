/*
 * Starts a social-module activity for a result, passing its BaseActivityInfo as a serializable
 * extra under KEY_BUNDLE_INFO, the key BaseActivity.onCreate reads back into bundleInfo.
 */
package com.cydelor.challenge.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the activities of the social module with their BaseActivityInfo.
 */
public class ActivityManager {
    public static final String KEY_BUNDLE_INFO = "bundle_info";

    public static void startActivityForResult(Activity activity, Class<? extends Activity> clazz,
                                              BaseActivityInfo info, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(KEY_BUNDLE_INFO, info);
        activity.startActivityForResult(intent, requestCode);
    }
}
