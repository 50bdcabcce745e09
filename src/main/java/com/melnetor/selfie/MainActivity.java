/*
 * Builds three entry tiles keyed by their home-button status, then starts HomeButtonManager,
 * MainPageAds and the launch-ad controller and forwards lifecycle calls to them. The manager
 * answers through getHomeBtnData, which relabels the tiles and loads their thumbnails with Glide,
 * recording each URL that loads. A tap opens the social page or the gallery, with or without a
 * photo limit, and arms an interstitial for the return. Every ad callback answers from the VIP
 * state in AppConfig.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.service.BaseManager;
import com.cydelor.service.homebutton.HomeButtonInfo;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.cydelor.service.homebutton.HomeButtonService;
import com.melnetor.ads.mainpage.BaseMainPageFlashAdController;
import com.melnetor.ads.mainpage.IMainAdCondition;
import com.melnetor.ads.mainpage.MainPageAds;
import com.melnetor.homepage.LinearGradientView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main page, the app's launcher: the banner (MainPageAds), the launch ad, and the entries to
 * the gallery, the collage and the social page, which show the texts and thumbnails that
 * HomeButtonManager hands on.
 */
public class MainActivity extends Activity implements IMainAdCondition, BaseManager.UpdateListener, View.OnClickListener {
    /** The collage entry picks up to as many photos as the largest templates hold. */
    private static final int COLLAGE_MAX_PHOTOS = 9;

    /**
     * Entry views by status key; getHomeBtnData finds the buttons' targets here and skips keys it
     * does not hold.
     */
    private final Map<String, View> mEntries = new HashMap<String, View>();
    /**
     * URLs whose thumbnails finished loading; hasDownloadedBmp answers from this set.
     */
    private final Set<String> mDownloadedThumbs = new HashSet<String>();
    private HomeButtonManager mHomeButtonManager;
    private MainPageAds mMainPageAds;
    private BaseMainPageFlashAdController mFlashAdController;
    /**
     * True only from onCreate until the first onStart, so MainPageAds can tell a fresh start from
     * a return to the page.
     */
    private boolean mJustCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppConfig gets its context before any manager reads a setting.
        AppConfig.getInstance().init(this);
        setContentView(R.layout.activity_main);
        addEntry(R.id.entry_gallery, R.string.main_entry_gallery, HomeButtonService.HOME_CONFIG_GALLERY_ENTRY);
        addEntry(R.id.entry_collage, R.string.main_entry_collage, HomeButtonService.HOME_CONFIG_COLLAGE_ENTRY);
        addEntry(R.id.entry_social, R.string.main_entry_social, HomeButtonService.HOME_CONFIG_SOCIAL_ENTRY);
        // The buttons first: they fetch Remote Config, whose switch the banner reads.
        mHomeButtonManager = new HomeButtonManager();
        mHomeButtonManager.setUpdateListener(this);
        mHomeButtonManager.getHomeButtonInfoJson(this);
        mMainPageAds = new MainPageAds(this, (LinearGradientView) findViewById(R.id.gradient_view));
        mMainPageAds.onCreate(this);
        mFlashAdController = new BaseMainPageFlashAdController.Builder().addContext(this).addHandler(new Handler()).builder();
        mJustCreated = true;
    }

    private void addEntry(int id, int text, String homeStatus) {
        View entry = findViewById(id);
        ((TextView) entry.findViewById(R.id.entry_text)).setText(text);
        entry.setOnClickListener(this);
        // A repeated status key would replace the earlier entry.
        mEntries.put(homeStatus, entry);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes true only once, for the start that follows creation.
        mMainPageAds.onStart(mJustCreated);
        mJustCreated = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMainPageAds.onResume(false, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFlashAdController.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFlashAdController.onStop();
        mMainPageAds.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The ad controllers are released before the activity finishes being destroyed.
        mFlashAdController.destroy();
        mMainPageAds.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Back from the opened page, the main page shows an interstitial ad.
        mMainPageAds.enableLoadInterstitialAd(true);
        if (v.getId() == R.id.entry_social) {
            startActivity(new Intent(this, MatchActivity.class));
            return;
        }
        Intent intent = new Intent(this, GalleryCollageActivity.class);
        if (v.getId() == R.id.entry_collage) {
            // Only the collage entry sets a limit; the gallery entry sends none, so it opens in
            // SINGLE style.
            intent.putExtra(GalleryCollageActivity.EXTRA_CELL_NUMBER, COLLAGE_MAX_PHOTOS);
        }
        startActivity(intent);
    }

    /** Ads show and load unless VIP removed them. */
    @Override
    public boolean canShowAd() {
        return !AppConfig.getInstance().isVipAds();
    }

    @Override
    public boolean canLoadAd() {
        return canShowAd();
    }

    @Override
    public boolean canLoadAd(int position) {
        return canShowAd();
    }

    @Override
    public boolean hasDownloadedBmp(String url) {
        return mDownloadedThumbs.contains(url);
    }

    /**
     * Shows the texts and thumbnails of the entries' buttons; Remote Config's buttons come with no
     * list and are read from the manager.
     */
    @Override
    public void getHomeBtnData(List<HomeButtonInfo> list, boolean ready) {
        for (final HomeButtonInfo info : list != null ? list : mHomeButtonManager.getFirebaseBtnInfos()) {
            View entry = mEntries.get(info.mHomeStatus);
            // Buttons with an unknown status are skipped, and so is everything once the activity
            // is destroyed, since Glide.with refuses a destroyed activity.
            if (entry == null || isDestroyed()) {
                continue;
            }
            if (!TextUtils.isEmpty(info.mText)) {
                ((TextView) entry.findViewById(R.id.entry_text)).setText(info.mText);
            }
            // An empty URL, or the text null in any case, means the tile keeps its current
            // thumbnail.
            if (!TextUtils.isEmpty(info.mThumbUrl) && !info.mThumbUrl.equalsIgnoreCase("null")) {
                Glide.with(this).load(info.mThumbUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its usual handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A URL is recorded only after its image is ready.
                        mDownloadedThumbs.add(info.mThumbUrl);
                        return false;
                    }
                }).into((ImageView) entry.findViewById(R.id.entry_thumb));
            }
        }
    }

    /** The saved buttons are kept until the server's answer replaces them. */
    @Override
    public boolean canClearConfigFile(String tag) {
        return false;
    }
}
