/*
 * Width and height fixed at construction, with no setters and no unit of their own.
 */
package com.melnetor.gallery.helper;

public class AlbumSize {
    private int mWidth;
    private int mHeight;

    public AlbumSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
