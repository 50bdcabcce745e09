/*
 * Holds a TimePickerView's options in public fields, with setters that return this for chaining.
 * The view reads the fields in its constructor and, for the range and cyclic, again on every wheel
 * change. The view needs layoutRes, decorView and both range ends set before build; date is
 * optional.
 */
package com.cydelor.challenge.widget.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.cydelor.challenge.widget.pickerview.listener.CustomListener;
import com.cydelor.challenge.widget.pickerview.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Collects the options of a TimePickerView. The wheels are NumberPickers, which draw with the
 * theme: the label, divider, text size and text colour options are taken and not applied.
 */
public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener timeSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    /**
     * The order is year, month, day, hours, minutes, seconds; the default shows only the date.
     */
    public boolean[] type = {true, true, true, false, false, false};
    /**
     * Whether the wheels wrap from their last value to their first.
     */
    public boolean cyclic;
    /**
     * The first date shown; null means the current date.
     */
    public Calendar date;
    /**
     * The inclusive range of the wheels. Both ends must be set before build, because the view
     * reads them without a null check.
     */
    public Calendar startDate;
    public Calendar endDate;
    public ViewGroup decorView;
    /**
     * Passed straight to setBackgroundColor, so it is an ARGB colour value, not a resource id.
     */
    public int backgroundId;

    /**
     * The listener receives the picked date when the view's returnData runs.
     */
    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    /**
     * res holds NumberPickers with the ids year, month and day.
     */
    public TimePickerBuilder setLayoutRes(int res, CustomListener listener) {
        layoutRes = res;
        customListener = listener;
        return this;
    }

    /**
     * Which of year, month, day, hours, minutes, seconds show; the layout holds the first three.
     */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * The picker is shown inside decorView.
     */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    /**
     * 0 leaves the picker transparent.
     */
    public TimePickerBuilder setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
        return this;
    }

    /**
     * The picker shows inside the page, with no outside to tap.
     */
    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        return this;
    }

    /**
     * Each call inflates a new, separate view from these options.
     */
    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
