/*
 * A TextView that handles its own clicks to cycle a border index through four values. It shows the
 * current index in its text through a format string and reports each new index to a listener.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The border button: each tap steps the border index 0, 1, 2, 3 and round again, and tells the
 * listener.
 */
public class BounderTextView extends TextView implements View.OnClickListener {

    public interface BoundTextViewListener {
        void onBoundIndexListen(int index);
    }

    private static final int COUNT = 4;
    private static final int DEFAULT_INDEX = 1;
    /**
     * Starts at DEFAULT_INDEX, so the first taps give 2, 3, 0, 1.
     */
    private int mIndex = DEFAULT_INDEX;
    private BoundTextViewListener mListener;

    public BounderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself as its own click listener, so a later setOnClickListener from
        // outside replaces the cycling.
        setOnClickListener(this);
        // Sets the first label before any tap, passing mIndex as the format argument.
        showIndex();
    }

    public void setListener(BoundTextViewListener listener) {
        mListener = listener;
    }

    /**
     * Back to the grid templates' border, without telling the listener.
     */
    public void reset() {
        mIndex = DEFAULT_INDEX;
        showIndex();
    }

    private void showIndex() {
        setText(getResources().getString(R.string.collage_border, mIndex));
    }

    @Override
    public void onClick(View v) {
        // Modulo COUNT wraps 3 + 1 to 0, keeping the index within 0 to 3.
        mIndex = (mIndex + 1) % COUNT;
        showIndex();
        // The label is updated before the listener runs, so it already shows the new index.
        if (mListener != null) {
            mListener.onBoundIndexListen(mIndex);
        }
    }
}
