/*
 * Draws a round capture button and turns touches on it into tap, long-press and lift callbacks on
 * an OnGestureListener, in one of two styles picked by an integer key. Key 1 is a plain style with
 * a single progress ring. Key 0, the default, is a video style that also keeps a list of finished
 * segments drawn end to end around the ring. RecordButtonControl holds both style objects and
 * forwards drawing and gesture calls to the current one, which calls back into private
 * RecordButton methods through a WeakReference. A press is classified by a delayed Handler
 * message: releasing before it fires is a tap, and releasing after it is a long-press lift.
 * Recording state is set from outside through setRecording, updateProgress, onStopSuccessful and
 * the delay methods, and the video style holds a stop or lift back until MIN_RECORD_TIME has
 * passed since recording began.
 */
package com.melnetor.selfie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.selfie.R;
import com.melnetor.util.DensityUtil;
import com.cydelor.common.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All drawing centres on (width/2, width/2) and the arc oval is built from the width alone, so the
 * button is laid out as a square with sides of mMeasuredWidth; the height is never read.
 */
public class RecordButton extends View {

    public static final int VIDEO_STOP = 0x1001;
    public static final int VIDEO_RECORDING = 0x1003;
    public static final int VIDEO_ORIGIN_OR_EMPTY = 0x1002;

    /**
     * Minimum recording length in milliseconds. In the video style, a stop tap or long-press lift
     * that comes sooner after mLongVideoStartRecordTime is ignored or deferred, and
     * isCameraSwitchAvailable reports false until this time has passed.
     */
    private static final long MIN_RECORD_TIME = 2000;

    private int mMeasuredWidth = -1;
    private int mStokeWidth;//线宽
    private Paint mProgressPaint;//进度条Paint
    private float mDownX;
    private float mDownY;
    private OnGestureListener mListener;
    private Context mContext;
    private Paint mOutCirCleBGPaint;
    private Paint mAlphaPaint;
    private Paint mProgressAlphaPaint;
    private Paint mVideoInnerPaint;
    private float mRadius;
    private float mOriZoom = 1f;
    private Paint mCenterPaint = null;
    /**
     * Progress units that map to a full 360-degree ring. setNormalStyle sets 20000 and
     * setVideoStyle sets 15000, so the same progress draws a longer arc in the video style.
     */
    private int MAX_PROGRESS_VALUE = 20000;//最大进度
    /**
     * Milliseconds a finger must stay down before the press counts as long; also the duration of
     * the radius animation in startAnim.
     */
    private int mAnimTime = 500;
    /**
     * Sweep in degrees of the arc for the segment being recorded, computed in updateProgress.
     */
    private float mGirth;
    private boolean mIsRecording = false;
    private int mOutCirCleColor = Color.parseColor("#70FFFFFF");
    private static final int CIRCLE_PROGRESS = 360;
    private float ANIM_RADIU_VALUE = 0;
    /**
     * True while no stop is pending. setRecording clears it, and onStopSuccessful, setDelay(true)
     * and clearVideo set it again. While it is false the video style keeps drawing the live arc
     * and the ring-only background, even if mIsRecording is false.
     */
    private boolean mIsStopSuccessful = true;
    /**
     * Message 0 is posted on press after mAnimTime. If it fires, the press becomes a long press
     * via prepareLongClick; if it is still queued on release, onTouchUp treats the gesture as a
     * tap. The same handler also runs the deferred lift in doLongLiftImpl.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            getRecordControl().prepareLongClick();
        }

    };
    private RecordButtonControl mRecordControl;
    /**
     * Set while a deferred lift is waiting in doLongLiftImpl; onTouchEvent rejects all touches
     * until the delayed runnable clears it.
     */
    public boolean mIsWaitForTime = false;
    private boolean mIsDelaying = false;
    public boolean mIsTouchScreen = false;
    public boolean mIsTouching = false;
    /**
     * Wall-clock start of the current recording in milliseconds, set on a video long click, on a
     * starting tap and in delayOver; every MIN_RECORD_TIME check measures from it.
     */
    public long mLongVideoStartRecordTime = 0;

    /**
     * Lengths of finished video segments in progress units, in recording order; drawVideo lays
     * them end to end from the top of the ring.
     */
    List<Float> mProgressList = new ArrayList<Float>();
    /**
     * False means the last saved segment is marked for deletion by delVideo and is drawn with the
     * translucent paint; updateProgress, doVideoMode and clearVideo set it back to true.
     */
    private boolean mIsFirstTime = true;
    private RectF mOval;
    private ValueAnimator mValueAnimator = null;
    private float mCurrProgress = 0;
    private boolean mIsEnable = true;
    private boolean mIsShowCenterIcon = true;
    /**
     * Animated from -1 or 1 to 0 by BaseRecordButtonImpl.switchStyle on each style change.
     */
    private float mScrollDistance = 0f;
    /**
     * Key of the current style in RecordButtonControl: 0 for video, 1 for normal.
     */
    private int mStyle = 0;
    private boolean mIsWhite;

