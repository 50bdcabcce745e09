/*
 * Checks RecordButton's tap, long-press and segment handling on a 200 by 200 view in a plain
 * activity. The listener records each callback's name in mCalls, turns recording on in onLongClick
 * and off in onLift, so the button's state follows its own gestures. The tests send synthetic down
 * and up events on the row y = 100 and advance the paused main looper to fire the button's delayed
 * work.
 */
package com.melnetor.selfie.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordButtonTest {
    private final List<String> mCalls = new ArrayList<String>();
    private RecordButton mButton;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mButton = new RecordButton(activity);
        activity.setContentView(mButton, new ViewGroup.LayoutParams(200, 200));
        // Lets layout and posted work finish before the listener is attached.
        shadowOf(Looper.getMainLooper()).idle();
        mButton.setListener(new RecordButton.OnGestureListener() {
            @Override
            public void onLongClick() {
                mCalls.add("longClick");
                mButton.setRecording(true);
            }

            @Override
            public void onClick(boolean isTouchScreen) {
                mCalls.add("click");
            }

            @Override
            public void onLift() {
                mCalls.add("lift");
                mButton.setRecording(false);
            }

            @Override
            public void updateProgress(float progress) {
            }

            @Override
            public void onOver() {
            }
        });
    }

    private void touch(int action, float x) {
        // Every event is recycled right after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 100, 0);
        mButton.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapClicksAndADraggedTapDoesNot() {
        // A move of one pixel still counts as a tap, while a move of 50 pixels produces no click.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 101);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 150);
        assertEquals(Arrays.asList("click"), mCalls);
    }

    @Test
    public void longPressRecordsAndAnEarlyLiftWaitsForTheMinimumLength() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // After 500 ms held the button is recording, so the long-press delay is at most that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(mButton.isRecording());
        mButton.updateProgress(3000);
        touch(MotionEvent.ACTION_UP, 100);
        // Lifted before 2 s: the lift waits and every touch is refused meanwhile.
        assertEquals(Arrays.asList("longClick"), mCalls);
        assertTrue(mButton.mIsWaitForTime);
        assertFalse(mButton.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        // Two more seconds of looper time let the delayed lift run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("longClick", "lift"), mCalls);

        // The stop is confirmed with the take kept as a segment; a second take follows.
        mButton.onStopSuccessful(true);
        mButton.setRecording(true);
        mButton.updateProgress(4500);
        mButton.setRecording(false);
        mButton.onStopSuccessful(true);
        assertEquals(Arrays.asList(3000f, 4500f), mButton.getProgressList());
        // Draws the button with two segments onto an offscreen bitmap.
        mButton.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // Deleting takes two steps, and a progress update disarms it.
        assertEquals(-1, mButton.delVideo());
        mButton.updateProgress(0);
        assertEquals(-1, mButton.delVideo());
        assertEquals(1, mButton.delVideo());
        assertEquals(Arrays.asList(3000f), mButton.getProgressList());
    }

    @Test
    public void aPendingStopBlocksClicks() {
        // Stopping without a confirmed stop leaves a stop pending, and taps produce no click until
        // onStopSuccessful arrives.
        mButton.setRecording(false);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);
        assertTrue(mCalls.isEmpty());
        mButton.onStopSuccessful(false);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);
        assertEquals(Arrays.asList("click"), mCalls);
    }
}
