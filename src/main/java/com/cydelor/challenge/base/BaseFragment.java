/*
 * Creates fragments by reflection, so any subclass can be built with its arguments in one call.
 * The class needs an accessible no-argument constructor, and reflection failures come back as
 * IllegalArgumentException.
 */
package com.cydelor.challenge.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the social module's fragments.
 */
public class BaseFragment extends Fragment {
    /**
     * A new fragment of clazz with args as its arguments.
     */
    public static BaseFragment newInstance(Class<? extends BaseFragment> clazz, Bundle args) {
        try {
            BaseFragment fragment = clazz.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
