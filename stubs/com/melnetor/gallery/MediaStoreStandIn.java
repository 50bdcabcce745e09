package com.melnetor.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's media store (authority "media"): it answers from the image and video
 * files under external storage, as the system's scan would, and deletes a file by its _data path.
 * Runs and tests register it for the "media" authority.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VIDEO_EXT = {".mp4", ".3gp", ".mkv", ".webm"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // selection and selectionArgs are ignored, so every matching file comes back; MediaStore
        // filters rows by them.
        boolean video = uri.getPathSegments().contains("video");
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), video ? VIDEO_EXT : IMAGE_EXT, files);
        // Only DESC is read and rows are always ordered by modification time, whereas MediaStore
        // sorts by the given columns.
        final boolean desc = sortOrder != null && sortOrder.toUpperCase(Locale.US).contains("DESC");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int order = Long.compare(a.lastModified() / 1000, b.lastModified() / 1000);
                return desc ? -order : order;
            }
        });
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            MediaMetadataRetriever retriever = null;
            if (video) {
                retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getPath());
                } catch (RuntimeException e) {
                    retriever = null;
                }
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = value(projection[c], file, retriever);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File file, MediaMetadataRetriever retriever) {
        String parent = file.getParentFile().getPath();
        switch (column) {
            case "_data":
                return file.getPath();
            case "date_added":
                // Modification time here; MediaStore's date_added is when the file entered the
                // store.
                return file.lastModified() / 1000;
            case "bucket_id":
                return parent.toLowerCase(Locale.US).hashCode();
            case "bucket_display_name":
                return file.getParentFile().getName();
            case "duration":
                return metadata(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            case "width":
                // Images get 0 width and height here, as no retriever is made for them; MediaStore
                // fills these from the image.
                return metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case "height":
                return metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            default:
                return null;
        }
    }

    private static long metadata(MediaMetadataRetriever retriever, int key) {
        String value = retriever == null ? null : retriever.extractMetadata(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    private static void collect(File dir, String[] extensions, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, extensions, out);
            } else {
                for (String ext : extensions) {
                    if (child.getName().toLowerCase(Locale.US).endsWith(ext)) {
                        out.add(child);
                    }
                }
            }
        }
    }

    /** Only "_data=?" is understood: the file at that path is deleted. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if ("_data=?".equals(selection) && selectionArgs != null && new File(selectionArgs[0]).delete()) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
