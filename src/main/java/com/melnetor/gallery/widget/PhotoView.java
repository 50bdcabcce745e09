/*
 * Draws the thumbnail through ImageView and then an overlay chosen by type and selection. The
 * caller sets the type, the colour and the drawables; only setSelect repaints at once, and the
 * other setters take effect on the next draw.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Grid thumbnail. Type 1 dims a selected cell with the bound colour and draws the check mark in
 * its corner; type 2 (the picks strip) always draws the delete mark.
 */
public class PhotoView extends ImageView {
    private int mType = 1;
    private int mBoundColor;
    private Drawable mCheckedDrawable;
    private Drawable mDelDrawable;
    private boolean mSelect;
    private String mPath;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setBoundColor(int color) {
        mBoundColor = color;
    }

    public void setCheckedDrawable(Drawable drawable) {
        mCheckedDrawable = drawable;
    }

    public void setDelDrawable(Drawable drawable) {
        mDelDrawable = drawable;
    }

    public void setSelect(boolean select) {
        mSelect = select;
        invalidate();
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable mark = null;
        if (mType == 1 && mSelect) {
            // drawColor covers the whole canvas after the image has been drawn, so an opaque
            // colour would hide the thumbnail completely.
            canvas.drawColor(mBoundColor);
            mark = mCheckedDrawable;
        } else if (mType == 2) {
            mark = mDelDrawable;
        }
        // A drawable that was never set leaves the cell without a mark.
        if (mark != null) {
            // The mark is a square one quarter of the width wide, in the top-right corner: a
            // 200-px cell gets a 50×50 mark spanning x 150–200 and y 0–50.
            int size = getWidth() / 4;
            mark.setBounds(getWidth() - size, 0, getWidth(), size);
            mark.draw(canvas);
        }
    }
}
