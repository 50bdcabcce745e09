/*
 * Tests the main page under Robolectric: the top banner and its ads, the launch overlay with its
 * countdown and interstitial, and the three entries fed by a ConfigServerStandIn and Remote
 * Config. Before each test the server starts and BaseServer points at it, VIP is cleared, the
 * native ad factory is destroyed and Remote Config is loaded from a properties file. Teardown
 * stops any overlay countdown and undoes the server host and the config property. Launches go
 * through AppStart.launcher(), and mController holds the latest one so its countdown can be
 * stopped before the next launch or at the end.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.service.BaseServer;
import com.cydelor.service.ConfigServerStandIn;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.ads.mainpage.BaseMainPageFlashAdController;
import com.melnetor.selfie.widget.ResourcePurchaseUtil;
import com.melnetor.shop.ShopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.cydelor.challenge.SocialTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ConfigServerStandIn mServer = new ConfigServerStandIn();
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The latest launch; stopCountdown skips its overlay before another launch and at teardown.
     */
    private ActivityController<? extends Activity> mController;
    /**
     * The active network as it was at the first setOnline call, kept so going back online restores
     * that same info.
     */
    private NetworkInfo mNetwork;

    @Before
    public void setUp() throws Exception {
        mServer.start();
        BaseServer.setHost(mServer.getHost());
        ResourcePurchaseUtil.setVip(false);
        // Each test's ads start from a destroyed factory.
        NativeAdsFactory.destroy();
        // The banner switch is on by default; tests that need it off or need other keys call
        // remoteConfig again.
        remoteConfig("ss_mainpagetopad_switcher_271=1\n");
    }

    @After
    public void tearDown() throws Exception {
        stopCountdown();
        mServer.stop();
        // The host and the system property are process-wide, so both are reset for the tests that
        // run next.
        BaseServer.setHost(null);
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
    }

    /** Remote Config holds these values, as an earlier start fetched them. */
    private void remoteConfig(String values) throws Exception {
        File file = File.createTempFile("remote", ".properties");
        FileWriter writer = new FileWriter(file);
        writer.write(values);
        writer.close();
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, file.getPath());
        // Reads the file named by the property; idle(0) then runs what it posted without moving
        // the clock.
        FirebaseRemoteConfigUtil.getInstance().getRemoteConfigData(mContext, null);
        idle(0);
    }

    /** Skips the last launch's overlay, which stops its countdown timer. */
    private void stopCountdown() {
        // Nothing is skipped before the first launch, or when the page has no overlay, as on an
        // offline launch.
        View skip = mController == null ? null : mController.get().findViewById(R.id.tv_ad_skip);
        if (skip != null) {
            skip.performClick();
        }
    }

    private Activity launch() throws Exception {
        stopCountdown();
        mController = Robolectric.buildActivity(AppStart.launcher()).setup();
        return mController.get();
    }

    /**
     * Advances the main looper by the given time and runs every task due by then; 0 runs only what
     * is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as no active network at all, and going online puts back the cached
        // info from the first call.
        if (mNetwork == null) {
            mNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? mNetwork : null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertBanner(Activity activity, boolean ad) {
        // Ad shown means the ad image VISIBLE and the default image INVISIBLE, and the reverse
        // when not; INVISIBLE, not GONE, so each keeps its layout space.
        assertEquals(ad ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.main_native_ad_imageview).getVisibility());
        assertEquals(ad ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.layout_ad_default_img).getVisibility());
    }

    @Test
    public void bannerShowsAd269ThenAd302AndTheDefaultImageOffline() throws Exception {
        Activity activity = launch();
        assertEquals(MainActivity.class, activity.getClass());
        // The ad renders and slides in over the default image.
        idle(900);
        assertBanner(activity, true);
        assertEquals("Ad 269", text(activity, R.id.native_title));

        // An entry opens its page; back on the main page, 302 replaces 269 and the interstitial shows.
        activity.findViewById(R.id.entry_collage).performClick();
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryCollageActivity.class.getName(), collage.getComponent().getClassName());
        // The collage entry asks GalleryCollageActivity for 9 cells.
        assertEquals(9, collage.getIntExtra(GalleryCollageActivity.EXTRA_CELL_NUMBER, 0));
        mController.pause().stop();
        idle(0);
        // Dialogs are counted while the page is stopped, so the one added after resume is the
        // interstitial shown on return.
        int dialogs = ShadowDialog.getShownDialogs().size();
        mController.restart().resume();
        idle(900);
        assertEquals("Ad 302", text(activity, R.id.native_title));
        assertBanner(activity, true);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // Offline the ad is dropped and the default image stays.
        setOnline(false);
        // A full stop and restart while offline: the banner falls back to the default image and no
        // further dialog is shown.
        mController.pause().stop().restart().resume();
        idle(900);
        assertBanner(activity, false);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void switchOffOrVipKeepTheDefaultImageWhichOpensTheShop() throws Exception {
        // With the switch at 0 no ad loads, the title stays empty, and the default image opens the
        // shop with from set to top_banner.
        remoteConfig("ss_mainpagetopad_switcher_271=0\n");
        Activity activity = launch();
        idle(900);
        assertBanner(activity, false);
        assertEquals("", text(activity, R.id.native_title));
        activity.findViewById(R.id.layout_ad_default_img).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("top_banner", shop.getStringExtra("from"));

        // VIP alone keeps the default image even with the switch back on.
        remoteConfig("ss_mainpagetopad_switcher_271=1\n");
        ResourcePurchaseUtil.setVip(true);
        activity = launch();
        idle(900);
        assertBanner(activity, false);
    }

    @Test
    public void launchAdCountsDownOrSkipsAndShowsItsInterstitialAfterOneSecond() throws Exception {
        AppConfig.getInstance().init(mContext);
        // Before any launch, no launch ad is recorded for today.
        assertFalse(BaseMainPageFlashAdController.canShowTodayMainFlashAd());
        // A skip hides the overlay at once. This first open also loads what every open needs, so
        // that the timed open below takes no longer than on a page opened before.
        View skip = launch().findViewById(R.id.tv_ad_skip);
        skip.performClick();
        assertEquals(View.GONE, ((View) skip.getParent()).getVisibility());
        // Loaded at once, the launch ad is recorded for the day.
        assertTrue(BaseMainPageFlashAdController.canShowTodayMainFlashAd());
        mController.pause().stop().destroy();
        idle(1000);
        // Counted after the first page is gone and a second of looper time has passed, as the
        // baseline for the timed second launch.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Wall-clock start, since the overlay's own hiding is checked against real time, not
        // looper time.
        long start = System.currentTimeMillis();
        final Activity activity = launch();
        final View overlay = (View) activity.findViewById(R.id.tv_ad_skip).getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The interstitial waits until a second has passed.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        idle(1000);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overlay.getVisibility() == View.GONE;
            }
        });
        // The overlay hides by itself no sooner than 2900 ms of real time after the launch began.
        assertTrue(System.currentTimeMillis() - start >= 2900);
    }

    @Test
    public void launchAdShowsNoInterstitialOfflineForVipOrAfterAPause() throws Exception {
        setOnline(false);
        // Offline the page has no skip view at all, and even after 2 s no launch ad is recorded
        // for the day.
        assertNull(launch().findViewById(R.id.tv_ad_skip));
        idle(2000);
        assertFalse(BaseMainPageFlashAdController.canShowTodayMainFlashAd());
        setOnline(true);
        // Online but VIP, then online and not VIP but paused before the one-second wait ends: none
        // of the three launches shows an interstitial.
        ResourcePurchaseUtil.setVip(true);
        launch();
        idle(2000);
        ResourcePurchaseUtil.setVip(false);
        launch();
        mController.pause();
        idle(2000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * A BitmapDrawable means a decoded thumbnail file is shown, not the entry's default art.
     */
    private static boolean thumbShown(Activity activity, int entry) {
        return ((ImageView) activity.findViewById(entry).findViewById(R.id.entry_thumb)).getDrawable() instanceof BitmapDrawable;
    }

    private static String entryText(Activity activity, int entry) {
        return ((TextView) activity.findViewById(entry).findViewById(R.id.entry_text)).getText().toString();
    }

    @Test
    public void entriesShowTheTextsAndThumbnailsOfTheConfigServerAndRemoteConfig() throws Exception {
        File thumb = new File(mContext.getFilesDir(), "thumb.png");
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), thumb.toPath());
        // The button with the text Meet people and a thumbnail ends up on the social entry; Remote
        // Config supplies the collage entry's thumbnail.
        mServer.putButton("992", "1", null, "Shop", null);
        mServer.putButton("999", "0", null, null, null);
        mServer.putButton("991", "1", thumb.getPath(), "Meet people", null);
        remoteConfig("ss_collage_btn_thumb_271=" + thumb.getPath() + "\n");
        final Activity first = launch();
        // Remote Config's thumbnail shows at once; the server's buttons are saved for the next start.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumbShown(first, R.id.entry_collage) && mContext.getFileStreamPath("homeButtonFileconfig").length() > 0;
            }
        });
        // On the first launch the buttons are only fetched and saved, so the social entry still
        // shows its default text.
        assertEquals("Social", entryText(first, R.id.entry_social));

        // The second launch reads the saved buttons at once: the social entry takes the server's
        // text and, once loaded, its thumbnail, while the gallery entry keeps its default text and
        // no thumbnail.
        final Activity second = launch();
        assertEquals("Meet people", entryText(second, R.id.entry_social));
        assertEquals("Gallery", entryText(second, R.id.entry_gallery));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumbShown(second, R.id.entry_social);
            }
        });
        assertFalse(thumbShown(second, R.id.entry_gallery));
        second.findViewById(R.id.entry_social).performClick();
        // The social entry opens MatchActivity.
        assertEquals(MatchActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
