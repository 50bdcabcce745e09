/*
 * Small UI helpers: resource and display lookups on a Context, plus two ways to move work between
 * threads, a main-thread Handler and a single background thread.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UIUtils {
    /**
     * Bound to the main Looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One background thread, so that the tasks posted to it run in the order they were posted.
     */
    private static final ExecutorService SUB = Executors.newSingleThreadExecutor();

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px, where truncation would give 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static View inflate(Context context, int layoutId) {
        // With a null parent, the root's layout_ attributes from the XML are not turned into
        // LayoutParams here.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static void postToMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postToMain(Runnable runnable, long delayMillis) {
        // The delay counts from now. The runnable still runs on the UI thread.
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void postToSub(Runnable runnable) {
        // The runnable starts only after every task posted earlier has finished.
        SUB.execute(runnable);
    }
}
