package com.cydelor.shop.extension.model;

import com.cydelor.assets.TemplateCollageFactory;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ResourceInfo;
import com.melnetor.selfie.AppConfig;

import java.io.File;

/**
 * Stands in for the shop's resource paths: a downloaded resource is a folder named after it in
 * its category's folder of the app's files (collage templates in new_collage_list).
 */
public class ResourceUtil {
    public static String getResourceLocalPath(ResourceInfo info) {
        String dir = info.getCategory() == 9 ? TemplateCollageFactory.DOWNLOAD_DIR : "resource_" + info.getCategory();
        File files = AppConfig.getInstance().getContext().getFilesDir();
        return new File(new File(files, dir), info.getResourceName()).getAbsolutePath();
    }

    public static String getResourceLocalPath(ShopResourcePackageV2 info) {
        return getResourceLocalPath(info.getResourceInfo());
    }
}
