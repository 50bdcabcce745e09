/*
 * Saves bitmaps as JPEG files in the module's cache folder and hands back their paths. Files are
 * never deleted here.
 */
package com.cydelor.challenge.utils;

import android.graphics.Bitmap;

import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapStorageUtil {
    /**
     * Writes bitmap as a JPEG file into the module's cache folder and returns its path; null when
     * there is no bitmap or the file can't be written.
     */
    public static String cacheBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The folder lies under the app's cache dir, which the system may clear.
        File dir = new File(UserManager.getInstance().getContext().getCacheDir(), ChallengeSdk.CACHE_DIR + "/image");
        // The result of mkdirs is not checked; a missing folder shows up as an IOException when
        // the file is opened.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            LogUtils.e("BitmapStorageUtil", e.toString());
            return null;
        }
    }
}
