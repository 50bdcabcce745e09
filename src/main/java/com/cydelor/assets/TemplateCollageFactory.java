/*
 * Builds the list of templates whose cell count equals the requested number. It constructs a
 * TemplateCollage for every downloaded folder, then for every asset folder, and keeps only the
 * matches. Downloaded ones come first, and each group is in name order.
 */
package com.cydelor.assets;

import android.content.Context;

import com.melnetor.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists the templates for a number of photos: those downloaded to the device first, then those
 * shipped in assets.
 */
public class TemplateCollageFactory {
    private static final String ASSET_DIR = "collage";
    /**
     * Downloaded templates sit in this folder of the app's files, one folder each.
     */
    public static final String DOWNLOAD_DIR = "new_collage_list";

    public static List<TemplateCollage> getTemplateCollages(Context context, int cellCount) {
        List<TemplateCollage> list = new ArrayList<TemplateCollage>();
        // listFiles gives null when the download folder does not exist yet, and then nothing is
        // added.
        File[] downloaded = new File(context.getFilesDir(), DOWNLOAD_DIR).listFiles();
        if (downloaded != null) {
            // Files compare by path, which gives a stable name order.
            Arrays.sort(downloaded);
            for (File dir : downloaded) {
                if (dir.isDirectory()) {
                    add(list, new TemplateCollage(context, dir.getAbsolutePath()), cellCount);
                }
            }
        }
        try {
            // One folder per template; some asset managers list the files within, so each entry
            // counts by its folder.
            Set<String> folders = new TreeSet<String>();
            for (String name : context.getAssets().list(ASSET_DIR)) {
                // The TreeSet drops repeats and sorts: "c_2_1/config.json" and "c_2_1" both give
                // "c_2_1".
                folders.add(name.split("/")[0]);
            }
            for (String folder : folders) {
                add(list, new TemplateCollage(context, ASSET_DIR + "/" + folder), cellCount);
            }
        } catch (IOException e) {
            // A failure here still returns the downloaded templates gathered above.
            LogUtil.e("TemplateCollageFactory", "no templates in assets: " + e);
        }
        return list;
    }

    private static void add(List<TemplateCollage> list, TemplateCollage template, int cellCount) {
        // A template whose config failed to read has 0 cells, so it is kept only when cellCount is
        // 0.
        if (template.getCellsCount() == cellCount) {
            list.add(template);
        }
    }
}
