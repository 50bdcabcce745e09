/*
 * Receives the date picked in a TimePickerView together with the picker's content view.
 */
package com.cydelor.challenge.widget.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
