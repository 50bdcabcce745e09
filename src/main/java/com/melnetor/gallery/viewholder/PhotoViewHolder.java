/*
 * Looks up a grid cell's child views once and forces the cell to be square at the given width, so
 * the adapter can bind any item without further lookups.
 */
package com.melnetor.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.gallery.R;

/** One square grid cell: the thumbnail, the video duration bar, the expand icon, the camera entry. */
public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public PhotoView photoView;
    public View mVideoLayout;
    public TextView mTvDuration;
    public ImageView ivBrowse;
    public View mRlCameraLayout;

    public PhotoViewHolder(View itemView, int itemWidth) {
        super(itemView);
        photoView = (PhotoView) itemView.findViewById(R.id.photo_view);
        mVideoLayout = itemView.findViewById(R.id.layout_video_info);
        mTvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
        ivBrowse = (ImageView) itemView.findViewById(R.id.iv_browse);
        mRlCameraLayout = itemView.findViewById(R.id.rl_camera);
        // getLayoutParams must be non-null here or the next line throws; both sides take
        // itemWidth, so 360 gives a 360×360 cell.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        itemView.setLayoutParams(params);
    }
}
