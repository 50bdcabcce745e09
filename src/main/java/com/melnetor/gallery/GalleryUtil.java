/*
 * getPhotos queries images, then videos, into one list, sorts it newest first and groups it by
 * bucket_id. SplitPhotoInfoListByDate cuts a bucket's items into same-day runs.
 * FormatePhotoInfoListFromSplitedListForAdapter turns those runs into rows: a one-item TYPE_DATE
 * line per day, then rows of up to three items, with a TYPE_CAMERA item first when asked. The
 * static methods keep no state; the singleton only holds the date format that getDateStrFromTime
 * uses.
 */
package com.melnetor.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos and videos from MediaStore into buckets (newest first) and cuts a
 * bucket's items into the date rows and photo rows that LayoutAdapter shows.
 */
public class GalleryUtil {
    /**
     * The type marks an entry as a real media item, the camera tile or a date line, so one
     * PhotoInfo class can fill every cell of the grid.
     */
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_DATE = 2;
    /**
     * Items per photo row.
     */
    private static final int ROW_COUNT = 3;

    private static GalleryUtil sInstance;
    private DateFormat mDateFormat;

    /**
     * Row entry: _data is the file path and bucket_id its folder. Entries built by query are media
     * items; the camera and date entries are built with type changed and no path.
     */
    public static class PhotoInfo {
        public String _data;
        public long date_added;
        public int bucket_id;
        public int type = TYPE_PHOTO;
        private boolean mEnable = true;

        public boolean isVideo() {
            return false;
        }

