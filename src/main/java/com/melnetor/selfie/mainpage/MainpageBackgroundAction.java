/*
 * Chooses between an implicit view intent and an explicit one, then starts it from the caller's
 * activity.
 */
package com.melnetor.selfie.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * What a tap on the main page's banner does: opens its link, or else the named activity. The
 * opened page learns where the tap came from in the "from" extra.
 */
public class MainpageBackgroundAction {
    public static void setAction(Activity activity, String link, String className, String from) {
        // A null link counts as empty; setClassName uses the activity's own package, so className
        // must be a full class name in this app.
        Intent intent = TextUtils.isEmpty(link) ? new Intent().setClassName(activity, className)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        activity.startActivity(intent.putExtra("from", from));
    }
}
