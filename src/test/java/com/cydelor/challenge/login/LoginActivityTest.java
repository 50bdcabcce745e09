/*
 * Robolectric tests of LoginActivity. Each test starts the page with a bundle (jumpToMatch,
 * fromPage) and drives sign-in through a preset account and the login buttons, or by calling
 * loginSuccess and loginFail directly. It checks toasts, the last "Analytics" log entry, started
 * intents, dialogs, stored preferences and UserManager's sign-in state. ConfigManager values set
 * before a page starts decide whether the profile check and the permission dialog run.
 */
package com.cydelor.challenge.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.SocialServerStandIn;
import com.cydelor.challenge.userprofile.BirthdayEditActivity;
import com.cydelor.challenge.userprofile.GenderEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;
import com.melnetor.selfie.SettingWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.cydelor.challenge.SocialTestSupport.account;
import static com.cydelor.challenge.SocialTestSupport.await;
import static com.cydelor.challenge.SocialTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Milliseconds since the epoch, negative for a time before it; used as a valid birthday.
     */
    private static final long BIRTH = -315619200000L; // 1960-01-01
    /**
     * Every page started, all closed in tearDown.
     */
    private final List<ActivityController<LoginActivity>> mControllers = new ArrayList<ActivityController<LoginActivity>>();
    private Application mApp;
    private SocialServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
        mApp = RuntimeEnvironment.getApplication();
        // Runs before any page starts. Only the permission test sets KEY_PERMISSION_TIPS back to
        // 1, and it is the only test that expects the permission dialog.
        ConfigManager.savePermissionTips(mApp);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<LoginActivity> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        mServer.stop();
    }

    /**
     * With jumpToMatch true, a successful sign-in starts MatchActivity.
     */
    private LoginActivity start(boolean jumpToMatch) {
        LoginActivity.ActivityBundleInfo info = new LoginActivity.ActivityBundleInfo();
        info.jumpToMatch = jumpToMatch;
        info.fromPage = "test";
        Intent intent = new Intent(mApp, LoginActivity.class).putExtra(ActivityManager.KEY_BUNDLE_INFO, info);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /** Clicks after the double-click guard has passed. */
    private static void click(View view) throws InterruptedException {
        // Sleeps 600 ms of wall-clock time, not looper time.
        Thread.sleep(600);
        view.performClick();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the click posted, such as starting the next page or finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastEvent() {
        // Reads the newest entry under the "Analytics" tag; with none logged, get throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void signInStoresAccountAndOpensMatchPage() throws Exception {
        LoginActivity activity = start(true);
        // The banner has three pages, and the indicator has one child for each.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vp_banner)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.iv_indicator_view)).getChildCount());

        // The preset account is what the next login button click signs in with.
        UfotoLoginManager.setAccount(account(1, "http://img/1.jpg", "Ann", BIRTH));
        click(activity.findViewById(R.id.ll_loginfacebook));

        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        assertEquals("u1", UserManager.getInstance().getMyAccount().uid);
        // The stored account JSON must hold the quoted uid "u1".
        assertTrue(mApp.getSharedPreferences("challenge_user", 0).getString("my_account", "").contains("\"u1\""));
        assertEquals(MatchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerAdvancesAndWrapsAround() throws Exception {
        LoginActivity activity = start(false);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_banner);
        // The banner advances on its own from page 0 to 1; after a jump to the last page (2) it
        // wraps to 0.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 1;
            }
        });
        pager.setCurrentItem(2, false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 0;
            }
        });
    }

    @Test
    public void termsAndPrivacyLinksOpenWebPages() {
        LoginActivity activity = start(false);
        TextView bottom = (TextView) activity.findViewById(R.id.tv_bottom);
        Spanned text = (Spanned) bottom.getText();
        // The default screen is narrower than 721 px, so the text breaks after "and".
        assertEquals("By signing in you agree to our Terms of Use and \n Privacy Policy", text.toString());
        // Each pair is a link label and the URL expected in the "http" extra. The span at the
        // label's first character is clicked, and SettingWebActivity must start with the label in
        // the "text" extra.
        String[][] links = {{"Terms of Use", "http://res.company.example/aboutus/src/Service.html"},
                {"Privacy Policy", "http://res.company.example/aboutus/src/policy.chat.html"}};
        for (String[] link : links) {
            int at = text.toString().indexOf(link[0]);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(bottom);
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(link[0], web.getStringExtra("text"));
            assertEquals(link[1], web.getStringExtra("http"));
        }
    }

    @Test
    public void incompleteProfileOpensFirstMissingStep() {
        // KEY_PROFILE_TEST turns on the profile check after sign-in, and KEY_BIRTHDAY adds the
        // birthday to it.
        ConfigManager.setValue(mApp, ConfigManager.KEY_PROFILE_TEST, 1);
        ConfigManager.setValue(mApp, ConfigManager.KEY_BIRTHDAY, 1);
        // Each account leaves one field missing or unusable: the first argument 0, no image, a
        // birthday of Long.MIN_VALUE or one day ago, or an empty name. Each case names the edit
        // page it should open.
        Object[][] cases = {
                {account(0, "http://img/1.jpg", "Ann", BIRTH), GenderEditActivity.class},
                {account(2, null, "Ann", BIRTH), HeadImageEditActivity.class},
                {account(2, "http://img/1.jpg", "Ann", Long.MIN_VALUE), BirthdayEditActivity.class},
                {account(2, "http://img/1.jpg", "Ann", System.currentTimeMillis() - 86400000L), BirthdayEditActivity.class},
                {account(2, "http://img/1.jpg", "", BIRTH), ProfileEditActivity.class},
        };
        for (Object[] c : cases) {
            LoginActivity activity = start(false);
            // The dialog must start with "Complete your profile". OK opens the step, and the page
            // stays open waiting for its result.
            activity.loginSuccess((UserInfo) c[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Complete your profile"));
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(((Class<?>) c[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void profileStepResultKeepsOrUndoesSignIn() {
        ConfigManager.setValue(mApp, ConfigManager.KEY_PROFILE_TEST, 1);
        // Completed step: the sign-in ends with RESULT_OK.
        LoginActivity activity = start(false);
        activity.loginSuccess(account(0, "http://img/1.jpg", "Ann", BIRTH));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent step = shadowOf(activity).getNextStartedActivity();
        // A RESULT_OK from the step makes the page return RESULT_OK and finish still signed in.
        shadowOf(activity).receiveResult(step, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(UserManager.getInstance().isLogin());

        // Step left without saving: signed out.
        activity = start(false);
        activity.loginSuccess(account(0, "http://img/1.jpg", "Ann", BIRTH));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // A cancelled step finishes the page and signs the user out.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());

        // The dialog's cancel signs out as well; with the switch off nothing is asked.
        activity = start(false);
        activity.loginSuccess(account(0, "http://img/1.jpg", "Ann", BIRTH));
        // The dialog's negative button also finishes the page signed out.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());

        // With the switch at 0, loginSuccess sets RESULT_OK at once and shows no dialog.
        ConfigManager.setValue(mApp, ConfigManager.KEY_PROFILE_TEST, 0);
        activity = start(false);
        activity.loginSuccess(account(0, "http://img/1.jpg", "Ann", BIRTH));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void failuresAndCancel() throws Exception {
        LoginActivity activity = start(false);
        // A gmail click that ends in user cancel logs reason=user_cancel and from=gmail and keeps
        // the page open.
        click(activity.findViewById(R.id.ll_logingmail));
        assertTrue(lastEvent().contains("reason=user_cancel"));
        assertTrue(lastEvent().contains("from=gmail"));
        assertFalse(activity.isFinishing());

        // Failure code paired with its logged reason: 3 and 5 map to "our", 7 and 1 to
        // "third_part". Every failure shows the same toast and logs chat_login_fail. Only code 7
        // also opens the age dialog; for the others the latest dialog stays the same object.
        String[][] cases = {{"3", "our"}, {"5", "our"}, {"7", "third_part"}, {"1", "third_part"}};
        for (String[] c : cases) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            activity.loginFail(Integer.parseInt(c[0]), "");
            assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
            assertTrue(lastEvent().startsWith("chat_login_fail"));
            assertTrue(lastEvent().contains("reason=" + c[1]));
            AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
            if (c[0].equals("7")) {
                assertEquals("You must be at least 13 years old to use this feature", shadowOf(after).getMessage().toString());
            } else {
                assertSame(before, after);
            }
        }
        assertFalse(activity.isFinishing());
        // No account is stored after the failures.
        assertNull(UserManager.getInstance().getMyAccount());
    }

    @Test
    public void permissionDialogShowsOnceWhilePermissionsMissing() {
        // Flag at 1 with permissions missing: a non-cancelable dialog appears, and OK requests
        // permissions that include CAMERA.
        ConfigManager.setValue(mApp, ConfigManager.KEY_PERMISSION_TIPS, 1);
        LoginActivity activity = start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        // A second page shows no new dialog, so the tips appear once.
        start(false);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The flag is set again but all four permissions are granted, and no dialog appears, so
        // the dialog needs both the flag and a missing permission.
        ConfigManager.setValue(mApp, ConfigManager.KEY_PERMISSION_TIPS, 1);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        start(false);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
