/*
 * Stand-in for the ad SDK's full-screen (interstitial) ad, with no ad network: a load answers on
 * the main thread, loaded when the device is online and failed when offline; show() puts up a
 * full-screen dialog naming the position, which a tap dismisses. An ad shows once.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melnetor.util.CommonUtil;

public class InterstitialAds {
    private final Activity mActivity;
    private final int mPosition;
    private InterstitialAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;
    private Dialog mDialog;

    public InterstitialAds(Activity activity, int position) {
        mActivity = activity;
        mPosition = position;
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                mLoaded = CommonUtil.isNetworkAvailable(mActivity);
                if (mLoaded) {
                    mListener.onInterstitialLoaded();
                } else {
                    mListener.onInterstitialFailed("network unavailable");
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded && !mDestroyed;
    }

    public void show() {
        if (!isLoaded()) {
            throw new IllegalStateException("interstitial " + mPosition + " is not loaded");
        }
        mLoaded = false;
        TextView ad = new TextView(mActivity);
        ad.setGravity(Gravity.CENTER);
        ad.setText("Ad " + mPosition);
        mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(ad);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onInterstitialDismissed();
                }
            }
        });
        mDialog.show();
        if (mListener != null) {
            mListener.onInterstitialShown();
        }
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
