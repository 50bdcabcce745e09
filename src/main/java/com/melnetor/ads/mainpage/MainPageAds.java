/*
 * Drives the main page top banner: a default background image that slides off to the left while a
 * native ad container slides in from the right, plus an optional interstitial for position 268.
 * onCreate looks up views, sizes the ad area from the background width and builds one ViewBinder.
 * onStart either shows an already rendered or loaded ad at once or binds a listener whose render()
 * runs the swap animation. onStop prepares the next ad, replacing position 269 with 302 once 269
 * is not loading, and reloads the interstitial when enabled; onResume shows it if loaded. Every
 * load decision goes through canLoadAd, which rereads a remote config switch and then asks the
 * injected condition.
 */
package com.melnetor.ads.mainpage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.homepage.LinearGradientView;
import com.melnetor.homepage.roundimgaeview.RoundedImageView;
import com.melnetor.selfie.R;
import com.melnetor.selfie.mainpage.MainpageBackgroundAction;
import com.melnetor.util.CommonUtil;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Main page ads.
 */
public class MainPageAds implements IMainAdCondition {
    private View mAdsContainer;
    private ViewBinder mViewBinder;
    private RoundedImageView mMainBg;
    private RelativeLayout mMainBgLayout;
    private ObjectAnimator mTransAnimator = null;

    private List<Integer> mAdsIdList = new ArrayList<>();
    private boolean mUpdateIconStatus = false;

    private int mCurrentAds = -1;
    private IMainAdCondition mAdCondition = null;

    /**
     * Refreshed from remote config on each canLoadAd call; an empty value leaves it unchanged, so
     * loading stays off until a value arrives.
     */
    private boolean mEnableLoadAd = false;
    /**
     * Interstitial state as set by loadInterstitialAd and its listener: 1 idle, 2 loading, 4
     * loaded, 8 failed; onResume shows the ad only in state 4.
     */
    private int mState = 1;
    private InterstitialAds mInterstitialAds = null;
    private boolean mEnableLoadInterstitialAd = false;

    private LinearGradientView mGradinetView;
    public MainPageAds(@NonNull IMainAdCondition cond, LinearGradientView gradientView) {
        mAdCondition = cond;
        mGradinetView = gradientView;
    }

