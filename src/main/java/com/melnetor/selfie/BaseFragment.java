/*
 * A fragment base whose subclasses keep their inflated root view in one protected field.
 */
package com.melnetor.selfie;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the selfie fragments: mRootView holds the view that onCreateView inflates.
 */
public class BaseFragment extends Fragment {
    protected View mRootView;
}
