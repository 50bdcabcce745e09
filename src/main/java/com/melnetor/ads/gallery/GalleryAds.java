/*
 * Shows a native ad for position 403 inside a gallery RelativeLayout, reusing the layout's first
 * child as the ad view or inflating a new one. The constructor sizes the cover image and hides the
 * ad view. Unless ads are off for the position, it also registers with a headless
 * LifeCycleFragment tagged "GalleryAds" to get host lifecycle calls, and it calls loadAds for
 * non-VIP users. loadAds hands NativeAdsFactory a ViewBinder and listener through adViewBinder.
 * When the factory calls render, the view is put back into the container and shown, and it slides
 * in unless the ad had already rendered when loadAds ran; onResume empties the container and
 * onDestroy unbinds.
 */
package com.melnetor.ads.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.base.LifeCycleFragment;
import com.melnetor.common.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.nativead.ViewBinder;

public class GalleryAds implements LifeCycleFragment.LifecycleListener {
    /**
     * Ad position id passed to every NativeAdsFactory and AdSdk isAdOff check here; being static
     * lets stop() use it without an instance.
     */
    private static final int mAdPosition = 403;

    private View mAdRootView = null;
    private View mAnimView = null;

    private RelativeLayout mRlRootView = null;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = null;

    private Activity mActivity;

    /**
     * Cleared in loadAds when the factory reports the position already rendered, so a repeat
     * render shows the ad without replaying the slide-in.
     */
    private boolean mBoolDoAnimator = true;

    public GalleryAds(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RelativeLayout rootView, Activity context) {
        mRlRootView = rootView;
        mActivity = context;
        mAdapter = adapter;

        // An existing child is taken as the ad view and reused instead of inflating another copy.
        if (mRlRootView != null && mRlRootView.getChildCount() > 0) {
            mAdRootView = mRlRootView.getChildAt(0);
        } else {
            mAdRootView = LayoutInflater.from(mActivity).inflate(R.layout.layout_gallery_item_ads, null);
        }
        // Cover width is the screen width less 20dp of margin, at a 1.9:1 ratio; e.g. a 1080px
        // screen at density 3 gives 1020 wide and (int)(1020/1.9) = 536 high.
        int width = ScreenSizeUtil.getScreenWidth() - DensityUtil.dip2px(context, 20.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width / 1.9));
        mAdRootView.findViewById(R.id.native_coverImage).setLayoutParams(params);
        mAnimView = mAdRootView;
        // Kept hidden until render() fires, so an empty ad slot is never shown.
        mAdRootView.setVisibility(View.GONE);

        if (!AdSdk.getInstance().isAdOff(mAdPosition)) {
            FragmentManager fm = mActivity.getFragmentManager();
            if (fm != null) {
                // A fragment found by tag is reused, so a repeat construction only adds another
                // listener instead of another fragment.
                Fragment f = fm.findFragmentByTag("GalleryAds");
                if (f != null) {
                    ((LifeCycleFragment) f).addLifecycleListener(this);
                } else {
                    LifeCycleFragment lifeCycleFragment = new LifeCycleFragment();
                    lifeCycleFragment.addLifecycleListener(this);
                    try {
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // saved its state; any exception is printed and construction continues.
                        fm.beginTransaction().add(lifeCycleFragment, "GalleryAds").commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // VIP users skip the load, but the lifecycle hookup above has already happened.
                if (!AppConfig.getInstance().isVipAds()) {
                    loadAds();
                }
            }
        }
    }

    public void loadAds() {
        if (AdSdk.getInstance().getmAdConfig() == null || AdSdk.getInstance().isAdOff(276)){
            //请求广告
            if(NativeAdsFactory.isRendered(mAdPosition)) {
                // 本次渲染过了，就 不需要执行动画了
                mBoolDoAnimator = false;
            }

            // A fresh request is made only when nothing is loading or loaded; in both branches the
            // binder is set, so a pending or ready ad renders into mAdRootView.
            if(!NativeAdsFactory.isLoading(mAdPosition) && !NativeAdsFactory.isLoaded(mAdPosition)) {
                NativeAdsFactory.reloadAd(mActivity, mAdPosition);
                adViewBinder();
            } else {
                adViewBinder();
            }
        }
    }

    public void adViewBinder() {
        NativeAdsFactory.setViewBinder(mAdPosition, new ViewBinder.Builder(mAdRootView)
                .setActivity(mActivity)
                .titleId(R.id.native_title)
                .iconImageId(R.id.native_icon)
                .mainLayoutId(R.id.native_coverImage)
                .textId(R.id.native_description)
                .callToActionId(R.id.native_titleForAdButton)
                .privacyInfoLayoutId(R.id.fb_adchoicesrootview)
                .build(), new NativeAdsFactory.AdsListener() {
            @Override
            public void render() {
                // All view changes from the factory callback are run on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRlRootView != null) {
                            // Removing all children first also detaches mAdRootView when it was
                            // the reused child, since addView rejects a view that still has a
                            // parent.
                            mRlRootView.removeAllViews();
                            mRlRootView.addView(mAdRootView);
                        }

                        if (mAdRootView != null) {
                            mAdRootView.setVisibility(View.VISIBLE);
                        }

                        // 加动画
                        if (mBoolDoAnimator) {
                            doAnimator();
                        }
                    }
                });
            }

            @Override
            public void onClicked() {
            }
        });
    }

    private void doAnimator() {
        if (mAdRootView != null) {
            mAdRootView.clearAnimation();
            // Y moves from -1.0 of the view's own height to 0 over 800 ms, sliding the ad down
            // into place; X stays at 0.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(800);
            mAnimView.startAnimation(translateAnimation);
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Each resume empties the container; the ad view comes back only when the factory calls
        // render again.
        if (mRlRootView != null) {
            mRlRootView.removeAllViews();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Unregisters the binder and listener set in adViewBinder for this position.
        NativeAdsFactory.clearViewBinder(mAdPosition);
    }

    /**
     * Static so callers can drop the position's ad without a GalleryAds instance; nothing is
     * removed unless the factory reports it rendered.
     */
    public static void stop() {
        if(NativeAdsFactory.isRendered(mAdPosition)) {
            NativeAdsFactory.remove(mAdPosition);
        }
    }
}
