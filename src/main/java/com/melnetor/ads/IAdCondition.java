/*
 * Implemented by a page; showing and loading ads are answered separately.
 */
package com.melnetor.ads;

/**
 * Whether a page lets its ads show and load.
 */
public interface IAdCondition {
    boolean canShowAd();

    boolean canLoadAd();
}
