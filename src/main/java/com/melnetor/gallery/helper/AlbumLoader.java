/*
 * Declares the image loading operations the gallery relies on: drawing a file path or a PhotoInfo
 * into an ImageView at a requested width and height, and getting a video frame either as a
 * returned Bitmap or through a callback.
 */
package com.melnetor.gallery.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnetor.gallery.GalleryUtil;

public interface AlbumLoader{
    void loadImage(ImageView view, String path,int width,int height);
    void loadAlbumFile(ImageView view, GalleryUtil.PhotoInfo info,int width,int height);
    Bitmap loadVideoFrameAtTime(Context context, GalleryUtil.PhotoInfo info);

    /**
     * The callback hands back the requested view and info together with the frame, so the receiver
     * can tell which request the bitmap belongs to.
     */
    interface OnResultListener{
        void onResultLoaded(ImageView view,GalleryUtil.PhotoInfo info,Bitmap bm);
    }
    void loadVideoFrameAtTime(ImageView view, GalleryUtil.PhotoInfo info, OnResultListener listener);
}
