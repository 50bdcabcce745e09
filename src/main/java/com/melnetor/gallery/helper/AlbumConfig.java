/*
 * newBuilder().build() always yields a config whose loader is DefaultLoader. loadAlbumFile sends
 * photos to Glide at the given size. It sends videos to a background thread that reads the first
 * frame, checks and fills AlbumManager's cache, and posts the bitmap to the listener on the main
 * thread. The blocking loadVideoFrameAtTime does the read, and the threaded overload calls it.
 */
package com.melnetor.gallery.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryUtil;

/**
 * Album settings; its loader puts images into views with Glide and reads video frames with
 * MediaMetadataRetriever, keeping frames in AlbumManager's cache.
 */
public class AlbumConfig {
    private AlbumLoader mAlbumLoader;

    public static Builder newBuilder(Context context) {
        // The context is not used; each call returns a fresh Builder.
        return new Builder();
    }

    public AlbumLoader getAlbumLoader() {
        return mAlbumLoader;
    }

    public static class Builder {
        public AlbumConfig build() {
            AlbumConfig config = new AlbumConfig();
            config.mAlbumLoader = new DefaultLoader();
            return config;
        }
    }

    private static class DefaultLoader implements AlbumLoader {
        /**
         * Bound to the main looper, so runnables posted from worker threads run on the UI thread.
         */
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void loadImage(ImageView view, String path, int width, int height) {
            // override resizes to width by height pixels, and centerCrop fills that area by
            // cropping the excess.
            Glide.with(view.getContext()).load(path)
                    .apply(new RequestOptions().override(width, height).centerCrop()).into(view);
        }

        @Override
        public void loadAlbumFile(final ImageView view, GalleryUtil.PhotoInfo info, int width, int height) {
            // Videos ignore width and height; the frame is set at its own size when it arrives,
            // and a null frame clears the image.
            if (info.isVideo()) {
                loadVideoFrameAtTime(view, info, new OnResultListener() {
                    @Override
                    public void onResultLoaded(ImageView v, GalleryUtil.PhotoInfo i, Bitmap bm) {
                        v.setImageBitmap(bm);
                    }
                });
            } else {
                loadImage(view, info._data, width, height);
            }
        }

        /** The video's first frame, or null when the file has none that can be read. */
        @Override
        public Bitmap loadVideoFrameAtTime(Context context, GalleryUtil.PhotoInfo info) {
            // The cache is keyed by file path, so a frame read once skips the retriever
            // afterwards.
            Bitmap frame = AlbumManager.getInstance().getBitMap(info._data);
            if (frame != null) {
                return frame;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(info._data);
                // The one-argument call asks for a frame at time 0 microseconds, which means the
                // start of the video.
                frame = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                frame = null;
            } finally {
                // release runs on every path to free the retriever; an error from release itself
                // is dropped so it cannot replace the result.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
            // Only real frames are cached, so a file that failed is tried again on the next call.
            if (frame != null) {
                AlbumManager.getInstance().addCache(info._data, frame);
            }
            return frame;
        }

        @Override
        public void loadVideoFrameAtTime(final ImageView view, final GalleryUtil.PhotoInfo info,
                                         final OnResultListener listener) {
            // Starts one new thread per call, which keeps the blocking frame read off the calling
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap frame = loadVideoFrameAtTime(view.getContext(), info);
                    // The listener always runs on the main thread, also when the frame is null.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResultLoaded(view, info, frame);
                        }
                    });
                }
            }, "videoFrame").start();
        }
    }
}
