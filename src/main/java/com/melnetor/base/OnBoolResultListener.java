/*
 * Single-method callback that delivers one boolean, named isUnlocked.
 */
package com.melnetor.base;

public interface OnBoolResultListener {
    void onResultAttached(boolean isUnlocked);
}
