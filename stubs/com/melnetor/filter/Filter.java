package com.melnetor.filter;

import android.graphics.Bitmap;

/**
 * Stands in for a filter of the GPU filter engine (a renderer, not rebuilt): it changes the
 * bitmap in software, each pixel's red, green and blue by its 3x3 colour matrix.
 */
public class Filter {
    private final String mCategoryPath;
    private final String mEnglishName;
    private final float[] mMatrix;

    Filter(String categoryPath, String englishName, float[] matrix) {
        mCategoryPath = categoryPath;
        mEnglishName = englishName;
        mMatrix = matrix;
    }

    public String getEnglishName() {
        return mEnglishName;
    }

    String getCategoryPath() {
        return mCategoryPath;
    }

    /**
     * A new bitmap: the input with the filter applied.
     */
    public Bitmap apply(Bitmap in) {
        int width = in.getWidth();
        int height = in.getHeight();
        int[] pixels = new int[width * height];
        in.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            pixels[i] = (p & 0xFF000000) | (channel(0, r, g, b) << 16) | (channel(3, r, g, b) << 8) | channel(6, r, g, b);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private int channel(int row, int r, int g, int b) {
        return Math.min(255, Math.round(mMatrix[row] * r + mMatrix[row + 1] * g + mMatrix[row + 2] * b));
    }
}
