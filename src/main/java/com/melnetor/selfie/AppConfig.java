/*
 * A process-wide singleton that holds the application context and the screen width, and reads and
 * writes small settings stored on the device through SharedPreferencesUtil. init must run before
 * the settings are used: until then reads answer 0 or false and writes are dropped. isVipAds is
 * passed straight through to the billing helper.
 */
package com.melnetor.selfie;

import android.content.Context;

import com.melnetor.selfie.widget.ResourcePurchaseUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.melnetor.util.SharedPreferencesUtil;

public class AppConfig {
    /**
     * Holds one day string; the ad counts as loaded only on a matching day, so a new day reads
     * false without anything being cleared.
     */
    private static final String KEY_FLASH_AD_LOADED_DAY = "main_flash_ad_loaded_day";
    private static AppConfig sInstance;

    /**
     * Read once, when the singleton is first created.
     */
    public int screenWidth = ScreenSizeUtil.getScreenWidth();

    private Context mContext;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    /**
     * Keeps the application context that the settings below and ResourceOrder read; the pages
     * that start the app's work call it first.
     */
    public void init(Context context) {
        // The application context is kept rather than the caller, so the singleton does not hold
        // on to a page.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * An int setting kept on the device, 0 until one is stored.
     */
    public int getPreference(String key) {
        return mContext == null ? 0 : (Integer) SharedPreferencesUtil.get(mContext, key, 0);
    }

    /**
     * Keeps the day (yyyy-MM-dd) on which the launch ad loaded.
     */
    public void setTodayMainFlashAdLoadedTrue(String today) {
        if (mContext != null) {
            SharedPreferencesUtil.put(mContext, KEY_FLASH_AD_LOADED_DAY, today);
        }
    }

    /**
     * Whether the launch ad loaded on the given day.
     */
    public boolean getTodayMainFlashAdLoaded(String today) {
        // The stored day defaults to empty, so with nothing stored the answer is false; today must
        // not be null.
        return mContext != null && today.equals(SharedPreferencesUtil.get(mContext, KEY_FLASH_AD_LOADED_DAY, ""));
    }

    /**
     * VIP is bought: it removes the ads and unlocks every resource. The billing answers.
     */
    public boolean isVipAds() {
        return ResourcePurchaseUtil.isVip();
    }
}
