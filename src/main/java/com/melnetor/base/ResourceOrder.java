/*
 * Stores one int per locked resource in a private SharedPreferences file, keyed by category and
 * name. add writes an entry, containsInPurchaseOrShareList reads it with 0 as the default, and
 * deleteFromPurchaseOrShareList removes it only when the status matches. Every call opens the file
 * through AppConfig's context, so that context must be set first.
 */
package com.melnetor.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.selfie.AppConfig;

/**
 * The resources that still need unlocking, kept on the device: each entry is a category and a
 * name with its status, 1 to unlock by sharing, 2 by purchase. A resource not listed is free.
 */
public class ResourceOrder {
    private static final String SP_NAME = "resource_order";

    /**
     * Looked up on every call instead of cached, so nothing here holds the preferences object.
     */
    private static SharedPreferences sp() {
        return AppConfig.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Category 9 with name "grid" gives "9/grid"; the slash keeps category 1 with name "2x" apart
     * from category 12 with name "x".
     */
    private static String key(int category, String name) {
        return category + "/" + name;
    }

    /**
     * Records a downloaded resource by its shop type; a free one (0) is not listed.
     */
    public static void add(int shopType, int category, String name) {
        // Shop type 0 writes nothing and does not clear an entry already stored; values other than
        // 1 and 2 are ignored too.
        if (shopType == 1 || shopType == 2) {
            // apply writes to disk in the background, but the next read in this process already
            // sees the new value.
            sp().edit().putInt(key(category, name), shopType).apply();
        }
    }

    /**
     * 0 when the resource is free, else its status: 1 share, 2 purchase.
     */
    public static int containsInPurchaseOrShareList(int category, String name) {
        return sp().getInt(key(category, name), 0);
    }

    /**
     * Drops the resource from the list of the given status, once it is unlocked.
     */
    public static void deleteFromPurchaseOrShareList(int status, int category, String name) {
        // A status that does not match leaves the entry in place: with 2 stored, a delete for
        // status 1 does nothing.
        if (containsInPurchaseOrShareList(category, name) == status) {
            sp().edit().remove(key(category, name)).apply();
        }
    }
}
