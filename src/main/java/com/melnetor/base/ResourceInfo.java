/*
 * Category and name are fixed at construction. Action and shop type start at 0 and are set through
 * chaining setters before the object is posted. ACTION_RESOURCE_NOTIFY and ACTION_RESOURCE_USE are
 * the two action values.
 */
package com.melnetor.base;

/**
 * A shop resource: its category (4 filters, 9 collage templates), its name and how it unlocks
 * (shopType 0 free, 1 share, 2 purchase). The shop posts it on EventBus with an action.
 */
public class ResourceInfo {
    public static final int ACTION_RESOURCE_NOTIFY = 1;
    public static final int ACTION_RESOURCE_USE = 2;

    private int mCategory;
    private String mResourceName;
    /**
     * Stays 0, which is neither action constant, until setAction is called.
     */
    private int mAction;
    private int mShopType;

    public ResourceInfo(int category, String resourceName) {
        mCategory = category;
        mResourceName = resourceName;
    }

    public int getCategory() {
        return mCategory;
    }

    public String getResourceName() {
        return mResourceName;
    }

    public int getAction() {
        return mAction;
    }

    /**
     * Returns this, so new ResourceInfo(category,
     * name).setAction(ACTION_RESOURCE_USE).setShopType(1) builds the object in one expression.
     */
    public ResourceInfo setAction(int action) {
        mAction = action;
        return this;
    }

    public int getShopType() {
        return mShopType;
    }

    public ResourceInfo setShopType(int shopType) {
        mShopType = shopType;
        return this;
    }
}