        public boolean isEnable() {
            return mEnable;
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PhotoInfo)) {
                return false;
            }
            PhotoInfo other = (PhotoInfo) o;
            return type == other.type && (_data == null ? other._data == null : _data.equals(other._data));
        }

        @Override
        public int hashCode() {
            return _data == null ? type : _data.hashCode();
        }
    }

    /**
     * Adds the duration and size read from the video columns; isVideo lets callers tell it apart
     * without instanceof.
     */
    public static class VideoInfo extends PhotoInfo {
        long mDuration;
        int mWidth;
        int mHeight;

        @Override
        public boolean isVideo() {
            return true;
        }

        public long getDuration() {
            return mDuration;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getPath() {
            return _data;
        }
    }

    /**
     * getPhotos keeps count equal to innerItem's size; a new BucketInfo is empty, with id 0 and no
     * name or thumbnail.
     */
    public static class BucketInfo {
        public int bucket_id;
        public String bucket_display_name;
        public String thumb_data;
        public int count;
        public List<PhotoInfo> innerItem = new ArrayList<>();
    }

    public static GalleryUtil getInstance(Context context) {
        // Only the first call reads a context, taking the medium date style from the application
        // context; later calls ignore the argument.
        if (sInstance == null) {
            sInstance = new GalleryUtil();
            sInstance.mDateFormat = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getDateStrFromTime(long time) {
        // Takes milliseconds, as Date does.
        return mDateFormat.format(new Date(time));
    }

    /**
     * All images and videos of the media store, grouped by bucket. Items and buckets are ordered
     * newest first; a bucket's thumbnail is its newest item.
     */
    public static ArrayList<BucketInfo> getPhotos(ContentResolver resolver) {
        List<PhotoInfo> all = new ArrayList<>();
        Map<Integer, String> names = new HashMap<>();
        query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, all, names);
        query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, all, names);
        // The comparator returns -1 when a is newer, so larger date_added comes first;
        // Collections.sort is stable, so equal times keep query order, with images ahead of
        // videos.
        Collections.sort(all, new Comparator<PhotoInfo>() {
            @Override
            public int compare(PhotoInfo a, PhotoInfo b) {
                return a.date_added == b.date_added ? 0 : (a.date_added > b.date_added ? -1 : 1);
            }
        });
        // LinkedHashMap keeps insertion order, and items arrive newest first, so buckets come out
        // ordered by their newest item.
        Map<Integer, BucketInfo> buckets = new LinkedHashMap<>();
        for (PhotoInfo info : all) {
            BucketInfo bucket = buckets.get(info.bucket_id);
            if (bucket == null) {
                bucket = new BucketInfo();
                bucket.bucket_id = info.bucket_id;
                // The name recorded last for this id; videos are queried after images, so a
                // video's name wins.
                bucket.bucket_display_name = names.get(info.bucket_id);
                // The bucket's first item is its newest, which becomes the thumbnail.
                bucket.thumb_data = info._data;
                buckets.put(info.bucket_id, bucket);
            }
            bucket.innerItem.add(info);
            bucket.count++;
        }
        return new ArrayList<>(buckets.values());
    }

    private static void query(ContentResolver resolver, Uri uri, boolean video, List<PhotoInfo> out,
                              Map<Integer, String> names) {
        // The column order fixes the indices read below: 0 to 3 for every row, 4 to 6 only for
        // videos.
        String[] projection = video
                ? new String[]{"_data", "date_added", "bucket_id", "bucket_display_name", "duration", "width", "height"}
                : new String[]{"_data", "date_added", "bucket_id", "bucket_display_name"};
        Cursor cursor = null;
        try {
            // A null cursor skips the loop, so that URI adds nothing.
            cursor = resolver.query(uri, projection, null, null, "date_added DESC");
            while (cursor != null && cursor.moveToNext()) {
                PhotoInfo info = video ? new VideoInfo() : new PhotoInfo();
                info._data = cursor.getString(0);
                info.date_added = cursor.getLong(1);
                info.bucket_id = cursor.getInt(2);
                names.put(info.bucket_id, cursor.getString(3));
                if (video) {
                    VideoInfo videoInfo = (VideoInfo) info;
                    videoInfo.mDuration = cursor.getLong(4);
                    videoInfo.mWidth = cursor.getInt(5);
                    videoInfo.mHeight = cursor.getInt(6);
                }
                out.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Cuts a list ordered by date into runs of items added on the same day.
     */
    public static ArrayList<ArrayList<PhotoInfo>> SplitPhotoInfoListByDate(List<PhotoInfo> list) {
        ArrayList<ArrayList<PhotoInfo>> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int lastDay = -1;
        ArrayList<PhotoInfo> group = null;
        for (PhotoInfo info : list) {
            if (info == null) {
                continue;
            }
            // date_added is treated as seconds since the epoch; multiplying by 1000 gives the
            // milliseconds Calendar takes.
            calendar.setTimeInMillis(info.date_added * 1000L);
            // DAY_OF_YEAR is at most 366, so year*1000 + day is unique per day: day 45 of year Y
            // gives Y*1000+45, and the next day gives one more.
            int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            // Only neighbouring items are compared, so the input must already be ordered by date;
            // one day split by another day's items forms two groups, and null items are skipped
            // without ending a run.
            if (group == null || day != lastDay) {
                group = new ArrayList<>();
                result.add(group);
                lastDay = day;
            }
            group.add(info);
        }
        return result;
    }

    /**
     * One date line (a single TYPE_DATE item carrying the day's date_added) before each day's rows
     * of three items. With the camera on, the camera item leads the first row.
     */
    public static ArrayList<ArrayList<PhotoInfo>> FormatePhotoInfoListFromSplitedListForAdapter(
            ArrayList<ArrayList<PhotoInfo>> splited, boolean enableCamera) {
        ArrayList<ArrayList<PhotoInfo>> rows = new ArrayList<>();
        // Starting true when the camera is off means no camera item is ever added; otherwise it
        // goes only into the first non-empty group, and empty input gives no camera item at all.
        boolean cameraAdded = !enableCamera;
        for (ArrayList<PhotoInfo> group : splited) {
            if (group.isEmpty()) {
                continue;
            }
            PhotoInfo date = new PhotoInfo();
            date.type = TYPE_DATE;
            // The date line carries the first item's time, which getDateStrFromTime can format
            // after converting it to milliseconds.
            date.date_added = group.get(0).date_added;
            ArrayList<PhotoInfo> dateLine = new ArrayList<>();
            dateLine.add(date);
            rows.add(dateLine);

            // Copied so that inserting the camera item leaves the caller's group unchanged.
            List<PhotoInfo> items = new ArrayList<>(group);
            if (!cameraAdded) {
                items.add(0, newCameraInfo());
                cameraAdded = true;
            }
            // With the camera on, a first day of 5 photos becomes 6 items, giving rows [C,p1,p2]
            // and [p3,p4,p5]; a next day of 4 gives its date line, then [q1,q2,q3] and [q4].
            for (int i = 0; i < items.size(); i += ROW_COUNT) {
                rows.add(new ArrayList<>(items.subList(i, Math.min(i + ROW_COUNT, items.size()))));
            }
        }
        return rows;
    }

    public static PhotoInfo newCameraInfo() {
        PhotoInfo camera = new PhotoInfo();
        camera.type = TYPE_CAMERA;
        return camera;
    }

    public static boolean IsPhotoDateInfoLine(List<PhotoInfo> line) {
        // Checks the type as well as the size, so a photo row that holds one item is not mistaken
        // for a date line.
        return line != null && line.size() == 1 && line.get(0) != null && line.get(0).type == TYPE_DATE;
    }

    public static boolean isTypeCamera(PhotoInfo info) {
        return info != null && info.type == TYPE_CAMERA;
    }
}
