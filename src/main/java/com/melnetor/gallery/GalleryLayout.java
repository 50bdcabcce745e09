/*
 * Holds one RecyclerView with a vertical LinearLayoutManager and swaps its adapter. updateData
 * builds a LayoutAdapter for a bucket, and updateFolders builds a PhotoFolderAdapter. mType
 * records which one is shown, and the single sticky-header decoration reads it, so date headers
 * are asked for only over photos. The two enable flags are read only when updateData builds its
 * adapter, so they must be set before that call.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melnetor.gallery.adapter.LayoutAdapter;
import com.melnetor.gallery.adapter.PhotoFolderAdapter;
import com.melnetor.util.DensityUtil;

import java.util.List;

/**
 * The gallery picker: one list that shows either a bucket's date-grouped photo grid (type 1) or
 * the bucket folders (type 2).
 */
public class GalleryLayout extends FrameLayout {
    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_FOLDERS = 2;

    private RecyclerView mRecyclerView;
    private LayoutAdapter mPhotoAdapter;
    private StickyDecoration mStickyDecoration;
    /**
     * Read only inside updateData; a later change takes effect on the next updateData.
     */
    private boolean mEnableCameraView = true;
    /**
     * Passed to each new LayoutAdapter by updateData; it does not reach an adapter already built.
     */
    private boolean mEnableLongClick = true;
    /**
     * Switched together with the adapter by updateData and updateFolders; read by the header
     * decoration and getType.
     */
    private int mType = TYPE_PHOTOS;

    public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void enableCameraView(boolean enable) {
        mEnableCameraView = enable;
    }

    public void enableLongClick(boolean enable) {
        mEnableLongClick = enable;
    }

    /** Shows the bucket's items as date rows; a null bucket shows an empty grid. */
    public void updateData(Style style, GalleryUtil.BucketInfo bucket, Activity activity) {
        if (bucket == null) {
            // An empty BucketInfo stands in for null, so LayoutAdapter is always given a bucket.
            bucket = new GalleryUtil.BucketInfo();
        }
        if (mPhotoAdapter != null) {
            // Each updateData replaces the adapter, so the previous one gets onDestroy before it
            // is dropped.
            mPhotoAdapter.onDestroy();
        }
        mPhotoAdapter = new LayoutAdapter(style, activity, bucket, mRecyclerView, mEnableCameraView);
        mPhotoAdapter.enableLongClick(mEnableLongClick);
        // The decoration is created and attached only once; later calls reuse it, because adding
        // it again would draw its headers twice.
        if (mStickyDecoration == null) {
            mStickyDecoration = StickyDecoration.Builder.init(new StickyDecoration.GroupListener() {
                @Override
                public String getGroupName(int position) {
                    // Looked up on every call, so it follows whichever adapter is current; in
                    // folder mode it returns null without asking the photo adapter.
                    return mType == TYPE_PHOTOS && mPhotoAdapter != null ? mPhotoAdapter.getDateTime(position) : null;
                }
            }).setGroupTextColor(Color.DKGRAY).build();
            mRecyclerView.addItemDecoration(mStickyDecoration);
        }
        // Set before setAdapter, so the decoration already sees photo mode during the first layout
        // of the new adapter.
        mType = TYPE_PHOTOS;
        mRecyclerView.setAdapter(mPhotoAdapter);
    }

    public void updateFolders(List<GalleryUtil.BucketInfo> buckets) {
        mType = TYPE_FOLDERS;
        // mPhotoAdapter is kept, so getPhotoAdapter and getStyle still answer for the last bucket
        // while the folders are shown.
        mRecyclerView.setAdapter(new PhotoFolderAdapter(getContext(), buckets, DensityUtil.dip2px(getContext(), 60)));
    }

    public int getType() {
        return mType;
    }

    public LayoutAdapter getPhotoAdapter() {
        return mPhotoAdapter;
    }

    public boolean ismPhotoAdapterNull() {
        return mPhotoAdapter == null;
    }

    public Style getStyle() {
        return mPhotoAdapter == null ? null : mPhotoAdapter.getStyle();
    }

    /** Leaves EDIT for SINGLE and lets the selection go. */
    public void changeMode() {
        if (mPhotoAdapter != null) {
            mPhotoAdapter.changeMode(Style.SINGLE);
        }
    }

    public void clickDeleteBtn() {
        if (mPhotoAdapter != null) {
            mPhotoAdapter.clickDeleteBtn();
        }
    }
}
