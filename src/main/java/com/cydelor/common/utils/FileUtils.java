/*
 * Resolves a Uri to a filesystem path, querying the media store's data column when the Uri is not
 * a file Uri.
 */
package com.cydelor.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {
    /**
     * The file path behind uri: a file:// Uri names it, a content:// Uri of the media store holds
     * it in its _data column. null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path, so no content resolver query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // query can return null, for example when no provider matches, and that becomes a null
        // path.
        if (cursor == null) {
            return null;
        }
        // The finally block closes the cursor on every path, including when getString throws.
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