    /**
     * Creates the control on first use and selects mStyle with -1 as the old style, so no previous
     * style is recorded and the slide starts from 1.
     */
    public RecordButtonControl getRecordControl() {
        if (this.mRecordControl == null) {
            this.mRecordControl = new RecordButtonControl(this);
            this.mRecordControl.switchStyle(-1, mStyle);
        }
        return this.mRecordControl;
    }

    /**
     * Picks the white or gray bitmap set for the video style and sets the ring colour. The style
     * is notified only when the flag actually changes, but the colour is reassigned and the view
     * redrawn on every call.
     */
    public void setOutCircleColor(boolean isWhite) {
        if (mIsWhite != isWhite) {
            mIsWhite = isWhite;
            getRecordControl().switchButtonStyle();
        }

        if (isWhite) {
            mOutCirCleColor = Color.parseColor("#70FFFFFF");
        } else {
            mOutCirCleColor = Color.parseColor("#e6e6e6");
        }
        invalidate();
    }

    /**
     * Video style: draws a bitmap background or a ring, a start or stop icon in the middle, and
     * the saved segments plus the live arc. Of each bitmap pair only the variant for the current
     * mIsWhite is kept; the other is recycled when drawn, so a colour switch decodes the new set
     * on the next draw.
     */
    private static class VideoRecordButtonImpl extends NormalRecordButtonImpl {
        private Bitmap mBgBmp;
        private Bitmap mBgWhiteBmp;
        private Bitmap mStartBmp;
        private Bitmap mStartWhiteBmp;
        private Bitmap mPauseBmp;
        private Bitmap mPauseWhiteBmp;

        @Override
        protected void applyStyle() {
            buttonRef.get().setVideoStyle();
        }

        @Override
        public void onDrawPreViewBg(Canvas canvas) {
            if (!buttonRef.get().mIsWhite) {
                if (mBgBmp == null) {
                    mBgBmp = BitmapFactory.decodeResource(buttonRef.get().mContext.getResources(),
                            R.drawable.paizhao_normal);
                }
                // Recycling the unused variant keeps one background bitmap in memory; the nulled
                // field makes the next colour switch decode it again.
                if (mBgWhiteBmp != null && !mBgWhiteBmp.isRecycled()) {
                    mBgWhiteBmp.recycle();
                    mBgWhiteBmp = null;
                }
                buttonRef.get().onViewPreViewBg(canvas, mBgBmp);
            } else {
                if (mBgWhiteBmp == null) {
                    mBgWhiteBmp = BitmapFactory.decodeResource(buttonRef.get().mContext.getResources(),
                            R.drawable.paizhao_white_normal);
                }
                if (mBgBmp != null && !mBgBmp.isRecycled()) {
                    mBgBmp.recycle();
                    mBgBmp = null;
                }
                buttonRef.get().onViewPreViewBg(canvas, mBgWhiteBmp);
            }
        }

        @Override
        public void onDrawBitmap(Canvas canvas) {
            checkBitMap(canvas);
        }

        @Override
        public void onDrawProgress(Canvas canvas) {
            buttonRef.get().drawVideo(canvas);
        }

        private void checkBitMap(Canvas canvas) {
            if (!buttonRef.get().mIsWhite) {
                if (mStartBmp == null) {
                    mStartBmp = BitmapFactory.decodeResource(buttonRef.get().mContext.getResources(),
                            R.drawable.icon_video_start);
                }

                if (mStartWhiteBmp != null && !mStartWhiteBmp.isRecycled()) {
                    mStartWhiteBmp.recycle();
                    mStartWhiteBmp = null;
                }

                if (mPauseBmp == null) {
                    mPauseBmp = BitmapFactory.decodeResource(buttonRef.get().mContext.getResources(),
                            R.drawable.icon_video_stop);
                }

                if (mPauseWhiteBmp != null && !mPauseWhiteBmp.isRecycled()) {
                    mPauseWhiteBmp.recycle();
                    mPauseWhiteBmp = null;
                }
                // Passes the start icon for the idle state and the stop icon for the recording
                // state; onVideoPreview chooses between them.
                buttonRef.get().onVideoPreview(canvas, mStartBmp, mPauseBmp, current);
            } else {
                if (mStartWhiteBmp == null) {
                    mStartWhiteBmp = BitmapFactory.decodeResource(buttonRef.get().mContext.getResources(),
                            R.drawable.icon_video_start_white);
                }

                if (mStartBmp != null && !mStartBmp.isRecycled()) {
                    mStartBmp.recycle();
                    mStartBmp = null;
                }

                if (mPauseWhiteBmp == null) {
                    mPauseWhiteBmp = BitmapFactory.decodeResource(buttonRef.get().mContext.getResources(),
                            R.drawable.icon_video_stop_white);
                }

                if (mPauseBmp != null && !mPauseBmp.isRecycled()) {
                    mPauseBmp.recycle();
                    mPauseBmp = null;
                }
                buttonRef.get().onVideoPreview(canvas, mStartWhiteBmp, mPauseWhiteBmp, current);
            }
        }

