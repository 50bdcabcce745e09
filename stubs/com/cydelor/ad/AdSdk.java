/*
 * Stand-in for the ad SDK's entry point. The real SDK fetches an ad configuration from its server,
 * which can't be had here: no configuration is fetched, so none is held and no position is
 * switched off by it.
 */
package com.cydelor.ad;

public class AdSdk {
    private static AdSdk sInstance;

    public static synchronized AdSdk getInstance() {
        if (sInstance == null) {
            sInstance = new AdSdk();
        }
        return sInstance;
    }

    /** The fetched ad configuration: none here. */
    public Object getmAdConfig() {
        return null;
    }

    public boolean isAdOff(int position) {
        return false;
    }
}
