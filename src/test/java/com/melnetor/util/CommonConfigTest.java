/*
 * Checks that the app's start fetches the country code from the config server and that the
 * launcher then sends it as region_new. setUp starts ConfigServerStandIn and points BaseServer at
 * its host; tearDown stops it and clears the host, so that later tests use their default.
 */
package com.melnetor.util;

import android.app.Activity;
import android.os.Looper;

import com.cydelor.service.BaseServer;
import com.cydelor.service.ConfigServerStandIn;
import com.melnetor.selfie.AppStart;
import com.melnetor.selfie.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonConfigTest {
    private final ConfigServerStandIn mServer = new ConfigServerStandIn();

    @Before
    public void setUp() throws Exception {
        mServer.start();
        BaseServer.setHost(mServer.getHost());
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        BaseServer.setHost(null);
    }

    @Test
    public void appStartStoresTheCountryCodeThatTheLauncherSendsAsRegionNew() throws Exception {
        mServer.setCountry("BR");
        CommonConfig config = CommonConfig.getInstance(RuntimeEnvironment.getApplication());
        // The code is null until the start's request has stored it.
        assertNull(config.getCountryCode());
        // The app's start, now pointed at this machine.
        RuntimeEnvironment.getApplication().onCreate();
        // Polls up to 100 times, each round a 20 ms sleep plus running the main looper, about 2 s
        // in all, until the background request stores the code.
        for (int i = 0; i < 100 && config.getCountryCode() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("BR", config.getCountryCode());
        // Requests are taken in the order they arrive; the first is the country lookup, sent with
        // ver=1.
        HttpUrl url = mServer.takeRequest().getRequestUrl();
        assertEquals("/inetApi/getCountryCode", url.encodedPath());
        assertEquals("1", url.queryParameter("ver"));

        Activity launcher = Robolectric.buildActivity(AppStart.launcher()).setup().get();
        url = mServer.takeRequest().getRequestUrl();
        assertEquals("/config/getSkinConfig", url.encodedPath());
        // The launcher's skin-config request carries the stored code as region_new.
        assertEquals("BR", url.queryParameter("region_new"));
        // Taps skip so the launcher moves past its ad.
        launcher.findViewById(R.id.tv_ad_skip).performClick();
    }
}
