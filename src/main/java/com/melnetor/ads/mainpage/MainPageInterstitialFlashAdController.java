/*
 * Shows a full screen interstitial for position 268 at launch, behind a short launch overlay.
 * initControls inflates the overlay from a ViewStubCompat only when the network is up. It also
 * starts a one second Timer that counts mCurrTime down on the handler's thread and hides the
 * overlay at zero or when the skip text is tapped. initAd starts the load, and on success it shows
 * the ad no earlier than one second after the controller was created and records today as a loaded
 * day. showInterstitialAds skips VIP users, a paused activity and an ad that no longer reports
 * loaded.
 */
package com.melnetor.ads.mainpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.melnetor.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MainPageInterstitialFlashAdController extends BaseMainPageFlashAdController {
    private ViewStubCompat mHomePageAdLaunchVSC;
    protected InterstitialAds interstitialAds = null;
    private TextView mLaunchTextView;
    private View mLaunchView = null;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Seconds left on the overlay; ticks start after one second and repeat every second, so it
     * reaches 0 about 3 s after startTimer.
     */
    private int mCurrTime = 3;

    public MainPageInterstitialFlashAdController(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void initControls() {
        mHomePageAdLaunchVSC = (ViewStubCompat) activity.findViewById(R.id.vsc_home_page_ads_launch_view);
        mHomePageAdLaunchVSC.setLayoutResource(R.layout.main_launch_view);

        if (CommonUtil.isNetworkAvailable(activity.getApplicationContext())) { // 只有联网情况下设置启动全屏广告
           mLaunchView = mHomePageAdLaunchVSC.inflate();
            // An empty click listener consumes taps so they don't reach views under the overlay.
            mLaunchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mLaunchTextView = (TextView)mLaunchView.findViewById(R.id.tv_ad_skip);
            mLaunchTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideLaunchView();
                }
            });
            startTimer();
        }
    }

    @Override
    public void initAd() {
        interstitialAds = new InterstitialAds(activity, 268);
        interstitialAds.setListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                // Enforces a minimum of one second from creation: a load after 300 ms posts the
                // show 700 ms later, while a load after 1500 ms shows at once.
                long delay = System.currentTimeMillis() - startTimeMillis;
                if(delay >= 1000)
                    showInterstitialAds();
                else
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitialAds();
                        }
                    }, 1000 - delay);
                // Recorded on each successful load, even if the show is later skipped.
                recordTodayFlashAdLoaded();
            }

            @Override
            public void onInterstitialFailed(String s) {
            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialDismissed() {

            }

            @Override
            public void onAdImpression() {

            }
        });
        interstitialAds.loadAd();
    }

    private void showInterstitialAds() {
        // paused is never cleared, so a load that finishes after the activity paused is not shown
        // by this controller.
        if(!AppConfig.getInstance().isVipAds() && interstitialAds != null && !paused && interstitialAds.isLoaded())
            try {
                interstitialAds.show();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void destroy(){
        // Nulling after destroy makes a delayed show still queued on the handler skip the ad.
        if(interstitialAds != null){
            interstitialAds.destroy();
            interstitialAds = null;
        }
    }

    private void hideLaunchView() {
        // The timer is stopped first so no further ticks reach the hidden view.
        stopTimer();
        if (mLaunchView != null) {
            mLaunchView.setVisibility(View.GONE);
        }
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            // The task only posts to the handler, which keeps mCurrTime and the view change off
            // the Timer thread.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrTime--;
                            // The hide triggers at exactly 0; hideLaunchView cancels the timer, so
                            // the count stops there.
                            if (mCurrTime == 0) {
                                hideLaunchView();
                            }
                        }
                    });
                }
            };
        }
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void stopTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled and
        // startTimer creates new ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
