/*
 * Stand-in for the ad SDK's interstitial callbacks, as InterstitialAds calls them.
 */
package com.cydelor.ad.interstitial;

public interface InterstitialAdListener {
    void onInterstitialLoaded();

    void onInterstitialFailed(String errMsg);

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialDismissed();

    void onAdImpression();
}