        /**
         * Stamps the recording start before notifying, so the MIN_RECORD_TIME checks in
         * onButtonClick and doLongLiftImpl count from the moment the long press began.
         */
        @Override
        public void doLongClick() {
            if (buttonRef.get().mListener != null) {
                buttonRef.get().mLongVideoStartRecordTime = System.currentTimeMillis();
                buttonRef.get().mListener.onLongClick();
            }
        }

        /**
         * A lift while recording goes through doLongLiftImpl, which may hold onLift back until
         * MIN_RECORD_TIME is reached. Otherwise it falls back to the normal lift, which also
         * resets the arc when not recording.
         */
        @Override
        public void doLongLift() {
            if (buttonRef.get().mListener != null && buttonRef.get().mIsRecording) {
                buttonRef.get().doLongLiftImpl();
            } else {
                super.doLongLift();
            }
        }

        @Override
        public void onButtonClick() {
            buttonRef.get().onButtonClick();
        }

        /**
         * Unlike the normal style, no radius animation runs here; RecordButton.doLongClick passes
         * the call on only while recording or when no stop is pending.
         */
        @Override
        public void prepareLongClick() {
            if (buttonRef.get().mListener != null) {
                buttonRef.get().doLongClick();
            }
        }

        @Override
        protected void onButtonStyleChanged() {

        }

        @Override
        public void onTouchUp() {
        }

        /**
         * Reached only from RecordButton.stopRecord, after it has checked that recording is on and
         * a stop is still pending.
         */
        public void stopRecord() {
            buttonRef.get().stopRecordImpl();
        }
    }

    /**
     * Normal style: a filled white disc inside a ring, with one arc for the current progress and
     * no saved segments. It is also the base of the video style, which inherits its doLongLift
     * fallback.
     */
    private static class NormalRecordButtonImpl extends BaseRecordButtonImpl {
        @Override
        protected void applyStyle() {
            buttonRef.get().setNormalStyle();
        }

        @Override
        public void onDrawBitmap(Canvas canvas) {

        }

        @Override
        public void onDrawPreViewBg(Canvas canvas) {
            // lastStyle is the style being left; RecordButtonControl.switchStyle sets it, and it
            // is cleared when the slide animation ends.
            buttonRef.get().onDrawPreview(canvas, lastStyle);
        }

        @Override
        public void onDrawProgress(Canvas canvas) {
            buttonRef.get().drawNormal(canvas);
        }

        @Override
        public void doLongClick() {
            if (buttonRef.get().mListener != null) {
                buttonRef.get().mListener.onLongClick();
            }
        }

        /**
         * When not recording, updateProgress(0) zeroes mCurrProgress and mGirth, so a released
         * press leaves no arc.
         */
        @Override
        public void doLongLift() {
            if (buttonRef.get().mListener != null) {
                buttonRef.get().mListener.onLift();
                if (!buttonRef.get().mIsRecording) {
                    buttonRef.get().updateProgress(0F);
                }
            }
        }

        @Override
        public void onButtonClick() {
            if (buttonRef.get().mListener != null) {
                buttonRef.get().mListener.onClick(buttonRef.get().mIsTouchScreen);
            }
        }

        /**
         * With mOriZoom at 1 the animation runs from 0 to 0, so startAnim keeps mRadius at width/2
         * - stroke/2: for a 200-px view with an 18-px stroke that is 100 - 9 = 91.
         */
        @Override
        public void prepareLongClick() {
            if (buttonRef.get().mListener != null) {
                buttonRef.get().startAnim(0, 1 - buttonRef.get().mOriZoom);
                buttonRef.get().doLongClick();
            }
        }

        @Override
        protected void onButtonStyleChanged() {

        }

        @Override
        public void onTouchUp() {
        }
    }

    /**
     * State shared by both styles: the view reference, whether this style is selected, and the
     * style being left during a switch. Subclasses reach the view through buttonRef.get() and rely
     * on setReference having run first, which RecordButtonControl.switchStyle ensures.
     */
    private abstract static class BaseRecordButtonImpl {
        protected BaseRecordButtonImpl lastStyle;
        protected boolean current;
        protected WeakReference<RecordButton> buttonRef;

        public void setReference(WeakReference<RecordButton> buttonRef) {
            this.buttonRef = buttonRef;
        }

