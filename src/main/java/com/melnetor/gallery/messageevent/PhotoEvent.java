/*
 * Carries a tapped item together with the grid's style at tap time, so the receiver can switch on
 * that style to pick, browse or remove the item.
 */
package com.melnetor.gallery.messageevent;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;

/** A tap on a grid item, in the style the grid was in. */
public class PhotoEvent {
    private Style mStyle;
    private GalleryUtil.PhotoInfo mPhotoInfo;

    public PhotoEvent(Style style, GalleryUtil.PhotoInfo info) {
        mStyle = style;
        mPhotoInfo = info;
    }

    public Style getStyle() {
        return mStyle;
    }

    public GalleryUtil.PhotoInfo getPhotoInfo() {
        return mPhotoInfo;
    }
}
