/*
 * Listeners registered with addLifecycleListener are called, in the order they were added, from
 * the fragment's own lifecycle callbacks. Each callback runs the matching super call first.
 * Because the fragment follows its host activity, the listeners see the activity's create, start,
 * resume, pause, stop and destroy steps without being activities themselves. A listener added
 * after a step has passed does not get that step.
 */
package com.melnetor.base;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment with no view that hands its activity's lifecycle on to its listeners.
 */
public class LifeCycleFragment extends Fragment {
    public interface LifecycleListener {
        void onCreate();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }

    /**
     * Keeps every listener for the fragment's lifetime: the class never removes one, and a
     * listener added twice runs twice.
     */
    private final List<LifecycleListener> mListeners = new ArrayList<LifecycleListener>();

    public void addLifecycleListener(LifecycleListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners must not call addLifecycleListener from inside a callback, because ArrayList's
        // for-each iterator would then throw ConcurrentModificationException.
        for (LifecycleListener listener : mListeners) {
            listener.onCreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (LifecycleListener listener : mListeners) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (LifecycleListener listener : mListeners) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (LifecycleListener listener : mListeners) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (LifecycleListener listener : mListeners) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : mListeners) {
            listener.onDestroy();
        }
    }
}
