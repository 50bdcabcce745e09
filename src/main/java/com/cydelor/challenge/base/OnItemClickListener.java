/*
 * Callback for a tap on a list row, given the row's position.
 */
package com.cydelor.challenge.base;

public interface OnItemClickListener {
    void onClick(int position);
}
