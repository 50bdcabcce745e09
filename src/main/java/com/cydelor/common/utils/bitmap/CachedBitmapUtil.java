/*
 * Downloads an image once per url into a file under the app cache, named by the MD5 of the url,
 * and decodes later calls straight from that file. A failed download deletes its partial file, so
 * the next call tries again.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import okio.ByteString;

/**
 * Images fetched over HTTP, kept in the module's cache folder so that each url is fetched once.
 */
public class CachedBitmapUtil {
    /**
     * Call off the main thread. null when the image can't be fetched or decoded.
     */
    public static Bitmap decodeBitmapHTTP(Context context, String url) {
        // The MD5 hex of the UTF-8 url is a fixed 32-character name, so any url maps to a valid
        // file name and the same url always maps to the same file.
        File file = new File(context.getCacheDir(), ChallengeSdk.CACHE_DIR + "/bitmap/" + ByteString.encodeUtf8(url).md5().hex());
        // An existing file is decoded without going to the network again.
        if (!file.exists()) {
            // The result of mkdirs is ignored. A folder that could not be made shows up as an
            // IOException from FileOutputStream.
            file.getParentFile().mkdirs();
            try {
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the loop stops on any value not
                // above 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                LogUtils.e("CachedBitmapUtil", e.toString());
                // Deleting the partial file keeps a cut-off download from being decoded as a
                // cached image later.
                file.delete();
                return null;
            }
        }
        // decodeFile returns null when the file is not a decodable image.
        return BitmapFactory.decodeFile(file.getPath());
    }
}
