/*
 * enable installs a ScaleGestureDetector; after that every touch goes to it and the view keeps the
 * touch. mScale tracks the zoom of the image matrix relative to the fitted placement. Until enable
 * is called the view behaves as a plain ImageView.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The viewer's photo page. Once enabled, a pinch zooms the photo between its fitted size and four
 * times that, around the pinch's focus.
 */
public class PhotoPreView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;

    public PhotoPreView(Context context) {
        super(context);
    }

    /**
     * Must be called before pinching does anything; onTouchEvent checks for the detector.
     */
    public void enable() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // At mScale 2, a factor of 1.5 gives 3, and the matrix is scaled by 3/2; at 4, a
                // factor of 1.2 clamps to 4, giving ratio 1 and no change.
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                // The fitted matrix is copied before switching to MATRIX and set back afterwards,
                // so zooming starts from the photo as it is currently fitted.
                if (getScaleType() != ScaleType.MATRIX) {
                    Matrix fitted = new Matrix(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(fitted);
                }
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                mScale = scale;
                // Returning true marks the factor as used, so the next factor is measured from
                // this event.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
            // While zoomed the pager must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
            // Returning true without calling super keeps the whole gesture in this view, including
            // the single-finger moves between pinches.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
