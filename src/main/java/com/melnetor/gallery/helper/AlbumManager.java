/*
 * Keeps one shared AlbumManager holding gallery state: a byte-bounded LRU bitmap cache keyed by
 * URL, a map of per-URL AlbumSize values, and a default AlbumConfig built on first request. The
 * cache is created lazily by any add or get, and both collections are locked around each access.
 * calSize is a standalone helper that fits one aspect ratio into given bounds.
 */
package com.melnetor.gallery.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;

import com.melnetor.gallery.GalleryUtil;
import com.cydelor.common.utils.UIUtils;

import java.util.List;

public class AlbumManager{
    private static LruCache<String, Bitmap> mCache;
    private ArrayMap<String, AlbumSize> mAlbumSizes = new ArrayMap<>();
    private static AlbumConfig sAlbumConfig;
    private List<GalleryUtil.PhotoInfo> imageList;
    private GalleryUtil.PhotoInfo albumInfo;

    /**
     * The holder class is initialised only on its first use here, so the instance is created once,
     * when first requested.
     */
    public static AlbumManager getInstance() {
        return AlbumManager.Singleton._instance;
    }

    private static class Singleton{
        private static final AlbumManager _instance = new AlbumManager();
    }


    /**
     * Capacity is in bytes because sizeOf returns each bitmap's byte count. It is an eighth of the
     * maximum heap, falling back to 10 MiB if that comes out non-positive.
     */
    private void checkCache() {
        if (mCache == null) {
            int size = (int) (Runtime.getRuntime().maxMemory() / 8);
            if (size <= 0) {
                size = 10 * 1024 * 1024;
            }
            mCache = new LruCache<String, Bitmap>(size) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return getBitmapSize(key, value);
                }

                protected int getBitmapSize(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
        }
    }

    public void addCache(String url, Bitmap bitmap) {
        checkCache();
        synchronized (mCache) {
            mCache.put(url, bitmap);
        }
    }

    public Bitmap getBitMap(String url) {
        checkCache();
        synchronized (mCache) {
            return mCache.get(url);
        }
    }

    public static AlbumConfig getAlbumConfig() {
        if (sAlbumConfig == null) {
            sAlbumConfig = AlbumConfig.newBuilder(null).build();
        }
        return sAlbumConfig;
    }

    public void put(String url, AlbumSize size) {
        synchronized (mAlbumSizes) {
            mAlbumSizes.put(url, size);
        }
    }

    public AlbumSize getAlbumSize(String url) {
        synchronized (mAlbumSizes) {
            // Gives null for a URL that was never put.
            return mAlbumSizes.get(url);
        }
    }

    /**
     * Fits the new aspect ratio into the old bounds; shrinks the bounds first when the ratios match.
     */
    public static AlbumSize calSize(Context context, int newW, int newH, int oldW, int oldH) {
        if (oldW / (oldH * 1f) == newW / (newH * 1f)) {
            oldW -= UIUtils.dp2px(context, 10);
            oldH -= UIUtils.dp2px(context, 20);
        }
        // newW must be non-zero. Example: new 100x200 in old 300x400 gives h = 600 > 400, so the
        // width becomes 200 and the result is 200x400. New 200x100 in the same bounds gives h =
        // 150, so the result is 300x150.
        int h = oldW * newH / newW;
        if (h > oldH) {
            oldW = oldH * newW / newH;
        } else
            oldH = h;
        return new AlbumSize(oldW, oldH);
    }
}
