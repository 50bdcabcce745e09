/*
 * Base for managers that keep button infos in a private app file and refresh them from a server on
 * a background thread. Subclasses supply refreshFromServer. Saving and reading share this object's
 * lock, so one manager never reads while it is writing. Each file holds a JSON array of
 * BaseButtonInfo.toJson objects.
 */
package com.cydelor.service;

import android.content.Context;

import com.cydelor.service.homebutton.HomeButtonInfo;
import com.melnetor.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps button infos in local files and refreshes them from a server off the main thread.
 */
public abstract class BaseManager {
    private static final String TAG = "BaseManager";
    /**
     * Appended to every file name, so a name "home" is stored as "homeconfig".
     */
    private static final String FILE_SUFFIX = "config";
    protected String mKey;
    protected String mSaveFileName;
    /**
     * Set through setUpdateListener for subclasses. Nothing in this class calls it.
     */
    protected UpdateListener mUpdateListeren;

    public interface UpdateListener {
        boolean hasDownloadedBmp(String url);

        void getHomeBtnData(List<HomeButtonInfo> list, boolean ready);

        boolean canClearConfigFile(String tag);
    }

    protected BaseManager(String key, String saveFileName) {
        mKey = key;
        mSaveFileName = saveFileName;
    }

    public void setUpdateListener(UpdateListener listener) {
        mUpdateListeren = listener;
    }

    protected abstract void refreshFromServer(Context context);

    /**
     * Starts a new thread on every call, so refreshFromServer runs off the caller's thread and has
     * to handle its own concurrency.
     */
    protected void delayUpdateFromServer(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshFromServer(context);
            }
        }).start();
    }

    /**
     * A null array leaves the old file untouched, whereas an empty array overwrites it with "[]".
     */
    protected synchronized void saveButtonInfos(Context context, String fileName, BaseButtonInfo[] infos) {
        if (infos == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (BaseButtonInfo info : infos) {
                array.put(info.toJson());
            }
            // MODE_PRIVATE replaces any previous contents of the file instead of appending.
            FileOutputStream out = context.openFileOutput(fileName + FILE_SUFFIX, Context.MODE_PRIVATE);
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "save " + fileName + " failed: " + e);
        }
    }

    /**
     * Returns the saved infos, or an empty list when nothing was saved.
     */
    protected synchronized List<BaseButtonInfo> readButtonInfos(Context context, String fileName) {
        List<BaseButtonInfo> list = new ArrayList<BaseButtonInfo>();
        try {
            // A missing file makes openFileInput throw. That lands in the catch and yields an
            // empty list, and unparsable content does the same.
            JSONArray array = new JSONArray(BaseServer.readText(context.openFileInput(fileName + FILE_SUFFIX)));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Entries come back as base BaseButtonInfo objects, whatever subclass was saved,
                // with only the base keys read.
                list.add(new BaseButtonInfo(object));
            }
        } catch (Exception e) {
            // Entries read before a failure are kept. For example, if entry 3 is not an object,
            // entries 0 to 2 are returned.
            LogUtil.d(TAG, "no saved " + fileName);
        }
        return list;
    }
}
