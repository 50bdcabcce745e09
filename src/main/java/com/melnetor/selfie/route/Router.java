/*
 * Resolves a path to an activity class through a lazily built map; a Builder then gathers extras
 * and starts that class. The map is filled on the first lookup by scanning the package's declared
 * activities for the @Activity annotation, and later lookups reuse it. Callers go through
 * getInstance, then build, any putExtra calls, and exec.
 */
package com.melnetor.selfie.route;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cydelor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts an activity by its path: the paths are read from the @Activity annotations of the
 * activities that the manifest declares.
 */
public class Router {
    /**
     * Lazy singleton; getInstance is synchronized so two threads can't each create a router.
     */
    private static Router mInstance;
    private Map<String, Class<?>> mRoutes;

    public static synchronized Router getInstance() {
        if (mInstance == null) {
            mInstance = new Router();
        }
        return mInstance;
    }

    public Builder build(String path) {
        return new Builder(path);
    }

    /**
     * Synchronized so the map is built once even when lookups race; when two activities carry the
     * same path, the one read last overwrites the earlier entry.
     */
    private synchronized Class<?> find(Context context, String path) {
        if (mRoutes == null) {
            mRoutes = new HashMap<String, Class<?>>();
            try {
                ActivityInfo[] activities = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                // A null activities array is read as empty, which leaves the map empty.
                for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                    try {
                        Class<?> clazz = Class.forName(info.name);
                        Activity route = clazz.getAnnotation(Activity.class);
                        if (route != null) {
                            mRoutes.put(route.path(), clazz);
                        }
                    } catch (ClassNotFoundException e) {
                        LogUtils.e("Router", "no class " + info.name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e("Router", e.toString());
            }
        }
        return mRoutes.get(path);
    }

    /**
     * An inner class, so each Builder belongs to the Router that made it and looks paths up
     * through that router's find.
     */
    public class Builder {
        private final String mPath;
        /**
         * The extras are copied onto the intent at exec; a later putExtra with the same key
         * replaces the earlier value.
         */
        private final Bundle mExtras = new Bundle();

        Builder(String path) {
            mPath = path;
        }

        public Builder putExtra(String key, String value) {
            mExtras.putString(key, value);
            return this;
        }

        public Builder putExtra(String key, int value) {
            mExtras.putInt(key, value);
            return this;
        }

        /**
         * Starts the activity of the path; an unknown path starts nothing.
         */
        public void exec(android.app.Activity activity) {
            // A negative request code asks for no result, so this behaves as a plain start.
            exec(activity, -1);
        }

        /**
         * Starts the activity of the path for a result; an unknown path starts nothing.
         */
        public void exec(android.app.Activity activity, int requestCode) {
            Class<?> clazz = find(activity, mPath);
            if (clazz == null) {
                LogUtils.e("Router", "no activity for " + mPath);
                return;
            }
            activity.startActivityForResult(new Intent(activity, clazz).putExtras(mExtras), requestCode);
        }
    }
}
