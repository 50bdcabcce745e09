/*
 * Callback for a long press on a list row, given its position and the touch-down point.
 */
package com.cydelor.challenge.base;

public interface OnItemLongClickListener {
    /**
     * x and y are where the finger went down, on the screen.
     */
    void onClick(int position, float x, float y);
}
