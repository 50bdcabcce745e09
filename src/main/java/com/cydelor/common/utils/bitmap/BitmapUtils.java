/*
 * Decodes a local image through BitmapUtil, then scales it down to fit a box while keeping its
 * aspect ratio.
 */
package com.cydelor.common.utils.bitmap;

import android.graphics.Bitmap;

import com.melnetor.util.BitmapUtil;

public class BitmapUtils {
    /**
     * The image file at path scaled down, keeping its shape, to fit maxWidth x maxHeight; null
     * when the file is not an image.
     */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapUtil.getBitmap(path, maxWidth, maxHeight);
        // A bitmap already inside the box is returned as it is and never enlarged.
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit. For example, 2000x1000 into 500x500 gives
        // min(0.25, 0.5) = 0.25, so 500x250. Math.max(1, ...) keeps a very thin side from rounding
        // to 0, which createScaledBitmap rejects.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
