/*
 * Describes a shop template that is not on the device yet. The inherited constructor reads
 * config.json at path only if it is there; before the download it is not, so the template has zero
 * cells. The cell count, title, thumbnail and zip url therefore come from setters, each returning
 * this so they chain. After the zip is unpacked into path, trans2Template reads the real template
 * from that folder.
 */
package com.cydelor.assets;

import android.content.Context;

import com.melnetor.base.ResourceInfo;

/**
 * A template offered by the shop and not downloaded yet: path is where its folder will be, the
 * zip at zipUrl holds that folder's files.
 */
public class YunTemplateCollage extends TemplateCollage {
    private ResourceInfo mResourceInfo;
    private int mCellsCount;
    private String mThumbUrl;
    private String mZipUrl;

    public YunTemplateCollage(Context context, String path) {
        super(context, path);
    }

    public YunTemplateCollage setShopResourcePackageV2(ResourceInfo resourceInfo) {
        mResourceInfo = resourceInfo;
        return this;
    }

    /**
     * How the template unlocks once downloaded: 0 free, 1 share, 2 purchase.
     */
    public int getShopType() {
        // Without shop data the template counts as free.
        return mResourceInfo == null ? 0 : mResourceInfo.getShopType();
    }

    @Override
    public int getCellsCount() {
        // Returns the count given to setCellsCount, 0 until then, and ignores any cells read from
        // the folder.
        return mCellsCount;
    }

    public YunTemplateCollage setCellsCount(int cellsCount) {
        mCellsCount = cellsCount;
        return this;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public YunTemplateCollage setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
        return this;
    }

    public YunTemplateCollage setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    public YunTemplateCollage setZipUrl(String zipUrl) {
        mZipUrl = zipUrl;
        return this;
    }

    /**
     * The downloaded template, read from its folder.
     */
    public TemplateCollage trans2Template() {
        // A new instance, so it has cells only once the folder holds config.json, and it carries
        // none of the shop fields.
        return new TemplateCollage(mContext, getPath());
    }
}
