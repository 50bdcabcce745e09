/*
 * Measures to whatever size the parent's specs allow and ignores the video's own dimensions.
 * getDefaultSize with a preferred size of 0 takes the spec size for EXACTLY and AT_MOST, and gives
 * 0 for UNSPECIFIED.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the bounds its layout gives it instead of keeping the video's own aspect
 * ratio; the viewer sizes that layout to the video.
 */
public class FixFullScreenVideoView extends VideoView {
    public FixFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
