/*
 * Runtime permission gate through the support library: it checks first and starts the system
 * request only when the permission is missing.
 */
package com.cydelor.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PackageUtils {
    /**
     * True when permission is granted; otherwise asks the user for it and returns false.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer arrives later in the activity's onRequestPermissionsResult with this
        // requestCode, so the caller handles it there.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
