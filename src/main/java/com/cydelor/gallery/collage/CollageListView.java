/*
 * A horizontal RecyclerView of fixed square template cells with one selected position. The adapter
 * reads mList and mSelected directly. updateData swaps the list and the selection and reports the
 * chosen template. A tap selects local templates and reports every tapped template to the same
 * OnCollageClickListener. onDetach drops the listener and empties the list, so no further
 * callbacks fire.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.assets.TemplateCollage;
import com.cydelor.assets.YunTemplateCollage;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage.CollageListItemView.OnCollageClickListener;
import com.melnetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list of templates. A tap hands the template to the listener; updateData
 * shows a list and selects one of its templates.
 */
public class CollageListView extends RecyclerView {
    /**
     * Never null, because updateData replaces null with an empty list. The adapter keeps no copy,
     * so the cells always reflect whatever this field points at.
     */
    private List<TemplateCollage> mList = new ArrayList<TemplateCollage>();
    /**
     * -1 means nothing is selected. The cell whose position equals this value is drawn as
     * selected.
     */
    private int mSelected = -1;
    private OnCollageClickListener mListener;
    private final int mItemWidth;

    public CollageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 64 dp in pixels, used as both the width and the height of every cell.
        mItemWidth = DensityUtil.dip2px(context, 64);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CollageListItemView view = new CollageListItemView(parent.getContext());
                view.setLayoutParams(new LayoutParams(mItemWidth, mItemWidth));
                // The empty anonymous subclass is needed because RecyclerView.ViewHolder is
                // abstract.
                return new ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final ViewHolder holder, int position) {
                final CollageListItemView view = (CollageListItemView) holder.itemView;
                // Every rebind refreshes the selected state, so notifyDataSetChanged is enough to
                // move the highlight.
                view.setTemplate(mList.get(position), position == mSelected);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder at tap time, not captured at bind
                        // time, so it stays correct after items move. NO_POSITION means the holder
                        // has no current item, for example just after a data change and before the
                        // next layout, and the tap is then ignored.
                        int position = holder.getAdapterPosition();
                        if (position == NO_POSITION) {
                            return;
                        }
                        // A shop template is downloaded, not selected.
                        if (!(mList.get(position) instanceof YunTemplateCollage)) {
                            // Redrawing every cell clears the old highlight along with drawing the
                            // new one.
                            mSelected = position;
                            notifyDataSetChanged();
                        }
                        if (mListener != null) {
                            // The tapped cell view is passed here, while updateData passes null.
                            mListener.onNormalClick(mList.get(position), view, position);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }
        });
    }

    public void setListener(OnCollageClickListener listener) {
        mListener = listener;
    }

    public int getPhotoItemWidth() {
        return mItemWidth;
    }

    /**
     * Shows the list (none when null) and selects the template at position, scrolled to it
     * when scrollToSelected is set.
     */
    public void updateData(List<TemplateCollage> list, int position, boolean scrollToSelected) {
        // The caller's list object itself is kept, not copied.
        mList = list == null ? new ArrayList<TemplateCollage>() : list;
        // The position is stored even when out of range. In that case no cell is drawn as selected
        // and the listener is not told.
        mSelected = position;
        getAdapter().notifyDataSetChanged();
        // Only a position inside the list scrolls and notifies. For example, -1 or mList.size()
        // clears the selection silently.
        if (position >= 0 && position < mList.size()) {
            if (scrollToSelected) {
                scrollToPosition(position);
            }
            if (mListener != null) {
                // No cell was tapped, so the view is null, and listeners have to accept a null
                // view.
                mListener.onNormalClick(mList.get(position), null, position);
            }
        }
    }

    /**
     * Clearing the listener means no callback reaches the detached owner. The empty list removes
     * all cells.
     */
    public void onDetach() {
        mListener = null;
        mList = new ArrayList<TemplateCollage>();
        getAdapter().notifyDataSetChanged();
    }
}
