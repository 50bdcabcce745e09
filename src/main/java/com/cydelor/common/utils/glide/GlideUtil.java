/*
 * One-shot image fetch built as a chain: getInstance, then setImageUrl and addListener, then
 * download, which hands the loaded bitmap or a failure to the callback. The url is captured when
 * download starts and passed back with the bitmap, so a caller that shares one callback across
 * downloads can tell the results apart.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Fetches one image with Glide and hands the bitmap to a callback.
 */
public class GlideUtil {
    /**
     * Glide.with uses this context to scope the request.
     */
    private final Context mContext;
    private String mUrl;
    private Callback mCallback;

    private GlideUtil(Context context) {
        mContext = context;
    }

    /**
     * A new request each call.
     */
    public static GlideUtil getInstance(Context context) {
        return new GlideUtil(context);
    }

    /**
     * A remote url or a local file path.
     */
    public GlideUtil setImageUrl(String url) {
        mUrl = url;
        return this;
    }

    public GlideUtil addListener(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void download() {
        // Copying mUrl into a final local fixes the url for this load, even if setImageUrl runs
        // again before it completes.
        final String url = mUrl;
        // asBitmap makes Glide decode to a Bitmap, so an animated GIF arrives as its first frame.
        Glide.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // mCallback is read when the load ends, not when it starts. A listener set later
                // is the one told, and a null listener drops the result.
                if (mCallback != null) {
                    mCallback.onResourceReady(resource, url);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (mCallback != null) {
                    mCallback.onLoadFailed();
                }
            }
        });
    }

    /**
     * Receives either the bitmap together with the url it came from, or a bare notice that the
     * load failed.
     */
    public interface Callback {
        void onResourceReady(Bitmap resource, String imageUrl);

        void onLoadFailed();
    }
}
