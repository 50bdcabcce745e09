/*
 * Helpers shared by the social tests: they reset module state, point the Retrofit layer at a fresh
 * SocialServerStandIn, build accounts, sign in, and wait for asynchronous results. Tests call
 * startServer first, then signIn, and call await after any action whose answer comes from the
 * server thread.
 */
package com.cydelor.challenge;

import android.os.Looper;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.SocialServerStandIn;
import com.cydelor.challenge.userprofile.UserProfileEditHistory;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the social tests: a fresh module state and the social server stand-in.
 */
public class SocialTestSupport {
    public static SocialServerStandIn startServer() throws Exception {
        // The account and the edit history are process-wide, so they are cleared here to keep one
        // test's state out of the next.
        UfotoLoginManager.setAccount(null);
        UserProfileEditHistory.getInstance().clear();
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        SocialServerStandIn server = new SocialServerStandIn();
        server.start();
        // From here on, challenge API calls go to this server.
        ChallengeRetrofitManager.setHost(server.getUrl());
        return server;
    }

    public static UserInfo account(int gender, String headImage, String name, long birthTime) {
        UserInfo info = new UserInfo();
        info.uid = "u1";
        info.token = "t1";
        info.gender = gender;
        info.addHeadImage(headImage);
        info.userName = name;
        info.birthTime = birthTime;
        return info;
    }

    /** Signs in the account here and on the server. */
    public static void signIn(SocialServerStandIn server, UserInfo info) throws Exception {
        // The server learns the account before the device switches to it, so requests sent after
        // the switch find it.
        server.addAccount(info);
        UserManager.getInstance().updateMyAccount(info);
    }

    /** Runs the main looper until the condition holds, as answers arrive from the server. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 0);
    }

    /** As await, moving the clock on by stepMillis each round, so that delayed work and layout run too. */
    public static void await(Callable<Boolean> condition, long stepMillis) throws Exception {
        // At most 250 rounds, each with a 20 ms real sleep, so about five seconds before the test
        // fails. The sleep gives background network threads time, and the idle runs whatever they
        // posted to the main looper.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }
}
