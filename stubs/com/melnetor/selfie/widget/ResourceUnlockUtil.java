package com.melnetor.selfie.widget;

import android.app.Activity;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;

/**
 * Stands in for the share-unlock: the user shares the app to unlock a resource. No share can
 * be seen here, so it answers "not unlocked" unless a test's own call has set setShared(true).
 */
public class ResourceUnlockUtil {
    private static boolean sShared;

    public static void setShared(boolean shared) {
        sShared = shared;
    }

    public void showShareUnlockDialog(Activity activity, ResourceInfo resourceInfo, OnBoolResultListener listener) {
        listener.onResultAttached(sShared);
    }
}
