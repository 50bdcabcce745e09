/*
 * Registers itself on a RecyclerView's layout and, whenever the list's height shrinks, jumps to
 * the last item so the newest row stays visible when something takes space below the list.
 */
package com.cydelor.challenge.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the newest row of a list in view when the list gets shorter, as when the keyboard or an
 * input panel opens below it.
 */
public class LinearScrollHelper implements View.OnLayoutChangeListener {
    private final RecyclerView mRecyclerView;

    public LinearScrollHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Only shrinking counts: a height going from 1600 to 900 px scrolls, from 900 back to 1600
        // does not. A missing or empty adapter is skipped because there is no last index.
        if (bottom - top < oldBottom - oldTop && adapter != null && adapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }
}
