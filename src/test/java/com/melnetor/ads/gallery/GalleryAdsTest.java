/*
 * Checks that GalleryCollageActivity shows the native ad for placement 403 in rl_gallery_ads and
 * slides it in. It shows the ad again whenever the page resumes, drops it for VIP users, and stops
 * receiving it after the page is destroyed. setUp registers a media provider under the "media"
 * authority and copies the launcher icon into DCIM/Camera so the gallery has one photo to list. It
 * also clears NativeAdsFactory's state and turns VIP off before every test.
 */
package com.melnetor.ads.gallery;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.base.LifeCycleFragment;
import com.melnetor.gallery.MediaStoreStandIn;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.widget.ResourcePurchaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.cydelor.challenge.SocialTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryAdsTest {
    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(camera, "a.png").toPath());
        // NativeAdsFactory is static, so it is cleared first so that each test starts from the
        // same factory state.
        NativeAdsFactory.destroy();
        ResourcePurchaseUtil.setVip(false);
    }

    /** Opens the gallery and waits until it shows its photos. */
    private static ActivityController<GalleryCollageActivity> open() throws Exception {
        final ActivityController<GalleryCollageActivity> controller = Robolectric.buildActivity(GalleryCollageActivity.class).setup();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty bucket name is taken as the sign that the photos have loaded.
                return ((TextView) controller.get().findViewById(R.id.tv_bucket_name)).length() > 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void galleryShowsAd403SlidingInAndReleasesItOnDestroy() throws Exception {
        ActivityController<GalleryCollageActivity> controller = open();
        RelativeLayout host = (RelativeLayout) controller.get().findViewById(R.id.rl_gallery_ads);
        assertEquals(1, host.getChildCount());
        View ad = host.getChildAt(0);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad 403", ((TextView) ad.findViewById(R.id.native_title)).getText().toString());
        // The first animation on the ad view is a TranslateAnimation, the slide-in.
        assertTrue(shadowOf(ad).getAnimations().get(0) instanceof TranslateAnimation);
        // A LifeCycleFragment tagged "GalleryAds" is attached to the page.
        assertTrue(controller.get().getFragmentManager().findFragmentByTag("GalleryAds") instanceof LifeCycleFragment);

        // Once the page is gone, a new ad for 403 no longer reaches its view.
        shadowOf(ad).clearAnimations();
        controller.pause().stop().destroy();
        NativeAdsFactory.remove(403);
        // After destroy, the placement is removed and reloaded. The empty animation list shows the
        // new ad never reached the old view.
        NativeAdsFactory.reloadAd(controller.get(), 403);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ad).getAnimations().isEmpty());
    }

    @Test
    public void ad403ShowsAgainEachTimeThePageComesBackButNotForVip() throws Exception {
        ActivityController<GalleryCollageActivity> controller = open();
        RelativeLayout host = (RelativeLayout) controller.get().findViewById(R.id.rl_gallery_ads);
        // Back from another page, then from a prompt over it.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad 403", ((TextView) host.getChildAt(0).findViewById(R.id.native_title)).getText().toString());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.getChildAt(0).getVisibility());

        ResourcePurchaseUtil.setVip(true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With VIP on, the next resume removes the ad view, and a freshly opened gallery shows
        // none.
        assertEquals(0, host.getChildCount());
        assertEquals(0, ((RelativeLayout) open().get().findViewById(R.id.rl_gallery_ads)).getChildCount());
    }
}
