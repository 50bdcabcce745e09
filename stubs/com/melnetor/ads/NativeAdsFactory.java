/*
 * Stand-in for the ad SDK's native ads, with no ad network. Each position holds at most one ad.
 * A load answers on the main thread: loaded when the device is online, dropped when offline.
 * A loaded ad renders into the view binder set for its position (its title names the position)
 * and then calls the binder's listener; setViewBinder renders a loaded ad on a later turn of the
 * main thread, and loads the position when nothing is loading or loaded yet.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.ad.utils.DebugUtil;
import com.melnetor.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class NativeAdsFactory {
    public interface AdsListener {
        void render();

        void onClicked();
    }

    private static class Ad {
        boolean loaded;
        boolean rendered;
    }

    private static final Map<Integer, Ad> sAds = new HashMap<Integer, Ad>();
    private static final Map<Integer, ViewBinder> sBinders = new HashMap<Integer, ViewBinder>();
    private static final Map<Integer, AdsListener> sListeners = new HashMap<Integer, AdsListener>();

    public static void init(Activity activity) {
        DebugUtil.logV("native ads ready for " + activity.getClass().getSimpleName());
    }

    public static boolean isLoading(int position) {
        return sAds.containsKey(position) && !sAds.get(position).loaded;
    }

    public static boolean isLoaded(int position) {
        return sAds.containsKey(position) && sAds.get(position).loaded;
    }

    public static boolean isRendered(int position) {
        return sAds.containsKey(position) && sAds.get(position).rendered;
    }

    /** The stand-in's ads are the SDK's own, which carry no privacy badge of an ad network. */
    public static boolean isNativeUfotoAd(int position) {
        return true;
    }

    public static void reloadAd(final Context context, final int position) {
        final Ad ad = new Ad();
        sAds.put(position, ad);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sAds.get(position) != ad) {
                    return;
                }
                if (!CommonUtil.isNetworkAvailable(context)) {
                    sAds.remove(position);
                    return;
                }
                ad.loaded = true;
                render(position);
            }
        });
    }

    public static void setViewBinder(final int position, ViewBinder binder, AdsListener listener) {
        sBinders.put(position, binder);
        sListeners.put(position, listener);
        if (isLoaded(position)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isLoaded(position)) {
                        render(position);
                    }
                }
            });
        } else if (!isLoading(position)) {
            reloadAd(binder.activity, position);
        }
    }

    public static void clearViewBinder(int position) {
        sBinders.remove(position);
        sListeners.remove(position);
    }

    public static void remove(int position) {
        sAds.remove(position);
    }

    public static void destroy() {
        sAds.clear();
        sBinders.clear();
        sListeners.clear();
    }

    private static void render(int position) {
        ViewBinder binder = sBinders.get(position);
        if (binder == null) {
            return;
        }
        ((TextView) binder.mainView.findViewById(binder.titleId)).setText("Ad " + position);
        sAds.get(position).rendered = true;
        sListeners.get(position).render();
    }
}
