/*
 * Base for the main page launch (flash) ad controllers: it keeps the activity, handler and
 * creation time, tracks pause and stop flags, and offers empty hooks for subclasses to fill.
 * Builder collects the activity and handler and returns a MainPageInterstitialFlashAdController
 * after running initControls and then initAd. The per-day helpers write and read an AppConfig
 * marker keyed by today's yyyy-MM-dd string.
 */
package com.melnetor.ads.mainpage;

import android.app.Activity;
import android.os.Handler;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.LaunchAnimView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseMainPageFlashAdController {

    protected Activity activity = null;
    protected Handler handler = null;
    protected LaunchAnimView launchAnimView;
    protected boolean stopped = false; // whether it has been stopped
    protected boolean paused = false; // whether it has been paused
    /**
     * Set at construction so subclasses can measure how long after creation an ad finished
     * loading.
     */
    protected final long startTimeMillis;
    public BaseMainPageFlashAdController(Activity activity, Handler handler){
        startTimeMillis = System.currentTimeMillis();
        this.activity = activity;
        this.handler = handler;
    }

    public void initControls() {

    }

    public void initAd() {

    }

    public void onPause() {
        // Only ever set, never cleared in this class; subclasses read it to skip showing an ad
        // once the activity has paused.
        paused = true;
    }

    public void onStop() {
        stopped = true;
    }

    public void destroy() {

    }

    public void hideLaunch() {

    }

    public boolean isLaunchClose(){
        return false;
    }

    protected void recordTodayFlashAdLoaded(){
        // Formatted in the default time zone, so the marker moves to a new key at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        AppConfig.getInstance().setTodayMainFlashAdLoadedTrue(today);
    }

    /**
     * Returns the AppConfig flag for today's date string, the same key recordTodayFlashAdLoaded
     * writes.
     */
    public static boolean canShowTodayMainFlashAd(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        return AppConfig.getInstance().getTodayMainFlashAdLoaded(today);
    }

    public static class Builder{
        Activity context = null;
        Handler handler = null;

        public Builder addContext(Activity context){
            this.context = context;
            return this;
        }
        public Builder addHandler(Handler handler){
            this.handler = handler;
            return this;
        }

        /**
         * Always builds MainPageInterstitialFlashAdController. initControls() runs before initAd() so
         * views exist before the ad load starts.
         */
        public BaseMainPageFlashAdController builder(){
            BaseMainPageFlashAdController controller = new MainPageInterstitialFlashAdController(context, handler);
            controller.initControls();
            controller.initAd();
            return controller;
        }
    }
}
