package com.cydelor.shop.extension.model.info;

import com.melnetor.base.ResourceInfo;

/**
 * Stands in for the shop's resource package: its title, thumbnail and zip URLs, and the resource
 * (category, name = title, shopType 0 free, 1 share, 2 purchase).
 */
public class ShopResourcePackageV2 {
    private final String mThumburl;
    private final String mPackageurl;
    private final ResourceInfo mResourceInfo;

    public ShopResourcePackageV2(int category, String title, String thumburl, String packageurl, int shopType) {
        mThumburl = thumburl;
        mPackageurl = packageurl;
        mResourceInfo = new ResourceInfo(category, title).setShopType(shopType);
    }

    public String getTitle() {
        return mResourceInfo.getResourceName();
    }

    public String getThumburl() {
        return mThumburl;
    }

    public String getPackageurl() {
        return mPackageurl;
    }

    public ResourceInfo getResourceInfo() {
        return mResourceInfo;
    }
}
