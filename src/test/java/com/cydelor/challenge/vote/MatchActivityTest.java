/*
 * Checks the two ways MatchActivity hands over to LoginActivity. The first happens right away when
 * no account is signed in; the second happens when the settings screen returns with the logout
 * flag set. assertSentToSignIn checks that the started intent targets LoginActivity with
 * jumpToMatch set, and that the match screen is finishing.
 */
package com.cydelor.challenge.vote;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.server.SocialServerStandIn;
import com.cydelor.challenge.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cydelor.challenge.SocialTestSupport.account;
import static com.cydelor.challenge.SocialTestSupport.signIn;
import static com.cydelor.challenge.SocialTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {
    private SocialServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    private static void assertSentToSignIn(MatchActivity activity) {
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // jumpToMatch must be set in the bundle passed on, not just any LoginActivity start.
        assertTrue(((LoginActivity.ActivityBundleInfo) login.getSerializableExtra(ActivityManager.KEY_BUNDLE_INFO)).jumpToMatch);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedOutUserIsSentToSignIn() {
        // No signIn call here, so the activity starts with no account.
        assertSentToSignIn(Robolectric.buildActivity(MatchActivity.class).setup().get());
    }

    @Test
    public void settingsLogoutReturnsToSignIn() throws Exception {
        signIn(mServer, account(1, "http://img/1.jpg", "Ann", 0));
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_match_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // receiveResult delivers this as the answer to the settings intent. RESULT_OK with logout
        // false leaves the match screen open.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK,
                new Intent().putExtra(SettingActivity.BACK_DATA_LOGOUT, false));
        assertFalse(activity.isFinishing());

        // The same result with logout true sends the user to sign-in and finishes the screen.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK,
                new Intent().putExtra(SettingActivity.BACK_DATA_LOGOUT, true));
        assertSentToSignIn(activity);
    }
}
