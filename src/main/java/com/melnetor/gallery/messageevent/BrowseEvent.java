/*
 * Wraps one PhotoInfo, which may be a VideoInfo, and hands back the same object it was given.
 */
package com.melnetor.gallery.messageevent;

import com.melnetor.gallery.GalleryUtil;

/** Asks the host to open the viewer at this item. */
public class BrowseEvent {
    private GalleryUtil.PhotoInfo mPhotoInfo;

    public BrowseEvent(GalleryUtil.PhotoInfo info) {
        mPhotoInfo = info;
    }

    public GalleryUtil.PhotoInfo getPhotoInfo() {
        return mPhotoInfo;
    }
}
