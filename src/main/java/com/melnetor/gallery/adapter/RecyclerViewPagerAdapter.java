/*
 * instantiateItem asks for the position's view type, then takes a pooled view of that type or has
 * onCreateView make one. It binds the view with onBindView and adds it to the container.
 * destroyItem removes the view and puts it back in its type's pool. The object returned for a page
 * is the view itself, and the pools only grow as pages are destroyed.
 */
package com.melnetor.gallery.adapter;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that keeps the pages it removes and binds them again, per view type, instead of
 * creating a new view for every page.
 */
public abstract class RecyclerViewPagerAdapter extends PagerAdapter {
    /**
     * Views removed from the container, kept by view type until a page of that type needs one.
     */
    private SparseArray<List<View>> mRecycled = new SparseArray<>();
    /**
     * The type each live page was made with, so destroyItem finds the right pool even if
     * getViewType would now answer differently for that position.
     */
    private ArrayMap<View, Integer> mTypes = new ArrayMap<>();

    public abstract int getViewType(int position);

    public abstract View onCreateView(ViewGroup container, int viewType);

    public abstract void onBindView(int position, View view);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getViewType(position);
        List<View> pool = mRecycled.get(type);
        // Takes the most recently destroyed view from the end of the list, which avoids shifting
        // the ArrayList; a reused view keeps its old content until onBindView runs.
        View view = (pool == null || pool.isEmpty()) ? onCreateView(container, type) : pool.remove(pool.size() - 1);
        mTypes.put(view, type);
        onBindView(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer type = mTypes.remove(view);
        // A view this adapter did not hand out has no recorded type, so it is only removed, not
        // pooled.
        if (type != null) {
            List<View> pool = mRecycled.get(type);
            if (pool == null) {
                pool = new ArrayList<>();
                mRecycled.put(type, pool);
            }
            pool.add(view);
        }
    }
}
