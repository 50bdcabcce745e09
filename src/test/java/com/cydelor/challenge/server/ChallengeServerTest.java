/*
 * Tests how the Retrofit client maps server answers to NeedLoginCallback outcomes, and that push
 * init stores the remote config's profile switches. call() sends one friend-list request, records
 * which callback fired as a string in mOutcomes and waits for one new entry. Calls therefore run
 * one at a time, and outcome i matches the i-th response queued.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.login.server.UserBaseModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.cydelor.challenge.SocialTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChallengeServerTest {
    private final List<String> mOutcomes = new ArrayList<String>();

    @After
    public void tearDown() {
        // Clearing the property keeps this remote config file out of later tests.
        System.clearProperty("firebase.remoteconfig.file");
    }

    private void call(String uid) throws Exception {
        final int before = mOutcomes.size();
        ChallengeRetrofitManager.getInstance().getFriendList(0, uid, UserManager.sign("/chatApi/friendList"))
                .enqueue(new NeedLoginCallback<UserBaseModel<List<com.cydelor.challenge.server.model.MatchUser>>>() {
                    protected void onSuccess(UserBaseModel response) {
                        mOutcomes.add("success");
                    }

                    protected void onError(String errorMsg) {
                        mOutcomes.add("error " + errorMsg);
                    }

                    protected void onEmptyResponse(String errorMsg) {
                        mOutcomes.add("empty");
                    }

                    protected void onTokenInvalid() {
                        mOutcomes.add("token");
                    }
                });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mOutcomes.size() > before;
            }
        });
    }

    @Test
    public void answersAreMappedByCode() throws Exception {
        MockWebServer server = new MockWebServer();
        // Expected mapping: 200 and 0 give success, 301 gives token invalid and 1001 gives an
        // error with the server's message. The later HTTP 500 gives the empty-response outcome.
        String[] bodies = {"{\"code\":200}", "{\"code\":0}", "{\"code\":301}", "{\"code\":1001,\"message\":\"out of use\"}"};
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        // The client is pointed at the mock server before the first call.
        ChallengeRetrofitManager.setHost(server.url("/").toString());
        for (int i = 0; i < 5; i++) {
            call("u1");
        }
        // Segment 1 of the first request's path names the endpoint that was called.
        assertEquals("friendList", server.takeRequest().getRequestUrl().pathSegments().get(1));
        server.shutdown();
        // With the server shut down the request fails on the network, and that failure must arrive
        // at onError with some message.
        call("u1");
        assertEquals("success", mOutcomes.get(0));
        assertEquals("success", mOutcomes.get(1));
        assertEquals("token", mOutcomes.get(2));
        assertEquals("error out of use", mOutcomes.get(3));
        assertEquals("empty", mOutcomes.get(4));
        assertTrue(mOutcomes.get(5).startsWith("error "));
    }

    @Test
    public void pushInitStoresRemoteProfileSwitches() throws Exception {
        File file = File.createTempFile("remote", ".properties");
        FileWriter writer = new FileWriter(file);
        writer.write("social_profile_test=true\nsocial_birthday_enable=false\n");
        writer.close();
        System.setProperty("firebase.remoteconfig.file", file.getPath());
        // Birthday is switched on locally first, so reading false later shows that init overwrote
        // it from the file's false.
        ConfigManager.setValue(RuntimeEnvironment.getApplication(), ConfigManager.KEY_BIRTHDAY, 1);
        PushManager.init(RuntimeEnvironment.getApplication(), 0);
        // Init applies the remote values asynchronously, so the test waits until the profile test
        // switch reads true.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ConfigManager.hasProfileTestEnable(RuntimeEnvironment.getApplication());
            }
        });
        assertFalse(ConfigManager.hasBirthdayEnable(RuntimeEnvironment.getApplication()));
        // Nothing has turned the match notification switch off, so it reads true.
        assertTrue(PushManager.getMatchNotificationSwitch(RuntimeEnvironment.getApplication()));
        file.delete();
    }
}
