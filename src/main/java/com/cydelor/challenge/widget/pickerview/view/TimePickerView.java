/*
 * Inflates the builder's layout, finds three NumberPicker wheels and keeps them consistent through
 * updateRange, which runs after every wheel change. The picker shows by adding its view to the
 * builder's decorView and hides by removing it. returnData reports the wheels' current date to the
 * listener. Starting values are set year first, then month, then day, with a range update between
 * each, because each wheel's limits depend on the wheels before it.
 */
package com.cydelor.challenge.widget.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.cydelor.challenge.R;
import com.cydelor.challenge.widget.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * A date picker of year, month and day wheels kept inside the range of its builder.
 */
public class TimePickerView {
    private final TimePickerBuilder mOptions;
    private final View mContentView;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;

    public TimePickerView(TimePickerBuilder options) {
        mOptions = options;
        // Inflated with decorView as parent for the layout params but not attached; show does the
        // attaching.
        mContentView = LayoutInflater.from(options.context).inflate(options.layoutRes, options.decorView, false);
        mContentView.setBackgroundColor(options.backgroundId);
        mYear = (NumberPicker) mContentView.findViewById(R.id.year);
        mMonth = (NumberPicker) mContentView.findViewById(R.id.month);
        mDay = (NumberPicker) mContentView.findViewById(R.id.day);
        // Index i matches type[i], so type[0], type[1] and type[2] decide whether the year, month
        // and day wheels are visible.
        NumberPicker[] wheels = {mYear, mMonth, mDay};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            // Blocks the wheels' text fields from taking focus, so values change only by
            // scrolling.
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // A new year can move the month limits, and year and month together move the
                    // day limits, e.g. going from a leap year to a common year turns February's
                    // last day from 29 into 28.
                    updateRange();
                }
            });
        }
        Calendar start = options.startDate;
        Calendar end = options.endDate;
        mYear.setMinValue(start.get(Calendar.YEAR));
        mYear.setMaxValue(end.get(Calendar.YEAR));
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        mYear.setValue(date.get(Calendar.YEAR));
        // Sets the month limits for the chosen year before the month value is set, so that value
        // meets the right limits.
        updateRange();
        // +1 because Calendar months run 0..11 while the wheel shows 1..12.
        mMonth.setValue(date.get(Calendar.MONTH) + 1);
        // Runs again for the day limits, which depend on both year and month.
        updateRange();
        mDay.setValue(date.get(Calendar.DAY_OF_MONTH));
        if (options.customListener != null) {
            options.customListener.customLayout(mContentView);
        }
    }

    /**
     * Limits the month and day wheels to the range and to the days of the chosen month.
     */
    private void updateRange() {
        Calendar start = mOptions.startDate;
        Calendar end = mOptions.endDate;
        int year = mYear.getValue();
        // Example range from 15 March of one year to 10 August of a later year: in the start year
        // months run 3..12, and March days 15..31. In the end year months run 1..8, and August
        // days 1..10. A year in between gets 1..12 and whole months.
        boolean startYear = year == start.get(Calendar.YEAR);
        boolean endYear = year == end.get(Calendar.YEAR);
        mMonth.setMinValue(startYear ? start.get(Calendar.MONTH) + 1 : 1);
        mMonth.setMaxValue(endYear ? end.get(Calendar.MONTH) + 1 : 12);
        mMonth.setWrapSelectorWheel(mOptions.cyclic);
        int month = mMonth.getValue();
        // A cleared Calendar set to the first of the chosen month gives the month's real length
        // through getActualMaximum, e.g. 30 for April.
        Calendar first = Calendar.getInstance();
        first.clear();
        // month - 1 turns the wheel's 1..12 back into Calendar's 0..11.
        first.set(year, month - 1, 1);
        mDay.setMinValue(startYear && month == start.get(Calendar.MONTH) + 1 ? start.get(Calendar.DAY_OF_MONTH) : 1);
        mDay.setMaxValue(endYear && month == end.get(Calendar.MONTH) + 1 ? end.get(Calendar.DAY_OF_MONTH)
                : first.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDay.setWrapSelectorWheel(mOptions.cyclic);
        mYear.setWrapSelectorWheel(mOptions.cyclic);
    }

    /**
     * The picker shows inside the page, so the back key stays the page's.
     */
    public void setKeyBackCancelable(boolean cancelable) {
    }

    public void show() {
        // Adding only when unattached lets show run twice without addView rejecting a child that
        // already has a parent.
        if (mContentView.getParent() == null) {
            mOptions.decorView.addView(mContentView);
        }
    }

    public void dismiss() {
        // Dismissing a picker that is not shown does nothing.
        if (mContentView.getParent() != null) {
            mOptions.decorView.removeView(mContentView);
        }
    }

    /**
     * Hands the date on the wheels, at midnight, to the select listener.
     */
    public void returnData() {
        Calendar date = Calendar.getInstance();
        // clear() resets every field, milliseconds included, so only the wheels' year, month and
        // day shape the result.
        date.clear();
        // The wheel month is 1-based and Calendar's is 0-based, so wheel 3 becomes 2, which is
        // March.
        date.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
        mOptions.timeSelectListener.onTimeSelect(date.getTime(), mContentView);
    }
}
