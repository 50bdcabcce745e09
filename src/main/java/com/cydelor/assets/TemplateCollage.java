/*
 * Reads a collage template's config.json once, in the constructor, from the app's assets or from a
 * device folder, chosen by whether the path is absolute. It keeps the title, description, lock
 * flag and two parallel lists, one of cell rects and one of mask names, where the same index means
 * the same cell. A missing or malformed config leaves the template with zero cells instead of
 * throwing. Masks are not loaded up front: getMask opens and decodes one by name, through the same
 * open that read the config, each time it is called.
 */
package com.cydelor.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.melnetor.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A collage template: a folder holding config.json, in assets (a path such as "collage/c_2_1")
 * or on the device (an absolute path, for downloaded ones). config.json names the title, a
 * description, whether it is locked, and the cells of the square collage, each a rect
 * [left, top, right, bottom] in fractions of the side and, for a masked cell, the mask image
 * whose opaque part shows the photo.
 */
public class TemplateCollage {
    private static final String CONFIG = "config.json";
    private static final String TAG = "TemplateCollage";

    protected Context mContext;
    protected String mTitle;
    private String mPath;
    private String mDesc = "";
    private boolean mLock;
    /**
     * Parallel to mMasks: index i of both lists describes the same cell.
     */
    private List<RectF> mCells = new ArrayList<RectF>();
    private List<String> mMasks = new ArrayList<String>();

    public TemplateCollage(Context context, String path) {
        mContext = context;
        mPath = path;
        InputStream in = null;
        // open picks device or asset storage from mPath, so mPath must be set before this call.
        try {
            in = open(CONFIG);
            // The whole file is gathered in 1024-byte chunks before decoding, so a multi-byte
            // UTF-8 character split across two reads still decodes intact.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            JSONObject config = new JSONObject(bytes.toString("UTF-8"));
            // Without a title, the folder name is used: "collage/c_2_1" gives "c_2_1". If reading
            // fails before this line, mTitle stays null.
            mTitle = config.optString("title", new File(path).getName());
            mDesc = config.optString("desc");
            mLock = config.optBoolean("lock");
            // cells is required, and its absence throws JSONException, which leaves no cells; desc
            // and lock default to empty and false.
            JSONArray cells = config.getJSONArray("cells");
            for (int i = 0; i < cells.length(); i++) {
                JSONObject cell = cells.getJSONObject(i);
                JSONArray rect = cell.getJSONArray("rect");
                mCells.add(new RectF((float) rect.getDouble(0), (float) rect.getDouble(1),
                        (float) rect.getDouble(2), (float) rect.getDouble(3)));
                // null marks a cell without a mask and keeps this list the same length as mCells.
                mMasks.add(cell.optString("mask", null));
            }
        } catch (IOException | JSONException e) {
            // Not (yet) on the device, or not a template: no cells.
            LogUtil.d(TAG, "no template at " + path + ": " + e);
            // Both lists are emptied, so a config that failed partway leaves no half-read cells
            // and the two lists stay the same length.
            mCells.clear();
            mMasks.clear();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private InputStream open(String name) throws IOException {
        // A path with a leading separator is a device folder read from the file system; anything
        // else is resolved under assets, e.g. "collage/c_2_1" + "/config.json".
        if (mPath.startsWith(File.separator)) {
            return new FileInputStream(new File(mPath, name));
        }
        return mContext.getAssets().open(mPath + "/" + name);
    }

    public String getPath() {
        return mPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public boolean isLock() {
        return mLock;
    }

    public int getCellsCount() {
        return mCells.size();
    }

    /**
     * The cell's rect in fractions of the collage's side.
     */
    public RectF getCellRect(int index) {
        // Returns the stored RectF itself, so changing it changes the template; an index outside
        // 0..getCellsCount()-1 throws IndexOutOfBoundsException.
        return mCells.get(index);
    }

    public boolean hasMask() {
        for (String mask : mMasks) {
            if (mask != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cell's mask, or null when the cell shows its whole rect.
     */
    public Bitmap getMask(int index) {
        String name = mMasks.get(index);
        if (name == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = open(name);
            // Decodes a new Bitmap on every call, and the caller owns it.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.e(TAG, "no mask " + name + " in " + mPath);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
