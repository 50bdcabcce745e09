/*
 * Pages a ViewPager through a list of photos and videos, showing photos as zoomable image views
 * loaded with Glide and videos as an inflated layout driven by a per-position VideoControl.
 * onBindView routes each position by its view type. setVideoData creates or reuses the
 * VideoControl stored in videoControls under that position, and destroyItem tears it down while
 * leaving it in the map. Because the adapter is also the page-change listener, scrolling and
 * selecting pages show or pause the videos on either side of the current page, and the host's
 * lifecycle calls fan out to every stored control. A path tag on each view lets getItemPosition
 * drop a removed page.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.adapter.RecyclerViewPagerAdapter;
import com.melnetor.gallery.helper.AlbumManager;
import com.melnetor.gallery.helper.AlbumSize;
import com.melnetor.gallery.widget.FixFullScreenVideoView;
import com.melnetor.selfie.AppConfig;
import com.cydelor.gallery.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImgViewPagerAdapter extends RecyclerViewPagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    private List<GalleryUtil.PhotoInfo> imgList;
    /**
     * Set by initPosition and updated by onPageSelected through setCurrentPosition.
     */
    private int currentPosition;
    private boolean firstEnter;
    /**
     * Bounds passed to AlbumManager.calSize when a video layout is sized; they stay 0 until
     * setSize is called, and whatever they hold at bind time is what the size is computed against.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Video controllers keyed by adapter position; destroyItem only deInits an entry, and entries
     * leave the map only in onDestroy.
     */
    ArrayMap<Integer, VideoControl> videoControls;

    public ImgViewPagerAdapter(Context context, List<GalleryUtil.PhotoInfo> imgList) {
        this.context = context;
        this.imgList = imgList;
        videoControls = new ArrayMap<>();
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    private String delete_tag;

    /**
     * Only records the path of the page to drop; the list is not changed here, and getItemPosition
     * compares this value against each view's path tag.
     */
    public void remove(String tag) {
        delete_tag = tag;
    }


    @Override
    public int getCount() {
        return imgList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getViewType(int position) {
        // Type 1 for videos and 0 for photos; onCreateView builds a PhotoPreView only for 0 and
        // inflates the video layout for anything else.
        return imgList.get(position).isVideo() ? 1 : 0;
    }

    @Override
    public View onCreateView(ViewGroup container, int viewType) {
        View view = null;
        if (viewType == 0) {
            PhotoPreView touchImageView = new PhotoPreView(context);
            touchImageView.enable();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            touchImageView.setLayoutParams(params);
            touchImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            view = touchImageView;

        } else {
            // Inflated without a parent; the video widgets inside are filled in lazily by
            // VideoControl.init when the page is bound.
            view = View.inflate(context, R.layout.item_gallery_video, null);
        }
        return view;
    }

    @Override
    public void onBindView(final int position, final View view) {
        final GalleryUtil.PhotoInfo info = imgList.get(position);
        // The path tag feeds getItemPosition, and the info tag is read back by the Glide
        // callbacks, so they update whatever item the view holds when loading ends rather than the
        // captured one.
        view.setTag(R.id.tag_position, info._data);
        view.setTag(R.id.data, info);

        if (view instanceof PhotoPreView) {
            final PhotoPreView touchImageView = (PhotoPreView) view;
            // Decoded as a bitmap, cached after transformation (RESOURCE), fitted to the view with
            // no animation; the outcome of the load is recorded in the item's enable flag.
            Glide.with(context).asBitmap().load(new File(imgList.get(position)._data))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.browse_defualt)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .fitCenter()
                            .dontAnimate()
                            .format(DecodeFormat.PREFER_ARGB_8888))
                    .into(new BitmapImageViewTarget(touchImageView) {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            GalleryUtil.PhotoInfo info = (GalleryUtil.PhotoInfo) view.getTag(R.id.data);
                            if (info != null) {
                                info.setEnable(false);
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            super.onResourceReady(bitmap, transition);
                            if (view != null && view instanceof PhotoPreView) {
                                GalleryUtil.PhotoInfo info = (GalleryUtil.PhotoInfo) view.getTag(R.id.data);

                                if (info != null) {
                                    info.setEnable(true);
                                }
                            }
                        }
                    });

        } else {
            // Any view that is not a PhotoPreView is treated as the video layout.
            setVideoData(position, view, info);

        }

    }


    private void setVideoData(int position, View view, GalleryUtil.PhotoInfo info) {
        // A control left in the map by destroyItem is reused; deInit cleared its isInited flag, so
        // init rebuilds it against the new view. If the same position is bound again without
        // destroyItem in between, init returns at once and the control keeps its old view.
        VideoControl control = videoControls.get(position);
        if (control == null) {
            control = new VideoControl(this);
        }

        control.init(position, view, info);

        videoControls.put(position, control);


    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Cancels any pending Glide load for this page so a late bitmap is not delivered to the
        // discarded view.
        Glide.with(context).clear((View)object);
        // The control is stopped and hidden but stays in videoControls, so setVideoData can reuse
        // it when the position is bound again.
        VideoControl control = videoControls.get(position);
        if (control != null) {
            control.deInit();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // While dragging, makes neighbouring video layouts visible: page 0 has only neighbour 1,
        // the last page only getCount()-2, any other page both sides. For example with 5 pages at
        // position 2, keys 1 and 3 are resumed.
        if (position == 0) {
            VideoControl control = videoControls.get(1);
            if (control != null) {
                control.onResume();
            }
        } else if (position == getCount() - 1 && getCount() > 1) {
            VideoControl control = videoControls.get(getCount() - 2);
            if (control != null) {
                control.onResume();
            }
        } else {
            VideoControl control = videoControls.get(position - 1);
            if (control != null) {
                control.onResume();
            }

            control = videoControls.get(position + 1);
            if (control != null) {
                control.onResume();
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentPosition(position);

        // Same neighbour choice as onPageScrolled but pausing, so the page just left stops its
        // video and shows the play icon; the selected page's own control is not touched.
        if (position == 0) {
            VideoControl control = videoControls.get(1);
            if (control != null) {
                control.onPause();
            }
        } else if (position == getCount() - 1 && getCount() > 1) {
            VideoControl control = videoControls.get(getCount() - 2);
            if (control != null) {
                control.onPause();
            }
        } else {
            VideoControl control = videoControls.get(position - 1);
            if (control != null) {
                control.onPause();
            }

            control = videoControls.get(position + 1);
            if (control != null) {
                control.onPause();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void initPosition(final int currentPosition) {
        this.currentPosition = currentPosition;
        firstEnter = true;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Forwards to every stored control, which only makes its layout visible again; no playback is
     * restarted.
     */
    public void onResume() {

        if (videoControls != null) {
            // ArrayMap is walked by index with keyAt; the map is not modified during this loop.
            for (int i = 0; i < videoControls.size(); i++) {
                int key = videoControls.keyAt(i);
                VideoControl control = videoControls.get(key);
                if (control != null) {
                    control.onResume();
                }
            }
        }
    }

    /**
     * Pauses every stored control's player and shows its play icon.
     */
    public void onPause() {
        if (videoControls != null) {
            for (int i = 0; i < videoControls.size(); i++) {
                int key = videoControls.keyAt(i);
                VideoControl control = videoControls.get(key);
                if (control != null) {
                    control.onPause();
                }
            }
        }

    }

    /**
     * Stops each control and removes it through the entry-set iterator, which is what allows
     * removal during the walk; an entry with a null value is left in place.
     */
    public void onDestroy() {
        if (videoControls != null) {
            for (Iterator<Map.Entry<Integer, VideoControl>> iterator = videoControls.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Integer, VideoControl> next = iterator.next();
                VideoControl videoControl = next.getValue();
                if (videoControl != null) {
                    videoControl.deInit();
                    iterator.remove();
                }
            }
        }

    }

    /**
     * Owns one video page's widgets and its MediaPlayer; the player is only known after the
     * prepared callback, so the playback paths check mVideoMediaPlayer for null first.
     */
    private class VideoControl implements View.OnClickListener {

        private FixFullScreenVideoView mVvShow;

        private ImageView mIvFrame;
        private ImageView mIvControl;
        private MediaPlayer mVideoMediaPlayer;

        /**
         * True between init and deInit; while set, further init calls do nothing.
         */
        private boolean isInited;
        private View mLayout;
        private Handler mHandler;
        /**
         * Weak link to the adapter; the handler stops touching the icon once the adapter has been
         * collected.
         */
        private WeakReference<ImgViewPagerAdapter> mReference;

        public VideoControl(ImgViewPagerAdapter oAdapter) {
            mReference = new WeakReference<>(oAdapter);
            // Main-looper handler so the play icon is always shown on the UI thread; message
            // contents are ignored.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (mReference != null && mReference.get() != null && mIvControl != null) {
                        mIvControl.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        public void init(int position, final View view, GalleryUtil.PhotoInfo info) {
            if (!isInited) {
                isInited = true;


                // Video items are expected to be VideoInfo; any other PhotoInfo reaching this path
                // would fail the cast.
                final GalleryUtil.VideoInfo videoInfo = (GalleryUtil.VideoInfo) info;

                mIvFrame = (ImageView) view.findViewById(R.id.iv_frame);
                mIvFrame.setVisibility(View.VISIBLE);
                mVvShow = (FixFullScreenVideoView) view.findViewById(R.id.vv_show);
                mVvShow.setVisibility(View.VISIBLE);

                mIvControl = (ImageView) view.findViewById(R.id.iv_control);
                mIvControl.setTag(R.id.data, info);
                mIvControl.setOnClickListener(this);

                mLayout = view.findViewById(R.id.layout_video);
                mLayout.setVisibility(View.VISIBLE);
                // The whole page also listens, so a tap outside the icon goes to onClick's pause
                // branch.
                view.setOnClickListener(this);

                // Thumbnail frame; whether it loads decides between the failure layout and the
                // playable layout below.
                Bitmap frame = AlbumManager.getAlbumConfig().getAlbumLoader().loadVideoFrameAtTime(view.getContext(), videoInfo);

                int videoWidth = 0;
                int videoHeight = 0;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvFrame.getLayoutParams();
                // No frame: show a failure image in a screen-width square, hide the video view and
                // disable the item, so the icon click never starts playback and no video path or
                // listeners are set.
                if (frame == null) {
                    mIvFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mIvFrame.setImageResource(R.drawable.img_picture_failed);
                    mVvShow.setVisibility(View.GONE);
                    videoInfo.setEnable(false);
                    params.width = AppConfig.getInstance().screenWidth;
                    params.height = AppConfig.getInstance().screenWidth;
                    mIvFrame.setLayoutParams(params);
                } else {
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    mIvFrame.setLayoutParams(params);
                    mVvShow.setVisibility(View.VISIBLE);
                    videoInfo.setEnable(true);

                    mIvFrame.setImageBitmap(frame);
                    if (frame != null){
                        videoWidth = frame.getWidth();
                        videoHeight = frame.getHeight();
                    }else if (videoInfo.getWidth() != 0 && videoInfo.getHeight() != 0){
                        videoWidth = videoInfo.getWidth();
                        videoHeight = videoInfo.getHeight();
                    }

                    // The layout takes the size AlbumManager.calSize derives from the frame size
                    // and the adapter's mWidth/mHeight, and that size is also stored in
                    // AlbumManager under the video path.
                    if (videoWidth != 0 && videoHeight != 0){
                        AlbumSize albumSize = AlbumManager.calSize(context, videoWidth, videoHeight, mWidth, mHeight);
                        AlbumManager.getInstance().put(videoInfo.getPath(), albumSize);

                        RelativeLayout.LayoutParams pms = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
                        pms.width = albumSize.getWidth();
                        pms.height = albumSize.getHeight();
                        mLayout.setLayoutParams(pms);
                    }




                    mVvShow.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            // Kept for onClick, onPause and completion; until this runs the field
                            // is null and those paths do nothing.
                            mVideoMediaPlayer = mp;

                            try {
                                // Rewinds to the first frame, then posts the message that shows
                                // the play icon, so the icon appears once playback is possible.
                                mVideoMediaPlayer.seekTo(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    });

                    mVvShow.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            // Returning true reports the error as handled.
                            mVvShow.stopPlayback();
                            return true;
                        }
                    });

                    // The prepared and error listeners are attached before the path is set, so
                    // they are in place when the view reports back.
                    mVvShow.setVideoPath(videoInfo.getPath());
                    mVvShow.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // After playback ends the video rewinds to its start and the play icon
                            // returns, ready for another tap.
                            try {
                                if (mVideoMediaPlayer != null) {
                                    mVideoMediaPlayer.seekTo(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Plays only if the item is enabled and the player is prepared and idle; the frame is
            // hidden so the video shows, and the icon goes INVISIBLE, keeping its layout slot.
            if (view.getId() == R.id.iv_control) {
                GalleryUtil.VideoInfo info = (GalleryUtil.VideoInfo) view.getTag(R.id.data);
                if (info != null && info.isEnable()) {
                    try {
                        if (mVideoMediaPlayer != null && !mVideoMediaPlayer.isPlaying()) {
                            mVideoMediaPlayer.start();

                            mIvFrame.setVisibility(View.GONE);
                            if(mIvControl != null) {
                                mIvControl.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Any other click (the page itself) pauses a playing video and shows the icon; a
                // paused or unprepared video is left alone.
                try {
                    if (mVideoMediaPlayer != null && mVideoMediaPlayer.isPlaying()) {
                        mVideoMediaPlayer.pause();
                        if(mIvControl != null) {
                            mIvControl.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Clearing isInited lets the next init rebuild this control for a freshly bound view; the
         * player reference is dropped so later calls see null until the next prepare.
         */
        public void deInit() {
            isInited = false;
            if (mVvShow != null) {
                mVvShow.stopPlayback();
                mVvShow.setVisibility(View.GONE);
            }
            if (mLayout != null) {
                mLayout.setVisibility(View.GONE);
            }
            if (mIvControl != null) {
                mIvControl.setVisibility(View.GONE);
            }
            mVideoMediaPlayer = null;
        }

        /**
         * Pauses only a playing player but always shows the icon; an IllegalStateException from
         * the player is caught and printed.
         */
        public void onPause() {
            try {
                if (mVideoMediaPlayer != null && mVideoMediaPlayer.isPlaying()){
                    mVideoMediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if(mIvControl != null){
                mIvControl.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only restores the layout visibility that deInit hid; it never starts playback.
         */
        public void onResume() {
            if (mLayout != null) {
                mLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // A view whose path tag matches delete_tag gets POSITION_NONE so the pager drops it on the
        // next data-set change; every other view gets the superclass answer.
        String thisTag = (String)(((View)object).getTag(R.id.tag_position));
        if (delete_tag != null && delete_tag.equals(thisTag)){
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
