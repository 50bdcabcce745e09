/*
 * Drives AgeSeekbar directly with dispatched touch events inside a 444 by 48 px layout. It checks
 * that the two thumbs stay on the track, never cross each other, and report each actual change
 * through OnProgressChangeListener. Every report is recorded in mReported as "left-right". The
 * final assertion therefore checks both the values and the exact number of callbacks.
 */
package com.cydelor.challenge.setting.view;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgeSeekbarTest {
    private final List<String> mReported = new ArrayList<String>();

    private void touch(AgeSeekbar bar, int action, float x) {
        // y 24 is the vertical centre of the 48 px bar. The event is recycled after dispatch
        // because obtain() takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 24, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void thumbsDragWithinTheTrackWithoutCrossing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AgeSeekbar bar = new AgeSeekbar(activity, null);
        // Density 1: thumb radius 12 px, a usable track of 420 px over ages 13..55.
        activity.setContentView(bar, new ViewGroup.LayoutParams(444, 48));
        bar.setOnProgressChangeListener(new AgeSeekbar.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int left, int right) {
                mReported.add(left + "-" + right);
            }
        });
        // At 10 px per year (420 px over 42 years), age 20 sits at 12 + 7 × 10 = 82 and age 40 at
        // 12 + 27 × 10 = 282.
        bar.setDefault(20, 40);
        // Idling lets any positioning that setDefault posts run before the progress is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, bar.getLeftProgress());
        assertEquals(40, bar.getRightProgress());

        // The left thumb (x 82) is dragged past the right one (x 282) and stops on it.
        touch(bar, MotionEvent.ACTION_DOWN, 82);
        // Moving to 300 would pass 282, so the left thumb stops there and one report, "40-40",
        // follows.
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        touch(bar, MotionEvent.ACTION_UP, 300);
        // Both thumbs now sit under the finger: a move inside the 8 px dead zone changes nothing,
        // a move right takes the right thumb, which stops at the track's end.
        touch(bar, MotionEvent.ACTION_DOWN, 282);
        touch(bar, MotionEvent.ACTION_MOVE, 286);
        // x 300 gives (300 − 12) / 10 = 28.8 steps, which becomes age 13 + 28 = 41 and the report
        // "40-41".
        touch(bar, MotionEvent.ACTION_MOVE, 300);
        touch(bar, MotionEvent.ACTION_MOVE, 1000);
        touch(bar, MotionEvent.ACTION_UP, 1000);
        // A touch away from both thumbs moves nothing.
        touch(bar, MotionEvent.ACTION_DOWN, 150);
        touch(bar, MotionEvent.ACTION_MOVE, 20);

        // Exactly three reports arrive: the down and up events, the dead-zone move and the stray
        // touch add none.
        assertEquals("[40-40, 40-41, 40-55]", mReported.toString());
        assertEquals(40, bar.getLeftProgress());
        assertEquals(55, bar.getRightProgress());
    }
}
