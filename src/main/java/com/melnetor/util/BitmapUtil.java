/*
 * Loads a downscaled bitmap in two passes: the first reads only the image size, the second decodes
 * at the chosen sample size.
 */
package com.melnetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    /**
     * Decodes the file at the largest power-of-two reduction that still covers width x height;
     * null when the file is not an image.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Example: a 2000x1500 file with 960x720 wanted gives sample 2, since 1000x750 still
        // covers the size and 500x375 would not, so about 1000x750 is decoded.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
