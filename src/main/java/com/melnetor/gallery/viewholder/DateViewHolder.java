/*
 * Holds a date-header row of the grouped list, looking up its label once so that binding only sets
 * the text.
 */
package com.melnetor.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.gallery.R;

public class DateViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_date;

    public DateViewHolder(View itemView) {
        super(itemView);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
    }
}
