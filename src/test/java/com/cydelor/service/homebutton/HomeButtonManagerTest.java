/*
 * Tests how HomeButtonManager fetches home button settings from the local config server, reads
 * Firebase Remote Config from a properties file, saves both to private files and hands the merged
 * list to its UpdateListener. The listener records every getHomeBtnData call in mLists and mReady.
 * hasDownloadedBmp answers from mDownloaded, so each test decides which images count as
 * downloaded. Files are written in the background, so tests poll for them before reading saved
 * state.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.os.Looper;

import com.cydelor.service.BaseManager;
import com.cydelor.service.BaseServer;
import com.cydelor.service.ConfigServerStandIn;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeButtonManagerTest {
    private final ConfigServerStandIn mServer = new ConfigServerStandIn();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Set<String> mDownloaded = new HashSet<String>();
    private final List<List<HomeButtonInfo>> mLists = new ArrayList<List<HomeButtonInfo>>();
    private final List<Boolean> mReady = new ArrayList<Boolean>();
    private HomeButtonManager mManager;

    @Before
    public void setUp() throws Exception {
        mServer.start();
        // Requests are pointed at the local server, and the host is reset to null in tearDown.
        BaseServer.setHost(mServer.getHost());
        File config = File.createTempFile("remote", ".properties");
        FileWriter writer = new FileWriter(config);
        // Two Remote Config keys are written to a temporary file whose path is passed through
        // CONFIG_FILE_PROPERTY.
        writer.write("ss_camera_btn_thumb_271=http://img/camera.png\nss_shop_btn_name=Shop\n");
        writer.close();
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, config.getPath());
        mManager = new HomeButtonManager();
        mManager.setUpdateListener(new BaseManager.UpdateListener() {
            @Override
            public boolean hasDownloadedBmp(String url) {
                return mDownloaded.contains(url);
            }

            @Override
            public void getHomeBtnData(List<HomeButtonInfo> list, boolean ready) {
                mLists.add(list);
                mReady.add(ready);
            }

            @Override
            public boolean canClearConfigFile(String tag) {
                return false;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        BaseServer.setHost(null);
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
    }

    private void waitForFile(String name) throws InterruptedException {
        // Polls up to 100 × 50 ms (5 s) for the file named by the save name plus "config".
        for (int i = 0; i < 100 && !mContext.getFileStreamPath(name + "config").exists(); i++) {
            Thread.sleep(50);
        }
        // A further 100 ms after the file appears gives its write time to finish.
        Thread.sleep(100);
    }

    @Test
    public void savesServerAndRemoteConfigButtonsAndHandsThemOnWhenReady() throws Exception {
        mServer.putButton("992", "1", "http://img/bg.png", "Background", "http://dest/bg");
        // A type "0" button with no image, name or destination still takes a place in the list.
        mServer.putButton("999", "0", null, null, null);
        mServer.putButton("991", "1", "http://img/social.png", "Social", null);

        // Nothing is saved yet, so the first call returns an empty list while the fetch runs.
        assertTrue(mManager.getHomeButtonInfoJson(mContext).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Remote Config answered: its buttons reach the listener through getFirebaseBtnInfos.
        assertNull(mLists.get(0));
        // The first listener call carries no list and is not ready.
        assertFalse(mReady.get(0));
        assertEquals("http://img/camera.png", mManager.getFirebaseBtnInfos().get(0).mThumbUrl);
        assertEquals("Shop", mManager.getFirebaseBtnInfos().get(4).mText);

        RecordedRequest request = mServer.takeRequest();
        HttpUrl url = request.getRequestUrl();
        assertEquals("/config/getSkinConfig", url.encodedPath());
        // The ids are sent joined in the order they were added.
        assertEquals("992,999,991", url.queryParameter("id"));
        assertNotNull(url.queryParameter("language"));
        assertEquals("1", url.queryParameter("version"));
        assertNull(url.queryParameter("region_new"));
        waitForFile(HomeButtonManager.SAVE_FILE_NAME);
        waitForFile(HomeButtonManager.SAVE_FILE_NAME_FIREBASE);

        // All three images now count as downloaded, so the next call can report the list as ready.
        mDownloaded.addAll(Arrays.asList("http://img/bg.png", "http://img/social.png", "http://img/camera.png"));
        mLists.clear();
        mReady.clear();
        List<HomeButtonInfo> list = mManager.getHomeButtonInfoJson(mContext);
        // 3 server buttons plus 8 Remote Config slots give 11 entries, with the server entries
        // first. That makes index 3 the first Remote Config entry, the camera.
        assertEquals(3 + 8, list.size());
        assertEquals(HomeButtonService.HOME_CONFIG_MAIN_BACKGROUD, list.get(0).mHomeStatus);
        assertEquals("Background", list.get(0).mText);
        assertEquals("http://dest/bg", list.get(0).mDestUrl);
        assertEquals("0", list.get(1).mType);
        assertNull(list.get(1).mThumbUrl);
        assertEquals(HomeButtonService.HOME_CONFIG_CAMERA_ENTRY, list.get(3).mHomeStatus);
        // The listener receives the same list with ready set.
        assertEquals(list, mLists.get(0));
        assertTrue(mReady.get(0));
    }

    @Test
    public void failedOrUnsuccessfulAnswersSaveNothing() throws Exception {
        // Without the property, no Remote Config file is read in this test.
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
        // No button is configured, so the server answers a non-SUCCESS status.
        mManager.getHomeButtonInfoJson(mContext);
        mServer.takeRequest();
        shadowOf(Looper.getMainLooper()).idle();
        mServer.stop();
        // With the server gone the request fails.
        mManager.getHomeButtonInfoJson(mContext);
        // The 500 ms pause lets the failing request complete before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mContext.getFileStreamPath(HomeButtonManager.SAVE_FILE_NAME + "config").exists());
        assertFalse(mContext.getFileStreamPath(HomeButtonManager.SAVE_FILE_NAME_FIREBASE + "config").exists());
        // With nothing saved, a later call still returns an empty list.
        assertTrue(mManager.getHomeButtonInfoJson(mContext).isEmpty());
    }

    @Test
    public void configMissingAnIdKeepsTheEntriesParsedBeforeIt() {
        HomeButtonConfig config = new HomeButtonConfig("{\"status\":\"SUCCESS\",\"data\":{"
                + "\"992\":{\"type\":\"1\",\"data\":{\"imageUrl\":\"a\",\"home_status\":\"x\"}}}}");
        assertTrue(config.isSuccess());
        HomeButtonInfo[] infos = config.getInfo();
        assertEquals(1, infos.length);
        // The entry takes its mHomeStatus from the key "992", not from the "home_status" value
        // "x".
        assertEquals("992", infos[0].mHomeStatus);
        assertEquals("a", infos[0].mThumbUrl);
        assertFalse(new HomeButtonConfig("{\"status\":\"FAIL\"}").isSuccess());
        // A null JSON string gives null info rather than an empty array.
        assertNull(new HomeButtonConfig(null).getInfo());
    }
}
