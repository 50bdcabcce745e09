/*
 * Checks two pieces of gallery UI under Robolectric. The first is a StickyDecoration on a six-row
 * list, whose item offsets and drawing are traced pixel by pixel against a group name for each
 * position. The second is a TouchViewPager, whose dispatch listener is fed one touch of each kind.
 * In the first test the list is laid out by idling the main looper, then onDrawOver runs on a
 * recording Canvas, so the tops are checked first and the drawing checks build on those same
 * positions.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.gallery.imgbrowse.TouchViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickyDecorationTest {
    /**
     * One group name per adapter position: two rows of the first group, three of the second, and a
     * last row whose null name puts it in no group at all.
     */
    private static final String[] GROUPS = {"May 1", "May 1", "May 2", "May 2", "May 2", null};

    @Test
    public void headerBandsOpenEachGroupAndAreDrawnOverIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Every row is exactly 50 px tall, which makes each expected top below a plain sum
                // of row heights and decoration offsets.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return GROUPS.length;
            }
        });
        list.addItemDecoration(StickyDecoration.Builder.init(new StickyDecoration.GroupListener() {
            @Override
            public String getGroupName(int position) {
                return GROUPS[position];
            }
        }).setGroupHeight(40).setDivideHeight(2).build());
        // At 1000 px high the list holds all six rows (the last ends at 386), so every position
        // has a laid-out child to measure.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 1000));
        // Runs the posted layout pass; without it the list would have no children to read.
        shadowOf(Looper.getMainLooper()).idle();

        // Worked trace: row 0 opens a group, so 40 px band, top 40, bottom 90; row 1 adds the 2 px
        // divider, top 92; row 2 opens the next group, 142 + 40 = 182; rows 3 and 4 follow at 234
        // and 286; row 5 has a null group, gets no offset and sits right at 336.
        List<Integer> tops = new ArrayList<Integer>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tops.add(list.getChildAt(i).getTop());
        }
        // Group heads get the 40 px band, the others the 2 px divider, an item with no group none.
        assertEquals(Arrays.asList(40, 92, 182, 234, 286, 336), tops);

        final List<String> drawn = new ArrayList<String>();
        // The Canvas subclass records only drawRect and drawText, so any other drawing goes
        // unchecked; index 0 is the StickyDecoration, the only decoration added to the list.
        list.getItemDecorationAt(0).onDrawOver(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                drawn.add("rect " + (int) top + ".." + (int) bottom);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        }, list, new RecyclerView.State());
        // Each group head gets a 40 px rect ending at its top plus its name, and every other row a
        // 2 px rect ending at its top; row 5 gets one too, 334..336, which lies over the last 2 px
        // of row 4 because row 5 has no gap of its own.
        assertEquals(Arrays.asList("rect 0..40", "May 1", "rect 90..92", "rect 142..182", "May 2",
                "rect 232..234", "rect 284..286", "rect 334..336"), drawn);
    }

    @Test
    public void touchViewPagerReportsGestures() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchViewPager pager = new TouchViewPager(activity);
        final List<Boolean> reported = new ArrayList<Boolean>();
        pager.setDispatchListener(new TouchViewPager.IDisPatchListener() {
            @Override
            public void dispatch(boolean disPatch) {
                reported.add(disPatch);
            }
        });
        // Each action is sent once, in down, move, up, cancel order, at (10, 10) with zero times;
        // the listener must report true while the gesture runs and false once up or cancel ends
        // it.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL};
        for (int action : actions) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        assertEquals(Arrays.asList(true, true, false, false), reported);
    }
}
