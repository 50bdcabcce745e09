/*
 * Turns one row of the outer list into a nested three-column grid. The constructor uses the row
 * view itself as a RecyclerView, and bindViewWithData fills it through a PhotoAdapter that is
 * created on the first bind and reused after that.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.adapter.PhotoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the date-grouped list: a grid of up to three cells. A null row is the lone camera
 * item shown when there are no photos.
 */
public class PhotoParentLayoutViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView mRecyclerView;
    private PhotoAdapter mPhotoAdapter;

    public PhotoParentLayoutViewHolder(Context context, View itemView) {
        super(itemView);
        // The item view must itself be a RecyclerView; any other view fails this cast.
        mRecyclerView = (RecyclerView) itemView;
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    }

    public void bindViewWithData(RecyclerView.Adapter<?> parent, Activity activity, int itemWidth,
                                 List<GalleryUtil.PhotoInfo> list, IStyleController controller) {
        // A null row becomes a one-item list holding the camera entry, so the grid never binds
        // null.
        if (list == null) {
            list = new ArrayList<>();
            list.add(GalleryUtil.newCameraInfo());
        }
        // The adapter is built on the first bind only. Later binds of a recycled holder pass just
        // the new list to updateImg, so their activity, itemWidth and controller are not applied.
        if (mPhotoAdapter == null) {
            mPhotoAdapter = new PhotoAdapter(activity, controller, itemWidth, list);
            mRecyclerView.setAdapter(mPhotoAdapter);
        } else {
            mPhotoAdapter.updateImg(list);
        }
    }
}
