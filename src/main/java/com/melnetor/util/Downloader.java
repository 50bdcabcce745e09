/*
 * Runs each download on its own background thread: it streams the body to the zip path, unpacks it
 * beside the zip, and then deletes the zip. Progress, success and failure all go through post,
 * which queues them on the main thread in the order they were posted, so success or failure
 * arrives after the last progress call. Any IOException from either step ends the run as a single
 * failure.
 */
package com.melnetor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a resource zip over HTTP and unpacks it into the folder of the zip's name without
 * ".zip"; the listener hears the progress in percent and the result on the main thread.
 */
public class Downloader {
    private static final String TAG = "Downloader";

    public interface ResourceDownloadListener {
        void onDownloadSucceed();

        void onDownloadFailed(String strErr);

        void onDownloading(int process);
    }

    /**
     * Bound to the main looper, so listener calls run on the UI thread whatever thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void downloadResource(Context context, final ResourceDownloadListener listener, final String url, final String zipPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zip = new File(zipPath);
                try {
                    download(url, zip, listener);
                    // The folder is the zip path with a trailing ".zip" removed; for example,
                    // /x/res.zip unpacks into /x/res.
                    unzip(zip, new File(zipPath.replaceAll("\\.zip$", "")));
                    post(listener, -1, null);
                } catch (IOException e) {
                    LogUtil.e(TAG, "download " + url + " failed: " + e);
                    // String.valueOf turns a null message into non-null text, so post still takes
                    // the failure branch.
                    post(listener, 0, String.valueOf(e.getMessage()));
                } finally {
                    // Runs after success or failure alike, so the zip is removed after either
                    // outcome.
                    zip.delete();
                }
            }
        }, TAG).start();
    }

    /**
     * Posts progress (0..100), success (-1) or, with an error text, failure.
     */
    private void post(final ResourceDownloadListener listener, final int process, final String err) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error text is checked first, so a failure is reported even though it carries
                // a process value of 0.
                if (err != null) {
                    listener.onDownloadFailed(err);
                } else if (process < 0) {
                    listener.onDownloadSucceed();
                } else {
                    listener.onDownloading(process);
                }
            }
        });
    }

    private void download(String url, File zip, ResourceDownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length, and the percent then
            // stays 0.
            long total = connection.getContentLength();
            zip.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(zip);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Example: 20000 bytes read in 8192-byte chunks give 40, 81 and 100 percent.
                    // Posting only on a change keeps it to at most one main-thread post per
                    // percent value.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != last) {
                        last = percent;
                        post(listener, percent, null);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            int count = 0;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An entry can name a file inside folders that have no directory entry of their
                // own, so the parent folders are made here.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
                count++;
            }
            // A file that isn't a zip yields no entries, and a zip holding only folders yields no
            // files; both end as a failure.
            if (count == 0) {
                throw new IOException("not a zip");
            }
        } finally {
            in.close();
        }
    }
}