        /**
         * translateLeft picks where the slide starts: -1 when switching from a higher key to a
         * lower one (normal 1 to video 0), otherwise 1. The oval must exist before applyStyle
         * writes its bounds into it.
         */
        public void switchStyle(boolean translateLeft) {
            if (buttonRef.get().mOval == null) {
                buttonRef.get().mOval = new RectF();
            }
            float start = translateLeft ? -1f : 1f;
            float end = 0;

            applyStyle();

            // Runs for 300 ms and redraws on each frame; when it ends, lastStyle is dropped so the
            // leaving style is no longer referenced.
            final ValueAnimator animLeft = ValueAnimator.ofFloat(start, end);
            if (animLeft != null) {
                animLeft.setDuration(300);
                animLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        buttonRef.get().mScrollDistance = (float) animation.getAnimatedValue();
                        buttonRef.get().invalidate();
                    }
                });
                animLeft.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        lastStyle = null;
                    }
                });
                animLeft.start();
            }
        }

        public void setCurrent(boolean flag) {
            this.current = flag;
        }

        public void setLastStyle(BaseRecordButtonImpl lastStyle) {
            this.lastStyle = lastStyle;
        }

        protected abstract void onButtonStyleChanged();

        protected abstract void applyStyle();

        public abstract void onDrawPreViewBg(Canvas canvas);

        public abstract void onDrawBitmap(Canvas canvas);

        public abstract void onDrawProgress(Canvas canvas);

        public abstract void doLongClick();

        public abstract void doLongLift();

        public abstract void onButtonClick();

        public abstract void prepareLongClick();

        public abstract void onTouchUp();
    }

    /**
     * Owns one instance of each style, keyed 1 for normal and 0 for video, and forwards view calls
     * to the current one. Each forwarding method returns silently when no style is selected or the
     * view has been collected.
     */
    private static class RecordButtonControl {
        private BaseRecordButtonImpl mButtonStyle;
        private HashMap<Integer, BaseRecordButtonImpl> maps = new HashMap<>();
        private WeakReference<RecordButton> mReference;

        public RecordButtonControl(RecordButton recordButton) {
            this.mReference = new WeakReference<>(recordButton);
            maps.put(1, new NormalRecordButtonImpl());
            maps.put(0, new VideoRecordButtonImpl());
        }

        public BaseRecordButtonImpl getButtonStyle() {
            return mButtonStyle;
        }

        /**
         * newStyle must be a key in maps, or setCurrent fails on null. oldStyle -1 means there is
         * no previous style; otherwise the previous style is marked not current and kept as
         * lastStyle for the new one.
         */
        public void switchStyle(int oldStyle, int newStyle) {
            this.mButtonStyle = maps.get(newStyle);
            this.mButtonStyle.setCurrent(true);
            if (oldStyle != -1) {
                BaseRecordButtonImpl oldButtonStyle = maps.get(oldStyle);
                if (oldButtonStyle != null) {
                    oldButtonStyle.setCurrent(false);
                    this.mButtonStyle.setLastStyle(oldButtonStyle);
                }
            }
            // The reference has to be set before switchStyleImpl, since applyStyle and the
            // animator reach the view through it.
            this.mButtonStyle.setReference(this.mReference);
            switchStyleImpl(oldStyle, newStyle);
        }

        public void onDraw(Canvas canvas) {
            if (!checkNonNull()) {
                return;
            }
            // These flags turn on anti-aliasing and bitmap filtering for everything drawn below.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Order matters: the background or ring first, the centre icon over it, then the
            // progress arcs on top.
            mButtonStyle.onDrawPreViewBg(canvas);
            mButtonStyle.onDrawBitmap(canvas);
            mButtonStyle.onDrawProgress(canvas);
        }

        public void switchStyleImpl(int oldStyle, int newStyle) {
            if (!checkNonNull()) {
                return;
            }
            // Example: switching from video (0) to normal (1) gives 0 > 1 false, so the slide
            // starts at 1; switching from normal to video starts at -1.
            mButtonStyle.switchStyle(oldStyle > newStyle);
        }

        private boolean checkNonNull() {
            return mButtonStyle != null && mReference != null && mReference.get() != null;
        }

        public void doLongClick() {
            if (!checkNonNull()) {
                return;
            }
            mButtonStyle.doLongClick();
        }

        public void doLongLift() {
            if (!checkNonNull()) {
                return;
            }
            mButtonStyle.doLongLift();
        }

        public void onButtonClick() {
            if (!checkNonNull()) {
                return;
            }
            mButtonStyle.onButtonClick();
        }

        public void prepareLongClick() {
            if (!checkNonNull()) {
                return;
            }
            mButtonStyle.prepareLongClick();
        }

        public void onTouchUp() {
            if (!checkNonNull()) {
                return;
            }
            mButtonStyle.onTouchUp();
        }

        /**
         * Called when the white flag changes. Both styles ignore it, and the video style picks its
         * bitmaps from mIsWhite at draw time instead.
         */
        public void switchButtonStyle() {
            if (!checkNonNull()) {
                return;
            }
            mButtonStyle.onButtonStyleChanged();
        }
    }

    public void setOutCircleColor(int circleColor) {
        mOutCirCleColor = circleColor;
        invalidate();
    }

    private void setMaxProgressValue(int maxProgressValue) {
        MAX_PROGRESS_VALUE = maxProgressValue;
    }

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * The stroke width computed here sets the ring and arc thickness, the oval inset and the tap
     * slop in onTouchUp. The progress paints are stroked so drawArc draws a band rather than a
     * pie; the centre and inner paints are filled.
     */
    private void init() {
        mStokeWidth = UIUtils.dp2px(mContext, 6.0F);

        mOutCirCleBGPaint = new Paint();
        mOutCirCleBGPaint.setAntiAlias(true);
        mOutCirCleBGPaint.setStrokeWidth(mStokeWidth);
        mOutCirCleBGPaint.setStyle(Paint.Style.STROKE);
        mOutCirCleBGPaint.setColor(Color.WHITE);

        mAlphaPaint = new Paint();
        mAlphaPaint.setColor(Color.parseColor("#80ffffff"));
        mAlphaPaint.setAntiAlias(true);
        mAlphaPaint.setStyle(Paint.Style.FILL);

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(Color.parseColor("#FF3A6F"));
        mProgressPaint.setStrokeWidth(mStokeWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);

        mProgressAlphaPaint = new Paint();
        mProgressAlphaPaint.setAntiAlias(true);
        mProgressAlphaPaint.setColor(Color.parseColor("#77FF396e"));
        mProgressAlphaPaint.setStrokeWidth(mStokeWidth);
        mProgressAlphaPaint.setStyle(Paint.Style.STROKE);

        mCenterPaint = new Paint();
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setColor(Color.parseColor("#ffffff"));
        mCenterPaint.setStyle(Paint.Style.FILL);

        mVideoInnerPaint = new Paint();
        mVideoInnerPaint.setAntiAlias(true);
        mVideoInnerPaint.setColor(Color.parseColor("#FF3A6F"));
        mVideoInnerPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Stops only when recording is on and no stop is pending, and only in the video style.
     */
    public void stopRecord() {
        if (isRecording() && !isStopSuccessful()) {
            BaseRecordButtonImpl styleImpl = getRecordControl().getButtonStyle();
            if (styleImpl != null && styleImpl instanceof VideoRecordButtonImpl) {
                ((VideoRecordButtonImpl) styleImpl).stopRecord();
            }
        }
    }

    /**
     * The comparison is strict: exactly 2000 ms after the start is still too early.
     */
    public boolean isCameraSwitchAvailable() {
        return System.currentTimeMillis() - mLongVideoStartRecordTime > MIN_RECORD_TIME;
    }

    /**
     * Called once the recorder has stopped. With delayOver, doVideoMode moves mCurrProgress into
     * the segment list if it is positive; otherwise only the live arc is cleared and mCurrProgress
     * keeps its value.
     */
    public void onStopSuccessful(boolean delayOver) {
        mIsRecording = false;
        mIsStopSuccessful = true;
        mIsWaitForTime = false;
        if (delayOver) {
            doVideoMode();
        } else {
            mGirth = 0;
            invalidate();
        }
    }

    public boolean isStopSuccessful() {
        return mIsStopSuccessful;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Marks a stop as pending until onStopSuccessful, whatever value is passed.
     */
    public void setRecording(boolean recording) {
        mIsRecording = recording;
        mIsStopSuccessful = false;
    }

    /**
     * Starting a delay discards all progress and segments and leaves the button idle; ending it
     * with false only clears the flag.
     */
    public void setDelay(boolean delay) {
        mIsDelaying = delay;
        if (mIsDelaying) {
            mCurrProgress = 0;
            if (mProgressList != null) {
                mProgressList.clear();
            }
            mIsRecording = false;
            mIsStopSuccessful = true;
        }
        invalidate();
    }

    public void cancelDelay() {
        mIsDelaying = false;
        clearVideo();
        invalidate();
    }

    /**
     * Restarts the MIN_RECORD_TIME clock at the moment recording actually begins after the delay.
     */
    public void delayOver() {
        mLongVideoStartRecordTime = System.currentTimeMillis();
        mIsDelaying = false;
        mIsRecording = true;
        invalidate();
    }

    public void setListener(OnGestureListener listener) {
        mListener = listener;
    }

    /**
     * Long clicks pass only while recording or with no stop pending, so a press during a pending
     * stop does nothing.
     */
    private void doLongClick() {
        if (mIsRecording || mIsStopSuccessful) {
            getRecordControl().doLongClick();
        }
    }

    private void doLongLift() {
        getRecordControl().doLongLift();
    }

    /**
     * Returning false while mIsTouching or mIsWaitForTime is set lets the gesture go to other
     * views. Otherwise every action is consumed so this view keeps receiving the stream. Moves are
     * not tracked; distance is judged only at release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsTouching || mIsWaitForTime) {
            return false;
        } else {
            /*
             * 获取Action类型(0=down,1=up,2=拖动,3=事件取消)
             */
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsTouchScreen = false;
                    onTouchUp(event);
                    return true;
                case MotionEvent.ACTION_DOWN:
                    mIsTouchScreen = false;
                    onTouchDown(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                default:
                    return true;
            }
        }
    }

    /**
     * The long-press timer is armed only when idle. During a delay no message is posted, so
     * onTouchUp treats the release as a tap; while recording, the release becomes a lift. The down
     * point is stored for the tap slop check.
     */
    public void onTouchDown(MotionEvent event) {
        if (!mIsEnable || mIsWaitForTime) {
            return;
        }
        if (!mIsDelaying && !mIsRecording) {
            myHandler.sendEmptyMessageDelayed(0, mAnimTime);
        }
        mDownX = event.getX();
        mDownY = event.getY();
    }

    public void onTouchUp(MotionEvent event) {
        if (mIsWaitForTime) {
            return;
        }
        // Any running radius animation is stopped first, so a released press no longer changes
        // mRadius.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        float x = event.getX();
        float y = event.getY();

        getRecordControl().onTouchUp();
        // A still-queued long-press message, or a running delay, means the gesture is a tap rather
        // than the end of a long press.
        if (myHandler.hasMessages(0) || mIsDelaying) {
            myHandler.removeMessages(0);
            // A tap counts only if the finger moved less than the stroke width on each axis. With
            // an 18-px stroke a 10-px drift still clicks, while a 20-px drift gives neither a
            // click nor a lift.
            if (Math.abs(x - mDownX) < mStokeWidth && Math.abs(y - mDownY) < mStokeWidth) {
                getRecordControl().onButtonClick();
            }
        } else if (mListener != null && !mIsDelaying) {
            doLongLift();

        }
    }

    public List<Float> getProgressList() {
        return mProgressList;
    }

    /**
     * Called after a stop with mIsRecording already false, so any positive progress becomes a new
     * saved segment and the live arc restarts from zero.
     */
    private void doVideoMode() {
        mIsFirstTime = true;
        if (!mIsRecording && mCurrProgress > 0) {
            mProgressList.add(mCurrProgress);
            mGirth = 0;
            mCurrProgress = 0;
        } else {
            mCurrProgress = 0;
        }
        invalidate();
    }

    /**
     * Two-step delete: the first call only marks the last segment, which drawVideo then draws
     * translucent, and returns -1; the second call removes it and returns how many remain. With
     * three segments this gives -1, then 2. A second call on an empty list also returns -1 and
     * leaves the mark set.
     */
    public int delVideo() {
        int size = -1;
        if (mIsFirstTime) {
            mIsFirstTime = false;
            invalidate();
        } else {
            invalidate();
            if (mProgressList != null && mProgressList.size() > 0) {
                mProgressList.remove(mProgressList.size() - 1);
                mIsFirstTime = true;
                size = mProgressList.size();
            }
        }
        return size;
    }

    public boolean isFirstTimeDelete() {
        return mIsFirstTime;
    }

    /**
     * Resets the video state to idle with no segments; mCurrProgress is left as it is and is
     * overwritten by the next updateProgress.
     */
    public void clearVideo() {
        if (mProgressList != null) {
            mProgressList.clear();
        }
        mIsStopSuccessful = true;
        mIsFirstTime = true;
        mIsRecording = false;
        mGirth = 0;
        invalidate();
    }

    public void finishVideo() {
        clearVideo();
    }

    /**
     * Also clears the live arc and mCurrProgress through updateProgress(0), since mIsRecording is
     * already false by then.
     */
    public void cancel() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        mIsRecording = false;
        updateProgress(0);
    }

    /**
     * The animated value is added to mOriZoom to scale the ring radius from half the width, minus
     * half the stroke (integer division). The animator is kept so a release or cancel can stop it.
     */
    private void startAnim(float start, float end) {

        mValueAnimator = ValueAnimator.ofFloat(start, end).setDuration(mAnimTime);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                mRadius = (animatedValue + mOriZoom) * mMeasuredWidth / 2 - mStokeWidth / 2;
                invalidate();
            }
        });
        mValueAnimator.start();

    }

    /**
     * Any update also clears a pending delete mark. Example: with the video maximum of 15000,
     * progress 7500 gives 7500 / 15000 * 360 = 180 degrees. When not recording the arc is zero,
     * but mCurrProgress is still stored for doVideoMode.
     */
    public void updateProgress(float progress) {
        mCurrProgress = progress;
        mIsFirstTime = true;
        if (mIsRecording) {
            mGirth = (progress / MAX_PROGRESS_VALUE) * CIRCLE_PROGRESS;
        } else {
            mGirth = 0;
        }
        invalidate();
    }

    /**
     * Only the first measured width is cached, so later size changes are not picked up. The style
     * is reapplied here because the oval bounds and the radius depend on the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMeasuredWidth == -1) {
            mMeasuredWidth = getMeasuredWidth();
            ANIM_RADIU_VALUE = mMeasuredWidth / 2 - mStokeWidth / 2;
            getRecordControl().switchStyle(-1, mStyle);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getRecordControl().onDraw(canvas);
    }

    public void setEnableClick(boolean enable) {
        mIsEnable = enable;
    }

    /**
     * The stored flag is the inverse of the argument: showCenterIcon(true) sets mIsShowCenterIcon
     * to false, and onVideoPreview then skips the icon.
     */
    public void showCenterIcon(boolean show) {
        mIsShowCenterIcon = !show;
        invalidate();
    }

    /**
     * Segments and flags are cleared first so nothing recorded in one style is drawn in the other.
     * mStyle is updated only after the control call, so the call can still pass the old key.
     */
    public void switchStyle(int style) {
        clearVideo();
        getRecordControl().switchStyle(this.mStyle, style);
        this.mStyle = style;
    }

    /**
     * The disc radius is mRadius minus half the stroke, so the disc ends where the inner edge of
     * the stroked ring begins.
     */
    private void onDrawPreview(Canvas canvas, BaseRecordButtonImpl lastStyle) {
        mCenterPaint.setAlpha(255);
        canvas.drawCircle(mMeasuredWidth / 2, mMeasuredWidth / 2, mRadius - mStokeWidth / 2, mCenterPaint);
        mOutCirCleBGPaint.setColor(mOutCirCleColor);
        canvas.drawCircle(mMeasuredWidth / 2, mMeasuredWidth / 2, mRadius, mOutCirCleBGPaint);
    }

    /**
     * The sweep starts at 270 degrees, which on Android's clockwise canvas is the top of the
     * circle.
     */
    private void drawNormal(Canvas canvas) {
        if (mIsRecording) {
            canvas.drawArc(mOval, 270, mGirth, false, mProgressPaint);
        }
    }

    /**
     * Inset by half the stroke so the stroked arc stays inside the view: for a 200-px view with an
     * 18-px stroke, the oval runs from 9 to 191.
     */
    private void setNormalStyle() {
        mOval.left = mStokeWidth / 2;
        mOval.top = mStokeWidth / 2;
        mOval.right = mMeasuredWidth - mStokeWidth / 2;
        mOval.bottom = mMeasuredWidth - mStokeWidth / 2;
        setMaxProgressValue(20000);
    }

    /**
     * While recording, with saved segments, or with a stop pending, only the ring is drawn so the
     * arcs show over it. When fully idle, the background bitmap is stretched to the oval grown
     * back out by half the stroke.
     */
    private void onViewPreViewBg(Canvas canvas, Bitmap bitmap) {
        if (mIsRecording || (mProgressList != null && !mProgressList.isEmpty()) || !isStopSuccessful()) {
            mOutCirCleBGPaint.setColor(mOutCirCleColor);
            canvas.drawCircle(mMeasuredWidth / 2, mMeasuredWidth / 2, mRadius, mOutCirCleBGPaint);
        } else {
            mCenterPaint.setAlpha(255);
            RectF rectF = new RectF(mOval.left - mStokeWidth / 2, mOval.top - mStokeWidth / 2, mOval.right
                    + mStokeWidth / 2, mOval.bottom + mStokeWidth / 2);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    rectF, mCenterPaint);
        }
    }

    /**
     * When idle, a tap starts a recording and stamps its start time. While recording, the stop tap
     * is passed on only once MIN_RECORD_TIME has elapsed: a tap 1500 ms in is dropped, one at 2500
     * ms is sent. Nothing happens while a stop is pending and recording is off.
     */
    private void onButtonClick() {
        if (mIsRecording || mIsStopSuccessful) {
            if (!mIsRecording) {
                this.mLongVideoStartRecordTime = System.currentTimeMillis();
                mListener.onClick(mIsTouchScreen);
            } else {
                long waitTime = MIN_RECORD_TIME - (System.currentTimeMillis() - mLongVideoStartRecordTime);
                if (waitTime <= 0) {
                    mListener.onClick(mIsTouchScreen);
                }
            }
        }
    }

    /**
     * Example: a lift 1200 ms after the start gives waitTime 800, so touches are blocked and
     * onLift is sent 800 ms later. A lift after 2000 ms sends onLift at once.
     */
    private void doLongLiftImpl() {
        long waitTime = MIN_RECORD_TIME - (System.currentTimeMillis() - mLongVideoStartRecordTime);
        if (waitTime > 0) {
            mIsWaitForTime = true;
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsWaitForTime = false;
                    mListener.onLift();
                }
            }, waitTime);
        } else {
            mListener.onLift();
        }
    }

    /**
     * Sends the same onClick a stop tap would, without the MIN_RECORD_TIME check in onButtonClick.
     */
    private void stopRecordImpl() {
        if (mListener != null) {
            mListener.onClick(mIsTouchScreen);
        }
        invalidate();
    }

    /**
     * Nothing is drawn during a delay or when the icon is hidden. The start icon shows when not
     * recording and the stop icon while recording, each at its own pixel size, centred on the
     * oval's centre.
     */
    private void onVideoPreview(Canvas canvas, Bitmap playBitmap, Bitmap stopBitmap, boolean isOriOrOrEmpty) {
        if (mIsDelaying || !mIsShowCenterIcon) {
            return;
        }

        RectF rectFTemp;
        int xTemp;
        int yTemp;
        if (!mIsRecording) {
            if (playBitmap != null) {
                xTemp = playBitmap.getWidth() / 2;
                yTemp = playBitmap.getHeight() / 2;
                rectFTemp = new RectF((mOval.right + mOval.left) / 2 - xTemp, (mOval.bottom + mOval.top) / 2 - yTemp,
                        xTemp + (mOval.right + mOval.left) / 2, yTemp
                        + (mOval.bottom + mOval.top) / 2);
                canvas.drawBitmap(playBitmap,
                        new Rect(0, 0, playBitmap.getWidth(), playBitmap.getHeight()), rectFTemp,
                        mCenterPaint);
            }
        } else if (stopBitmap != null) {
            xTemp = stopBitmap.getWidth() / 2;
            yTemp = stopBitmap.getHeight() / 2;
            rectFTemp = new RectF((mOval.right + mOval.left) / 2 - xTemp, (mOval.bottom + mOval.top) / 2 - yTemp,
                    xTemp + (mOval.right + mOval.left) / 2, yTemp
                    + (mOval.bottom + mOval.top) / 2);
            canvas.drawBitmap(stopBitmap,
                    new Rect(0, 0, stopBitmap.getWidth(), stopBitmap.getHeight()), rectFTemp,
                    mCenterPaint);
        }
    }

    /**
     * Each saved segment's sweep is value / MAX * 360, and the next one starts 2 degrees past its
     * end, leaving a gap. The live arc follows the last segment.
     */
    private void drawVideo(Canvas canvas) {
        float startAngle = 270;// 270

        if (mProgressList != null && mProgressList.size() > 0) {
            for (int i = 0; i < mProgressList.size(); i++) {
                float value = mProgressList.get(i);

                value = (value / MAX_PROGRESS_VALUE) * CIRCLE_PROGRESS;

                // While a delete is pending, the last segment is drawn translucent.
                if (!mIsFirstTime && i == mProgressList.size() - 1) {
                    canvas.drawArc(mOval, startAngle, value, false, mProgressAlphaPaint);
                } else {
                    canvas.drawArc(mOval, startAngle, value, false, mProgressPaint);
                }
                startAngle = startAngle + value + 2;
            }
        }
        if (mIsRecording || !isStopSuccessful()) {
            canvas.drawArc(mOval, startAngle, mGirth, false, mProgressPaint);
        }

        if (mListener != null) {
            // Reports the covered angle in degrees, gaps included, not progress units, and it runs
            // on every draw. Example with max 15000, segments of 3000 and 6000 and a 36-degree
            // live arc: the sweeps are 72 and 144, startAngle ends at 270 + 74 + 146 = 490, and
            // the report is 36 + 490 - 270 = 256.
            mListener.updateProgress(mGirth + startAngle - 270);
        }
    }

    /**
     * Callbacks from the button: onLongClick when a long press starts, onClick for taps and
     * programmatic stops, onLift when a long press is released, and updateProgress with the
     * degrees drawn, on each video-style draw.
     */
    public interface OnGestureListener {

        void onLongClick();

        void onClick(boolean isTouchScreen);

        void onLift();

        void updateProgress(float progress);

        void onOver();
    }

    /**
     * Integer division: an odd stroke loses half a pixel, so 17 gives 8.
     */
    private int getHalfStokeWidth() {
        return mStokeWidth / 2;
    }

    /**
     * Inset by half the stroke plus 1 dp, plus a margin of (1 - mOriZoom) times the width, which
     * is zero at the default zoom. Example with a 200-px width, an 18-px stroke and 1 dp at 3 px:
     * left is 12, right is 188, and mRadius is 100 - 9 - 3 = 88. That equals the oval's
     * half-width, so the ring and the arcs coincide.
     */
    private void setVideoStyle() {
        mOval.left = getHalfStokeWidth() + (mMeasuredWidth * (1 - mOriZoom) / 2) + DensityUtil.dip2px(mContext, 1.0F);
        mOval.top = getHalfStokeWidth() + (mMeasuredWidth * (1 - mOriZoom) / 2) + DensityUtil.dip2px(mContext, 1.0F);
        mOval.right = (mMeasuredWidth - getHalfStokeWidth() - mMeasuredWidth * (1 - mOriZoom) / 2)
                - DensityUtil.dip2px(mContext, 1.0F);
        mOval.bottom = mMeasuredWidth - getHalfStokeWidth() - (mMeasuredWidth * (1 - mOriZoom) / 2)
                - DensityUtil.dip2px(mContext, 1.0F);
        setMaxProgressValue(15000);
        mRadius = (mMeasuredWidth * mOriZoom) / 2 - getHalfStokeWidth() - DensityUtil.dip2px(mContext, 1.0F);
    }
}
