package com.melnetor.ads.setting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.util.LogUtil;

/**
 * Stands in for the ad SDK's ad on the share page: a load only logs, nothing is fetched.
 */
public class ShareAds {
    public static void loadAd(Activity activity) {
        loadAd(activity, null, null);
    }

    public static void loadAd(Activity activity, ViewGroup adContainer, View.OnClickListener onClose) {
        LogUtil.d("ShareAds", "load share ad for " + activity.getClass().getSimpleName());
    }
}
