/*
 * Checks and requests a fixed set of runtime permissions as a group. Both public methods go
 * through getMissingPermissions, which rechecks every permission on each call. A request therefore
 * asks only for the permissions still denied, and nothing is requested when all are granted. The
 * answer arrives in the Activity's onRequestPermissionsResult under requestCode.
 */
package com.cydelor.challenge.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the social module works with: camera, microphone (voice messages), storage
 * (photos) and location (distance of matches).
 */
public class PermissionUtil {
    private static final String[] TOTAL_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * True while any of them is not granted, so that asking for them makes sense.
     */
    public static boolean isOpenTotalPermission(Context context) {
        return !getMissingPermissions(context).isEmpty();
    }

    public static void requestTotalPermission(Activity activity, int requestCode) {
        List<String> missing = getMissingPermissions(activity);
        if (!missing.isEmpty()) {
            // toArray with an array of the right size yields exactly the missing names, e.g. only
            // RECORD_AUDIO when the other three are granted.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    private static List<String> getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<String>();
        for (String permission : TOTAL_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
