package com.cydelor.shop.extension.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.view.IShopViews.IShopResourceRecommendView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the shop server's recommendations: the packages of a category are those a run
 * or test set with setResources. A request answers on the main thread with those not yet on the
 * device.
 */
public class ShopResourceRecommendPresenter {
    private static final Map<Integer, List<ShopResourcePackageV2>> sResources = new HashMap<Integer, List<ShopResourcePackageV2>>();
    private IShopResourceRecommendView mView;

    public ShopResourceRecommendPresenter(Context context) {
    }

    public static synchronized void setResources(int category, List<ShopResourcePackageV2> packages) {
        sResources.put(category, packages);
    }

    public static synchronized List<ShopResourcePackageV2> getResources(int category) {
        List<ShopResourcePackageV2> packages = sResources.get(category);
        return packages == null ? new ArrayList<ShopResourcePackageV2>() : new ArrayList<ShopResourcePackageV2>(packages);
    }

    public void registeListener(IShopResourceRecommendView view) {
        mView = view;
    }

    public void requestReourcesAsync(final int category) {
        final List<ShopResourcePackageV2> packages = new ArrayList<ShopResourcePackageV2>();
        for (ShopResourcePackageV2 info : getResources(category)) {
            if (!new File(ResourceUtil.getResourceLocalPath(info)).exists()) {
                packages.add(info);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.onShopResourceInfoAttached(packages, category);
                }
            }
        });
    }
}
