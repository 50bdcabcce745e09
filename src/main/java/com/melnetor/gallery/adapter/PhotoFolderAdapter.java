/*
 * Lists album buckets in a RecyclerView, each row showing a square thumbnail, the folder name and
 * its item count. Thumbnails load through Glide, falling back to a direct decode of the same file
 * when Glide fails. Tapping a row stores its position as current, which later binds draw as
 * pressed, and posts the BucketInfo itself on EventBus. getItemViewType returns the position, so
 * each row has its own view type.
 */
package com.melnetor.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.util.BitmapUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.SimpleViewHolder> {

    private Context mContext = null;
    private List<GalleryUtil.BucketInfo> mDataImageList = new ArrayList<GalleryUtil.BucketInfo>();
    private int mPhotoItemWidth = 0;
    private Drawable mDrawableHolder = null;
    /**
     * Index of the row drawn pressed; it changes on click without a notify, so the highlight moves
     * only when rows are bound again.
     */
    private int mCurrentPosition = 0;

    public PhotoFolderAdapter(Context context, List<GalleryUtil.BucketInfo> list, int thumbWidth){
        mContext = context;
        mDataImageList = list;
        mPhotoItemWidth = thumbWidth;
        mDrawableHolder = context.getResources().getDrawable(R.drawable.image_loding_cover2);
    }

    public void updateData(List<GalleryUtil.BucketInfo> list) {
        mDataImageList = list ;
        notifyDataSetChanged();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_photofolder_item_view, parent, false);

        return new SimpleViewHolder(view, mPhotoItemWidth);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        Log.v("onBindViewHolder" , ""+position);
        holder.mIvImage.setVisibility(View.VISIBLE);
        final GalleryUtil.BucketInfo info = mDataImageList.get(position);
        holder.itemView.setPressed(position == mCurrentPosition);

        final String thumbPath = info.thumb_data;
        holder.mTvFolderName.setText(info.bucket_display_name);
        holder.mTvPhotoNum.setText(""+info.count);


        // Loads a 120x120 centre-cropped thumbnail over a shared placeholder, without animation.
        Glide.with(mContext)
                .load(Uri.fromFile(new File(thumbPath)))
                .apply(new RequestOptions().override(120, 120).centerCrop().placeholder(mDrawableHolder).dontAnimate())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        // Fallback when Glide fails: the thumbnail file is decoded directly at the
                        // same 120x120 size, and kept over Glide's placeholder once decoded.
                        Bitmap bitmap = BitmapUtil.getBitmap(thumbPath,120, 120);
                        holder.mIvImage.setImageBitmap(bitmap);

                        // Returning true tells Glide the failure is handled; when the direct
                        // decode also gives null, false lets Glide finish its own failure
                        // handling.
                        return bitmap != null;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        // Returning false lets Glide set the loaded drawable itself.
                        return false;
                    }
                })
                .into(holder.mIvImage);

        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time.
                mCurrentPosition = position;
                EventBus.getDefault().post(info);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Unlike PhotoAdapter, a null list is not handled here, so the list must never be null.
        return mDataImageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct type per position keeps RecyclerView from sharing holders between rows, so
        // each row inflates its own view.
        return position;//no need to reuse view
    }

    public static class SimpleViewHolder  extends RecyclerView.ViewHolder{
        public ImageView mIvImage = null;
        public TextView mTvFolderName = null;
        public TextView mTvPhotoNum = null;


        public SimpleViewHolder(View itemView, int itemWidth) {
            super(itemView);
            mIvImage   = (ImageView)itemView.findViewById(R.id.iv_data);
            mTvFolderName   = (TextView)itemView.findViewById(R.id.tv_foldername);
            mTvPhotoNum = (TextView)itemView.findViewById(R.id.tv_photonum);

            // Forces the thumbnail to a square of the given width.
            ViewGroup.LayoutParams lParams = mIvImage.getLayoutParams();
            lParams.height=itemWidth;
            lParams.width=itemWidth;
            mIvImage.setLayoutParams(lParams);
        }
    }
}
