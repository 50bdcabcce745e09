package com.cydelor.shop.extension.view;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;

import java.util.List;

/**
 * Stands in for the shop's view interfaces.
 */
public interface IShopViews {
    interface IShopResourceRecommendView {
        void onShopResourceInfoAttached(List<ShopResourcePackageV2> packages, int resCategory);

        void unLockResource(ResourceInfo resourceInfo, OnBoolResultListener onBoolResultListener);
    }
}
