package com.melnetor.selfie.widget;

import android.app.Activity;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;

import java.util.List;

/**
 * Stands in for the billing service: purchases of resources and of VIP. It answers unpaid unless
 * a test's own call has set setPurchased(true) or setVip(true).
 */
public class ResourcePurchaseUtil {
    private static boolean sPurchased;
    private static boolean sVip;

    public static void setPurchased(boolean purchased) {
        sPurchased = purchased;
    }

    public static void setVip(boolean vip) {
        sVip = vip;
    }

    public static boolean isVip() {
        return sVip;
    }

    /**
     * Asks to buy the listed resources (both a template and a filter when bothTypes is set).
     */
    public void showPurchaseUnlockDialog(List<ResourceInfo> unlockList, boolean bothTypes, Activity activity, OnBoolResultListener listener) {
        listener.onResultAttached(sPurchased);
    }
}
