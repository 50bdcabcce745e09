/*
 * TimePickerView calls it once, at the end of its constructor, after the wheels have their
 * starting values.
 */
package com.cydelor.challenge.widget.pickerview.listener;

import android.view.View;

/**
 * Called with the inflated custom layout, to bind its own views.
 */
public interface CustomListener {
    void customLayout(View v);
}
