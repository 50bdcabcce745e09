/*
 * A two-thumb range slider drawn directly on the canvas, used to pick a range of whole numbers
 * between mMin and mMax. The thumbs' pixel centres, mLeftTouch and mRightTouch, are the shared
 * state. onTouchEvent moves them on a drag, keeps them ordered and inside the track, reports
 * through the listener and invalidates, and onDraw repaints from them. getLeftProgress and
 * getRightProgress map pixels linearly onto mMin..mMax, and setDefault maps values back to pixels
 * once the width is known.
 */
package com.cydelor.challenge.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.UIUtils;

public class AgeSeekbar extends View {

    /**
     * One Paint shared by both draw helpers; each helper resets it first, so colours from the
     * previous call don't carry over.
     */
    private final Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int mDefaultGrayColor = Color.parseColor("#D8D8D8");
    private int mNormalPinkColor = Color.parseColor("#ff7298");
    private int mPressPinkColor = Color.parseColor("#ff72af");
    /**
     * Thumb radius in dp. It is also the inset of both track ends, so the track runs from radius
     * to width minus radius in pixels.
     */
    private int mBtnRadiusDP = 12;
    /**
     * Thumb centre x positions in pixels. Both start at 0 until setDefault runs or a drag moves
     * them.
     */
    private float mLeftTouch = 0;
    private float mRightTouch = 0;
    /**
     * Which thumb is being dragged. Both flags can be true when the thumbs overlap under the
     * finger.
     */
    private boolean mOnLeftTouch = false;
    private boolean mOnRightTouch = false;
    private OnProgressChangeListener mOnProgressChangeListener;
    private int mMin = 13;
    private int mMax = 55;
    /**
     * X of the last handled event, so each move adds only the delta since the previous one. -1
     * means the down did not land on a thumb.
     */
    private float mActionDownX = -1;

    public AgeSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * This only changes the value range; thumb pixel positions stay as they are. Call setDefault
     * afterwards to place the thumbs for new values.
     */
    public void setMinAndMax(int min, int max) {
        this.mMin = min;
        this.mMax = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        LogUtils.d("xxxxxxxx", "mWidth : " + mWidth);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The two hit tests are independent, so a down inside both thumb areas sets both
                // flags.
                if (isOnLeftTouchArea(event.getX())) {
                    mOnLeftTouch = true;
                    mActionDownX = event.getX();
                }
                if (isOnRightTouchArea(event.getX())) {
                    mOnRightTouch = true;
                    mActionDownX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOnLeftTouch = false;
                mOnRightTouch = false;
                mActionDownX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless the down hit a thumb. Otherwise the parent is told not
                // to intercept, so a scrolling container can't take over the drag.
                if (mActionDownX != -1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    break;
                }
                // both thumbs overlap: pick the one matching the drag direction
                if (mOnLeftTouch && mOnRightTouch) {
                    // When overlapping, a drag of more than 8 px right keeps the right thumb and
                    // more than 8 px left keeps the left one. Inside ±8 px the event is consumed
                    // without updating mActionDownX, so small moves add up. Example: down at 100,
                    // move to 105 gives delta 5 and returns; move to 110 gives delta 10, which
                    // releases the left thumb and moves the right one by 10.
                    if (event.getX() - mActionDownX > 8) {
                        mOnLeftTouch = false;
                    } else if (event.getX() - mActionDownX < -8) {
                        mOnRightTouch = false;
                    } else {
                        return true;
                    }
                }
                if (mOnLeftTouch) {
                    // The left thumb is capped at the right thumb; the branch below caps the right
                    // thumb at the left one, so left never exceeds right.
                    mLeftTouch = mLeftTouch + event.getX() - mActionDownX;
                    if (mLeftTouch > mRightTouch) {
                        mLeftTouch = mRightTouch;
                    }
                } else if (mOnRightTouch) {
                    mRightTouch = mRightTouch + event.getX() - mActionDownX;
                    if (mLeftTouch > mRightTouch) {
                        mRightTouch = mLeftTouch;
                    }
                }

                // Each thumb is kept at least one radius from the view's edges. Example: a 12dp
                // radius at density 2 is 24 px, so on a 400 px view the thumbs stay within
                // 24..376.
                if (mLeftTouch < UIUtils.dp2px(getContext(), mBtnRadiusDP)) {
                    mLeftTouch = UIUtils.dp2px(getContext(), mBtnRadiusDP);
                }

                if (mRightTouch > mWidth - UIUtils.dp2px(getContext(), mBtnRadiusDP)) {
                    mRightTouch = mWidth - UIUtils.dp2px(getContext(), mBtnRadiusDP);
                }
                // The baseline moves to the current x, so the next move adds only its own delta.
                mActionDownX = event.getX();
                onProgressChanged();
                LogUtils.d("xxxxxxxx", "mRightTouch : " + mRightTouch);
                LogUtils.d("xxxxxxxx", "mLeftTouch : " + mLeftTouch);
                break;
        }
        // Redraw runs for down and up as well, so the pressed colour turns on and off.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLine(canvas);
        drawTouchBtn(canvas);
    }

