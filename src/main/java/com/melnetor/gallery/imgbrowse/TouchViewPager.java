/*
 * Reports to an optional listener whether a touch gesture is in progress on the pager, then lets
 * ViewPager handle the event unchanged.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*拦截事件处理*/
public class TouchViewPager extends ViewPager {

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchViewPager(Context context) {
        super(context);
    }

    /**
     * Receives true for each event within a gesture and false once it ends or is cancelled.
     */
    public interface IDisPatchListener {
        void dispatch(boolean disPatch);
    }

    private IDisPatchListener mListener;

    public void setDispatchListener(IDisPatchListener listener){
        mListener = listener;
    }

    /**
     * The listener is told before ViewPager dispatches, and the returned result is always
     * ViewPager's own.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mListener != null){
            // A second finger going down or up is still within the gesture.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    mListener.dispatch(true);
                    break;
                // Last finger lifted, so the gesture is over.
                case MotionEvent.ACTION_UP:
                    mListener.dispatch(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                default:
                    mListener.dispatch(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }



}
