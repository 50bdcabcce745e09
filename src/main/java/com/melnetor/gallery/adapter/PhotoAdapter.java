/*
 * Fills a RecyclerView grid with gallery photos and videos, shaping each cell by the current Style
 * (MULTI, SINGLE, EDIT, DEL) held by a shared IStyleController. The position-based
 * onBindViewHolder sends camera entries to a camera tile and every other entry to the PhotoInfo
 * overload. That overload loads a thumbnail (a video frame through AlbumLoader, images through
 * Glide), applies the per-style browse and long-click behaviour, and installs a click listener.
 * Clicks read the style again when they happen and report through EventBus as PhotoEvent,
 * BrowseEvent or ModeEvent. The edit selection lives in the controller, which this adapter only
 * forwards to.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.helper.AlbumLoader;
import com.melnetor.gallery.helper.AlbumManager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.gallery.widget.PhotoView;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.util.ToastUtil;
import com.cydelor.gallery.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> implements IStyleController {
    /**
     * Held weakly so the adapter does not keep the activity alive; once it is cleared,
     * onCreateViewHolder returns a null holder and position binding returns early.
     */
    WeakReference<Activity> activityRef = null;
    /**
     * Owns the current style and the edit list; every IStyleController method of this adapter
     * forwards here.
     */
    IStyleController styleController = null;
    List<GalleryUtil.PhotoInfo> photoList;
    int itemWidth;
    /**
     * Zero-pads to two digits for getTime, e.g. 5 becomes "05".
     */
    private final DecimalFormat FORMAT = new DecimalFormat("00");

    public PhotoAdapter(Activity activity, @NonNull IStyleController styleController, int itemWidth, List<GalleryUtil.PhotoInfo> photoList) {
        this.activityRef = new WeakReference<>(activity);
        this.styleController = styleController;
        this.itemWidth = itemWidth;
        this.photoList = photoList ;
    }

    /**
     * Swaps the list reference and redraws every cell; there is no diffing.
     */
    public void updateImg(List<GalleryUtil.PhotoInfo> photoList) {
        this.photoList = photoList ;
        notifyDataSetChanged();
    }

    /**
     * Decorates the PhotoView only here, not on rebind: type 1 with a translucent bound colour and
     * check drawable for the selectable styles, type 2 with a delete drawable for DEL. Returns
     * null when the activity is gone.
     */
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder = null;
        if(activityRef != null && activityRef.get() != null) {
            View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.gallery_photo_view, parent, false);
            holder = new PhotoViewHolder(view, itemWidth);
            PhotoView photoView = holder.photoView;
            Style style = getStyle();
            switch(style){
                case MULTI:
                case SINGLE:
                case EDIT:
                    photoView.setType(1);
                    photoView.setBoundColor(Color.parseColor("#66000000"));
                    photoView.setCheckedDrawable(activityRef.get().getResources().getDrawable(R.mipmap.check));
                    break;
                case DEL:
                    photoView.setType(2);
                    photoView.setDelDrawable(activityRef.get().getResources().getDrawable(R.mipmap.delete));
                    break;
            }
        }
        return holder;
    }

    /**
     * 格式化视频时长，时间，string类型
     */
    private String getTime(long time) {
        // Splits milliseconds into total hours, minutes within the hour and seconds within the
        // minute; hours appear only when non-zero. Example: 3,725,000 ms is 3725 s, giving 1 h, 2
        // min, 5 s and "01:02:05"; 65,000 ms gives "01:05".
        long second = time / 1000;
        int hours = (int) (second / 3600);
        int minute = (int) (second / 60 % 60);
        int seconds = (int) (second % 60);

        // A video shorter than a second is shown as 00:01, so 400 ms becomes "00:01" rather than
        // "00:00".
        if (second < 1) {
            seconds = 1;
        }
        String secondsStr = FORMAT.format(seconds);
        String minuteStr = FORMAT.format(minute);
        String result = minuteStr + ":" + secondsStr;
        if (hours > 0) {
            return FORMAT.format(hours) + ":" + result;
        } else {
            return result;
        }
    }


    /**
     * Binds one real photo or video; the camera entry never reaches this method.
     */
    public void onBindViewHolder(PhotoViewHolder holder, GalleryUtil.PhotoInfo info){
        if(info == null)
            return;

        final PhotoView photoView = holder.photoView;
        // The view is tagged with its item so asynchronous loads can tell whether the view has
        // since been recycled for another item.
        photoView.setTag(R.id.data,info);
        final Style style = getStyle();
        // Glide decode size in pixels, smaller in DEL style.
        int imageSize = 120;
        if (style == Style.DEL) {
            imageSize = 100;
        }
        if (info instanceof GalleryUtil.VideoInfo) {
            holder.mVideoLayout.setVisibility(View.VISIBLE);
            final TextView durationView = holder.mTvDuration;
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(getTime(((GalleryUtil.VideoInfo) info).getDuration()));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageResource(R.drawable.image_loding_cover);
            AlbumManager.getAlbumConfig().getAlbumLoader().loadVideoFrameAtTime(photoView, info, new AlbumLoader.OnResultListener() {
                @Override
                public void onResultLoaded(ImageView view, GalleryUtil.PhotoInfo tInfo, Bitmap frame) {
                    // A frame is applied only if the view still shows the item it was requested
                    // for. A null frame marks the item disabled, hides the duration and shows the
                    // failure image; the disabled flag later blocks browsing and opening in SINGLE
                    // style.
                    GalleryUtil.PhotoInfo tag = (GalleryUtil.PhotoInfo) view.getTag(R.id.data);
                    if (tag != null && tag.equals(tInfo) ) {
                        if (frame != null) {
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageBitmap(frame);
                            tag.setEnable(true);
                        } else {
                            tag.setEnable(false);
                            durationView.setVisibility(View.GONE);
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageResource(R.drawable.img_picture_failed);
                        }
                    }
                }
            });

        } else {
            holder.mVideoLayout.setVisibility(View.GONE);
            // A NullPointerException while starting the load is swallowed so binding continues
            // with the style setup below.
            try {
                Glide.with(activityRef.get())
                        .asBitmap()
                        .load(info._data)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(imageSize, imageSize)
                                .dontAnimate()
                                .error(R.drawable.img_picture_failed)
                                .placeholder(R.drawable.image_loding_cover)
                        )
                        .into(photoView);
            } catch (NullPointerException ne) {
            }
        }
        switch (style) {
            case MULTI:
            {
                // MULTI clears any selection mark and long-click; the browse icon opens the item
                // through BrowseEvent.
                photoView.setSelect(false);
                photoView.setOnLongClickListener(null);
                holder.ivBrowse.setVisibility(enableBrowse() ? View.VISIBLE : View.GONE);
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new BrowseEvent(info));
                    }
                });
            }
            break;

            case SINGLE:
            {
                holder.ivBrowse.setVisibility(enableBrowse() ? View.VISIBLE : View.GONE);
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only items whose enable flag is set are browsed; others show the
                        // invalid-video toast.
                        if (info != null && info.isEnable()) {
                            EventBus.getDefault().post(new BrowseEvent(info));
                            if (activityRef != null && activityRef.get() != null) {
                                OnEvent_2_61.onEventWithArgs(activityRef.get(), "gallery_item_click", "type", "expand");
                            }
                        } else {
                            ToastUtil.showShortToast(activityRef.get(), R.string.invalid_video_file);
                        }
                    }
                });
                photoView.setSelect(false);
                // Long-press in SINGLE style enters edit mode, adds the item to the edit list
                // once, and posts ModeEvent with the normal-mode flag and whether the edit list is
                // empty.
                if (enableLongClick()) {
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // onLongClick returns false, so the press would also count as a click;
                            // removing the click listener first stops that, until the item is
                            // bound again.
                            photoView.setOnClickListener(null);
                            changeMode();

                            if (!containsInEditList(info)) {
                                addIntoEditList(info);
                            }

                            EventBus.getDefault().post(new ModeEvent(isNormalMode(), (getEditList() != null && getEditList().isEmpty())));
                            return false;
                        }
                    });
                }

            }
            break;

            case EDIT:
            {
                // Selection comes from the controller; a selected video hides its duration.
                boolean contains = PhotoAdapter.this.containsInEditList(info);
                if (info instanceof GalleryUtil.VideoInfo) {
                    holder.mTvDuration.setVisibility(contains ? View.GONE : View.VISIBLE);
                }
                photoView.setSelect(contains);
                photoView.setOnLongClickListener(null);
                holder.ivBrowse.setVisibility(View.GONE);
            }
            break;

            case DEL:
            {
                holder.ivBrowse.setVisibility(View.GONE);
                // DEL cells hand the path to the PhotoView and have no browse icon or long-press.
                photoView.setPath(info._data);
                photoView.setOnLongClickListener(null);
            }
            break;
        }

        // Installed for all styles; the switch uses the style at click time, not the one captured
        // at bind time.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (getStyle()){
                    case MULTI:
                        EventBus.getDefault().post(new PhotoEvent(Style.MULTI, info));
                        break;
                    case SINGLE:
                        if (activityRef != null && activityRef.get() != null) {
                            OnEvent_2_61.onEventWithArgs(activityRef.get(), "gallery_item_click", "type", "image");
                        }
                        GalleryUtil.PhotoInfo tag = (GalleryUtil.PhotoInfo) view.getTag(R.id.data);
                        if (!tag.isVideo()) {
                            // Decodes bounds only, so no pixels are allocated; an outWidth of 0 or
                            // less means the file cannot be decoded, and the click stops after a
                            // toast.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(info._data, options);
                            if (options.outWidth <= 0) {
                                ToastUtil.showShortToast(activityRef.get(), R.string.invalid_file);
                                break;
                            }
                        } else {
                            // Videos whose frame failed to load were marked disabled and are
                            // refused.
                            if (!tag.isEnable()) {
                                ToastUtil.showShortToast(activityRef.get(), R.string.invalid_video_file);
                                break;
                            }
                        }
                        // Dims the cell to 0.7 alpha for 500 ms as press feedback; videos open
                        // through BrowseEvent and images through PhotoEvent.
                        photoView.setAlpha(0.7f);
                        if (info.isVideo()) {
                            EventBus.getDefault().post(new BrowseEvent(info));
                        } else {
                            EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoView.setAlpha(1.0f);
                            }
                        }, 500);
                        break;
                    case EDIT:
                    {
                        // Toggles membership. contains holds the state before the toggle, so the
                        // duration reappears when a video is deselected.
                        boolean contains = containsInEditList(info);
                        if (!contains) {
                            photoView.setSelect(true);
                            addIntoEditList(info);
                        } else {
                            removeFromEditList(info);
                            photoView.setSelect(false);
                        }
                        if (info instanceof GalleryUtil.VideoInfo) {
                            holder.mTvDuration.setVisibility(contains ? View.VISIBLE : View.GONE);
                        }
                        EventBus.getDefault().post(new ModeEvent(isNormalMode(),
                                (getEditList() != null && getEditList().isEmpty())));
                    }
                        break;

                    case DEL:
                        // Only posts the delete request and redraws; removing the item is left to
                        // the subscriber.
                        EventBus.getDefault().post(new PhotoEvent(Style.DEL, info));
                        notifyDataSetChanged();
                        break;
                }
            }
        });
    }


    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Leaves the holder unbound while the activity is gone.
        if(activityRef == null || activityRef.get() == null || holder == null)
            return;

        GalleryUtil.PhotoInfo info = photoList.get(position);
        // The camera entry hides the photo and video layers, shows the camera layout and posts
        // ToCameraEvent from the whole item.
        if (GalleryUtil.isTypeCamera(info)) {
            holder.mVideoLayout.setVisibility(View.GONE);
            final PhotoView photoView = holder.photoView;
            photoView.setVisibility(View.GONE);
            holder.mRlCameraLayout.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ToCameraEvent());
                }
            });
        } else {
            // Restores photo visibility, since a holder may have been used for the camera tile
            // before.
            holder.photoView.setVisibility(View.VISIBLE);
            holder.mRlCameraLayout.setVisibility(View.GONE);
            onBindViewHolder(holder, info);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (photoList == null) ? 0: photoList.size();
    }

    @Override
    public Style getStyle() {
        return styleController.getStyle();
    }

    @Override
    public boolean changeMode() {
        return styleController.changeMode();
    }

    @Override
    public boolean isNormalMode() {
        return styleController.isNormalMode();
    }

    @Override
    public boolean containsInEditList(GalleryUtil.PhotoInfo info) {
        return styleController.containsInEditList(info);
    }

    @Override
    public void addIntoEditList(GalleryUtil.PhotoInfo info) {
        styleController.addIntoEditList(info);
    }

    @Override
    public void removeFromEditList(GalleryUtil.PhotoInfo info) {
        styleController.removeFromEditList(info);
    }

    @Override
    public List<GalleryUtil.PhotoInfo> getEditList() {
        return styleController.getEditList();
    }

    @Override
    public boolean enableLongClick() {
        // Long-press is also disabled when the activity was started to pick content.
        return styleController.enableLongClick() && !isThirdPartAction();
    }

    @Override
    public boolean enableBrowse() {
        return styleController.enableBrowse();
    }


    /**
     * True only for an ACTION_GET_CONTENT or ACTION_PICK intent; false when the activity is gone.
     */
    public boolean isThirdPartAction(){
        if(activityRef == null || activityRef.get() == null)
            return false;

        String action = activityRef.get().getIntent().getAction();
        if(!TextUtils.isEmpty(action)
                &&(action.equals(Intent.ACTION_GET_CONTENT)
                    ||action.equals(Intent.ACTION_PICK))) {
            return true;
        }

        return false;
    }
}