    public void onCreate(final Activity activity) {
        // Position 269 is queued only if loading is allowed at creation; otherwise onStart returns
        // early on the empty list.
        if (canLoadAd()) {
            NativeAdsFactory.init(activity);
            mAdsIdList.add(269);
        }

        mMainBgLayout = (RelativeLayout) activity.findViewById(R.id.layout_ad_default_img);
        mGradinetView.setStartColor(Color.parseColor("#fffadb"));
        mMainBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainpageBackgroundAction.setAction(activity, null, "com.melnetor.shop.ShopActivity", "top_banner");
            }
        });
        mMainBg = (RoundedImageView) activity.findViewById(R.id.default_coverImage);
        mAdsContainer = activity.findViewById(R.id.main_native_ad_imageview);
        // Posted so the background is laid out and has a real width; the ad cover gets width/1.9
        // and the bottom strip the rest of the background height, e.g. 1000x700 gives 526 and 174.
        mMainBg.post(new Runnable() {
            @Override
            public void run() {
                // height = width / 1.9
                int coverHeight = (int)(mMainBg.getWidth() / 1.9);
                ViewGroup.LayoutParams lp1 = mAdsContainer.findViewById(R.id.size_context_rl).getLayoutParams();
                lp1.height = coverHeight;
                ViewGroup.LayoutParams corverLp = ((RelativeLayout) activity.findViewById(com.melnetor.common.R.id.ad_bottom_rl)).getLayoutParams();
                corverLp.height = mMainBg.getHeight() - coverHeight;
                mAdsContainer.requestLayout();
            }
        });
        // Built once and reused for every position bound in onStart.
        mViewBinder = new ViewBinder.Builder(mAdsContainer)
                .setActivity(activity)
                .titleId(com.melnetor.filter.R.id.native_title)
                .iconImageId(com.melnetor.filter.R.id.native_icon)
                .mainLayoutId(com.melnetor.filter.R.id.native_coverImage)
                .callToActionId(com.melnetor.filter.R.id.native_titleForAdButton)
                .privacyInfoLayoutId(com.melnetor.filter.R.id.fb_adchoicesrootview)
                .build();
    }

    private int getWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        return view.getMeasuredWidth();
    }

    private int getProgressRadius(Activity act, int progress) {
        int width = act.getResources().getDimensionPixelOffset(R.dimen.size_example_image);
        float ttlPercent = 100.0f;
        width = (int)(width * (progress/ttlPercent));
        return width/2;
    }

    public void onStart(boolean isOnActivityCreated) {
        DebugUtil.logV("onStart render banner ads");

        // Each start begins from the default image; the branches below swap to the ad only when
        // one is ready.
        mAdsContainer.setVisibility(View.INVISIBLE);
        mMainBgLayout.setVisibility(View.VISIBLE);

        if (isOnActivityCreated) {
            mGradinetView.setStartColor(Color.parseColor("#fffadb"));
        }

        // Without permission or a queued position, the default image stays.
        if (!canLoadAd() || mAdsIdList.isEmpty()) {
            return;
        }

        mCurrentAds = mAdsIdList.get(0);
        // 直接复用图片
        if (NativeAdsFactory.isRendered(mCurrentAds)) {
            // A rendered ad is still in the container, so it is shown directly with no new binder
            // and no animation.
            DebugUtil.logV(mCurrentAds+" has rendered! dont need to render again.");

            mAdsContainer.setVisibility(View.VISIBLE);
            if (isOnActivityCreated)
                mGradinetView.setStartColor(Color.parseColor("#e8ebfd"));

            mMainBgLayout.setVisibility(View.INVISIBLE);
            return;
        }

        // A loaded but unrendered ad is shown at once, yet execution falls through to bind the
        // listener so render() can still fill the views.
        if(NativeAdsFactory.isLoaded(mCurrentAds)) {
            mAdsContainer.setVisibility(View.VISIBLE);
            if (isOnActivityCreated)
                mGradinetView.setStartColor(Color.parseColor("#e8ebfd"));

            mMainBgLayout.setVisibility(View.INVISIBLE);
        }
        // 往组件绑定布局等数据
        NativeAdsFactory.clearViewBinder(mCurrentAds);
        // Clearing first replaces any listener left by an earlier onStart for the same position.
        NativeAdsFactory.setViewBinder(mCurrentAds, mViewBinder, new NativeAdsFactory.AdsListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void render() {
                // Rechecked because the switch or condition can change between binding and render.
                if (!canLoadAd()) {
                    return;
                }
                // For ads of the kind checked here, the privacy info layout is emptied.
                if (NativeAdsFactory.isNativeUfotoAd(mCurrentAds)) {
                    ((ViewGroup)mAdsContainer.findViewById(com.melnetor.filter.R.id.fb_adchoicesrootview)).removeAllViews();
                }
                if (mAdsContainer != null) {
                    mAdsContainer.setVisibility(View.VISIBLE);
                    // 播放动画
                    startShiftUpAnim();
                }
            }

            @Override
            public void onClicked() {
            }
        });
    }

    /**
     * Prepares the next visit: without network the current ad is dropped and nothing is requested.
     */
    public void onStop(Activity activity) {
        mMainBgLayout.clearAnimation();
        if (canLoadAd()){
            if (!CommonUtil.isNetworkAvailable(activity)) {
                NativeAdsFactory.remove(mCurrentAds);
                Log.e("UfotoAdSdk", mCurrentAds + " networkerror  no request.");
                return;
            }

            // Once 269 is no longer loading it is dropped and 302 becomes the only queued
            // position, so later onStart calls bind 302.
            if (mCurrentAds == 269 && !NativeAdsFactory.isLoading(mCurrentAds)) {
                NativeAdsFactory.remove(mCurrentAds);
                mAdsIdList.clear();
                mCurrentAds = 302;
                mAdsIdList.add(mCurrentAds);
            }
            // 302 is reloaded only if the condition allows that position and no request is in
            // flight; this runs on every stop that passes the checks.
            if (mCurrentAds == 302 && canLoadAd(mCurrentAds) && !NativeAdsFactory.isLoading(mCurrentAds))
                NativeAdsFactory.reloadAd(activity, 302);
        }

        // The flag is consumed here, so each enableLoadInterstitialAd(true) yields one fresh load;
        // the old ad is destroyed and the state reset to 1 first.
        if (canLoadAd() && mEnableLoadInterstitialAd) {
            mEnableLoadInterstitialAd = false;
            destroyInterstitialAd();
            loadInterstitialAd(activity);
        }
    }

    public void onDestroy() {
        // 释放广告资源
        NativeAdsFactory.destroy();
        destroyInterstitialAd();
    }

    /**
     * Returns the banner to the default image and its gradient color without touching loaded ads.
     */
    public void resetDefaultImage() {
        mAdsContainer.setVisibility(View.INVISIBLE);
        mMainBgLayout.setVisibility(View.VISIBLE);
        mGradinetView.setStartColor(Color.parseColor("#fffadb"));
    }

    private void startShiftUpAnim() {
        // 动画组合
        mMainBgLayout.setVisibility(View.VISIBLE);
        // The background moves left by its width plus 50px, fully out of view, while the ad enters
        // from one container width to the right; both run together for 800 ms.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationX", 0, -(mMainBg.getWidth() + 50));
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("translationX", mAdsContainer.getWidth(), 0);
        ObjectAnimator bgAnimator = ObjectAnimator.ofPropertyValuesHolder(mMainBgLayout, p1);
        ObjectAnimator adAnimator = ObjectAnimator.ofPropertyValuesHolder(mAdsContainer, p2);

        AnimatorSet set = new AnimatorSet();
        set.play(bgAnimator).with(adAnimator);
        set.setDuration(800);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The background is moved back to x 0 and then hidden, so a later
                // resetDefaultImage or onStart shows it in its normal place.
                mMainBgLayout.setX(0);
                mAdsContainer.setVisibility(View.VISIBLE);
                mGradinetView.setStartColor(Color.parseColor("#e8ebfd"));

                mMainBgLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    private void initFirebaseSwitch() {
        // Any non-empty value other than "0" enables loading; an empty value keeps the previous
        // setting.
        String valueStr = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_mainpagetopad_switcher_271");
        if (CommonUtil.DEBUG)
            Log.e("MainPageAds", "mainadswitchValueStr : " + valueStr);
        if (!TextUtils.isEmpty(valueStr)) {
            try {
                mEnableLoadAd = !valueStr.equals("0");
            } catch (NumberFormatException e) { }
        }
    }

    @Override
    public boolean canShowAd() {
        return false;
    }

    @Override
    public boolean canLoadAd() {
        initFirebaseSwitch();

        // Both the remote switch and the injected condition must allow loading; a null condition
        // means no loading.
        if (mEnableLoadAd && mAdCondition != null)
            return mAdCondition.canLoadAd();

        return false;
    }

    @Override
    public boolean canLoadAd(int position) {
        initFirebaseSwitch();

        if (mEnableLoadAd && mAdCondition != null)
            return mAdCondition.canLoadAd(position);

        return false;
    }

    public void enableLoadInterstitialAd(boolean enable) {
        mEnableLoadInterstitialAd = enable;
    }

    public void onResume(boolean needReturn, final Activity activity) {
        if (needReturn) {
            return;
        }

        // needReturn skips everything; otherwise the ad is shown only when it is loaded and the
        // state is 4.
        if (mInterstitialAds != null && mInterstitialAds.isLoaded()
                && mState == 4) {
            try {
                // A failed show() is printed and ignored; the state stays 4, so a later resume
                // tries again while the ad reports loaded.
                mInterstitialAds.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void destroyInterstitialAd() {
        if (mInterstitialAds != null) {
            mInterstitialAds.destroy();
            mInterstitialAds = null;
        }
        mState = 1;
    }

    private void loadInterstitialAd(final Activity activity) {
        mInterstitialAds = new InterstitialAds(activity, 268);
        mInterstitialAds.setListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                // The null check skips the state change if the ad was destroyed before its load
                // callback arrived.
                if (mInterstitialAds != null) {
                    mState = 4;
                }
            }

            @Override
            public void onInterstitialFailed(String errMsg) {
                // State 8 keeps onResume from showing; only destroyInterstitialAd or a new load
                // changes it.
                mState = 8;
            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialDismissed() {
                // Dismissal returns the state to 1, so the same ad is not shown again on the next
                // resume.
                mState = 1;
            }

            @Override
            public void onAdImpression() {
            }
        });
        // Set before loadAd so that a loaded or failed callback arriving during the call is not
        // overwritten.
        mState = 2;
        mInterstitialAds.loadAd();
    }
}
