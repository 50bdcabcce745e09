/*
 * Exercises SettingActivity under Robolectric, with a server started and an account signed in
 * before every test. Each test opens the screen through start(), which drains the main looper so
 * work posted during setup has run before anything is read. Tests read labels through text() and
 * move the age bar with synthetic touches through drag(). They check both the visible labels and
 * the values ConfigManager stored, and reopen the screen to confirm the values persist. They also
 * read the result intent for the refresh and logout flags the screen hands back to its caller.
 */
package com.cydelor.challenge.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.SocialServerStandIn;
import com.cydelor.challenge.setting.view.AgeSeekbar;
import com.cydelor.common.utils.UIUtils;
import com.melnetor.selfie.SettingWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.cydelor.challenge.SocialTestSupport.account;
import static com.cydelor.challenge.SocialTestSupport.signIn;
import static com.cydelor.challenge.SocialTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Robolectric application used to build intents and to read stored settings through
     * ConfigManager.
     */
    private Application mApp;
    /**
     * Started fresh in every setUp and stopped in tearDown, so no test sees another's accounts or
     * requests.
     */
    private SocialServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
        mApp = RuntimeEnvironment.getApplication();
        // Signing in here means UserManager reports a logged-in account, which lets
        // termsPrivacyAndLogout observe the logout.
        signIn(mServer, account(1, "http://img/1.jpg", "Ann", 0));
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    private SettingActivity start() {
        // An empty BaseActivityInfo goes in under KEY_BUNDLE_INFO, and the back result is later
        // expected to carry an extra under the same key.
        Intent intent = new Intent(mApp, SettingActivity.class).putExtra(ActivityManager.KEY_BUNDLE_INFO, new BaseActivityInfo());
        // setup() drives the activity through create, start and resume, so its views are laid out
        // before the test touches them.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Runs anything posted to the main thread during setup, so labels filled in later are
        // final when asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // The cast assumes the id names a TextView; any other view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void drag(AgeSeekbar bar, float from, float to) {
        // Down, move and up share one timestamp and a fixed y of 10, so only x matters and the bar
        // sees a single jump from the start point to the end point.
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void choicesAreShownSavedAndReportedAsRefresh() {
        SettingActivity activity = start();
        // A fresh configuration shows these defaults: both genders, the open-ended distance and
        // the full age range.
        assertEquals("Both", text(activity, R.id.tv_gender));
        assertEquals("100+ km", text(activity, R.id.tv_distance));
        assertEquals("13-55+", text(activity, R.id.tv_age_range));

        SeekBar distance = (SeekBar) activity.findViewById(R.id.sb_distance_seekbar);
        distance.setProgress(40);
        assertEquals("40 km", text(activity, R.id.tv_distance));
        // Progress 0 shows and stores 1 km, not 0, so the lowest distance the screen keeps is 1.
        distance.setProgress(0);
        assertEquals("1 km", text(activity, R.id.tv_distance));
        assertEquals(1, ConfigManager.getValue(mApp, "setting_max_distance", 0));

        ((View) activity.findViewById(R.id.tv_gender).getParent()).performClick();
        // List index 1 shows as Female and is stored as 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Female", text(activity, R.id.tv_gender));
        assertEquals(2, ConfigManager.getShowMeGender(mApp));

        Switch match = (Switch) activity.findViewById(R.id.sw_new_match);
        assertTrue(match.isChecked());
        // Turns the new-match switch off, a change the reopened screen must still show.
        match.performClick();

        // Going back after changes reports RESULT_OK with refresh set.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra(SettingActivity.BACK_DATA_REFRESH, false));
        // The default of true makes this pass only if the logout extra is present and false, not
        // merely absent.
        assertFalse(result.getBooleanExtra(SettingActivity.BACK_DATA_LOGOUT, true));
        assertNotNull(result.getSerializableExtra(ActivityManager.KEY_BUNDLE_INFO));

        // A second instance reads everything back from storage, and the untouched message switch
        // keeps its default on.
        SettingActivity again = start();
        assertEquals("Female", text(again, R.id.tv_gender));
        assertEquals("1 km", text(again, R.id.tv_distance));
        assertFalse(((Switch) again.findViewById(R.id.sw_new_match)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sw_new_message)).isChecked());
        again.findViewById(R.id.iv_back).performClick();
        // The default of true again demands an explicit false, so leaving without changes reports
        // no refresh.
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra(SettingActivity.BACK_DATA_REFRESH, true));
    }

    @Test
    public void ageRangeLabelsFollowTheThumbs() {
        SettingActivity activity = start();
        AgeSeekbar bar = (AgeSeekbar) activity.findViewById(R.id.asb_age_seekbar);
        // 12 dp is taken as the thumb radius, so `radius` is the x of the leftmost thumb centre
        // and `right` the x of the rightmost one.
        float radius = UIUtils.dp2px(mApp, 12);
        float right = bar.getWidth() - radius;
        float middle = bar.getWidth() / 2f;
        // A zero width would mean no layout happened, and every x below would be meaningless.
        assertTrue(bar.getWidth() > 0);

        // The left thumb is dragged far past the track's end and stops on the right thumb at 55.
        // With both thumbs equal, the label shows the single age.
        drag(bar, radius, right + 1000);
        assertEquals("55+", text(activity, R.id.tv_age_range));
        // With both thumbs at the right end, a move left takes the left thumb to the middle,
        // giving the label "left-55+".
        drag(bar, right, middle);
        int left = bar.getLeftProgress();
        assertEquals(left + "-55+", text(activity, R.id.tv_age_range));
        // The right thumb dragged to x 0 stops on the left thumb, so the label collapses to one
        // age again.
        drag(bar, right, 0);
        assertEquals("" + left, text(activity, R.id.tv_age_range));
        // Both thumbs sit at the middle, so a move left takes the left thumb down to the minimum
        // of 13.
        drag(bar, middle, -1000);
        assertEquals("13-" + left, text(activity, R.id.tv_age_range));
        // The stored range matches the label: the minimum age 13 and the maximum age equal to the
        // middle age.
        assertEquals(13, ConfigManager.getValue(mApp, "setting_min_age", 0));
        assertEquals(left, ConfigManager.getValue(mApp, "setting_max_age", 0));
    }

    @Test
    public void termsPrivacyAndLogout() throws Exception {
        SettingActivity activity = start();
        assertEquals("Terms of Use", text(activity, R.id.tv_terms_of_service));
        Thread.sleep(600);
        activity.findViewById(R.id.tv_terms_of_service).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingWebActivity.class.getName(), web.getComponent().getClassName());
        // The started web page gets its address in the "http" extra and its title in the "text"
        // extra.
        assertEquals("http://res.company.example/aboutus/src/Service.html", web.getStringExtra("http"));
        Thread.sleep(600);
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        web = shadowOf(activity).getNextStartedActivity();
        assertEquals("Privacy Policy", web.getStringExtra("text"));
        assertEquals("http://res.company.example/aboutus/src/policy.html", web.getStringExtra("http"));

        File cache = new File(mApp.getCacheDir(), ChallengeSdk.CACHE_DIR);
        // A subfolder is created in the SDK cache directory so the test can show that logout
        // removes the whole directory.
        assertTrue(new File(cache, "voice").mkdirs());
        activity.findViewById(R.id.tv_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to log out?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming runs the logout, and idling lets any follow-up work posted to the main thread
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(cache.exists());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(SettingActivity.BACK_DATA_LOGOUT, false));
    }
}