    private void drawLine(Canvas canvas) {
        mPaint.reset();
        mPaint.setColor(mDefaultGrayColor);
        // dp is pixels per 1dp. The track is 2dp tall, centred vertically, with corner radius 1dp.
        float dp = UIUtils.dp2px(getContext(), 1.0F);
        canvas.drawRoundRect(
                new RectF(
                        mBtnRadiusDP * dp,
                        mHeight / 2 - dp,
                        mWidth - mBtnRadiusDP * dp,
                        mHeight / 2 + dp), dp, dp, mPaint);
        // Pink segment between the two thumb centres, drawn over the gray track.
        mPaint.setColor(mNormalPinkColor);
        canvas.drawRoundRect(
                new RectF(
                        mLeftTouch,
                        mHeight / 2 - dp,
                        mRightTouch,
                        mHeight / 2 + dp), dp, dp, mPaint);
    }

    private void drawTouchBtn(Canvas canvas) {
        mPaint.reset();
        // Here dp holds the thumb radius in pixels. A square whose corner radius is half its side
        // draws as a circle.
        float dp = UIUtils.dp2px(getContext(), mBtnRadiusDP);
        if (mOnLeftTouch) {
            mPaint.setColor(mPressPinkColor);
        } else {
            mPaint.setColor(mNormalPinkColor);
        }
        mPaint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(
                mLeftTouch - dp,
                mHeight / 2 - dp,
                mLeftTouch + dp,
                mHeight / 2 + dp
        ), dp, dp, mPaint);

        if (mOnRightTouch) {
            mPaint.setColor(mPressPinkColor);
        } else {
            mPaint.setColor(mNormalPinkColor);
        }
        canvas.drawRoundRect(new RectF(
                mRightTouch - dp,
                mHeight / 2 - dp,
                mRightTouch + dp,
                mHeight / 2 + dp
        ), dp, dp, mPaint);
    }

    private boolean isOnLeftTouchArea(float x) {
        float dp = UIUtils.dp2px(getContext(), mBtnRadiusDP);
        // The hit test is horizontal only: an open interval of one radius on each side of the
        // thumb centre.
        return mLeftTouch + dp > x && mLeftTouch - dp < x;
    }

    private boolean isOnRightTouchArea(float x) {
        float dp = UIUtils.dp2px(getContext(), mBtnRadiusDP);
        return mRightTouch + dp > x && mRightTouch - dp < x;
    }

    private void onProgressChanged() {
        if (mOnProgressChangeListener != null) {
            mOnProgressChangeListener.onProgressChange(getLeftProgress(), getRightProgress());
        }
    }

    public int getLeftProgress() {
        float dp = UIUtils.dp2px(getContext(), 1.0F);
        // Linear map from the usable track onto mMin..mMax, truncated toward zero. Example: width
        // 400, density 2, radius 24 px, usable 352 px, mLeftTouch 200: 42 * 176 / 352 = 21, plus
        // 13 gives 34.
        return (int) ((mMax - mMin)  * (mLeftTouch - mBtnRadiusDP * dp) / (mWidth - (mBtnRadiusDP * 2) * dp)) + mMin;
    }

    public int getRightProgress() {
        float dp = UIUtils.dp2px(getContext(), 1.0F);
        LogUtils.d("xxxxxxxx", "dp : " + dp);
        return (int) ((mMax - mMin) * (mRightTouch - mBtnRadiusDP * dp) / (mWidth - (mBtnRadiusDP * 2) * dp)) + mMin;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.mOnProgressChangeListener = listener;
    }

    /**
     * The work is posted instead of run at once, because mWidth is 0 until onMeasure has run.
     */
    public void setDefault(final int leftValue, final int rightValue) {
        post(new Runnable() {
            @Override
            public void run() {
                float dp = UIUtils.dp2px(getContext(), 1.0F);
                // Inverse of getLeftProgress. With the numbers above, value 34 gives 24 + 21 * 352
                // / 42 = 200. The inputs are not clamped or ordered, and no listener call is made.
                mLeftTouch = mBtnRadiusDP * dp + (leftValue - mMin) * (mWidth - (mBtnRadiusDP * 2) * dp) / (mMax - mMin);
                LogUtils.d("xxxxxxxx", "mLeftTouch : " + mLeftTouch);
                mRightTouch = mBtnRadiusDP * dp + ((rightValue - mMin) * (mWidth - (mBtnRadiusDP * 2) * dp) / (mMax - mMin));
                LogUtils.d("xxxxxxxx", "mRightTouch : " + mRightTouch);
                invalidate();
            }
        });
    }

    public int getMin() {
        return mMin;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Called after every accepted drag move, with both current values.
     */
    public interface OnProgressChangeListener {
        void onProgressChange(int left, int right);
    }
}
