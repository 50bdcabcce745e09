/*
 * Walks the profile-editing screens for birthday, gender, head image and name against a server
 * started for each test. Each test checks that a step writes the new value both to the server
 * record and to UserManager's cached account, then finishes with RESULT_OK. Saves complete
 * asynchronously, so tests poll with await(finished(...)) instead of asserting right after the
 * click. The birthday tests also check the year, month and day pickers' ranges and starting
 * values. One test signs in through LoginActivity and shows that a refused save keeps the screen
 * open.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.cydelor.challenge.R;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.SocialServerStandIn;
import com.cydelor.login.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static com.cydelor.challenge.SocialTestSupport.account;
import static com.cydelor.challenge.SocialTestSupport.await;
import static com.cydelor.challenge.SocialTestSupport.signIn;
import static com.cydelor.challenge.SocialTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileStepsTest {
    private SocialServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /**
     * Used as an await condition; it becomes true once the activity has called finish().
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static NumberPicker wheel(Activity activity, int id) {
        // The year, month and day wheels are looked up inside the birthday picker frame.
        return (NumberPicker) ((FrameLayout) activity.findViewById(R.id.fl_birthday_edit_picker)).findViewById(id);
    }

    @Test
    public void birthdayIsSavedOnServerAndReturnsOk() throws Exception {
        // With no usable birth time, the year wheel starts 16 years before the current year and
        // allows up to 13 years before it.
        signIn(mServer, account(1, "http://img/1.jpg", "Ann", Long.MIN_VALUE));
        BirthdayEditActivity activity = Robolectric.buildActivity(BirthdayEditActivity.class).setup().get();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        NumberPicker years = wheel(activity, R.id.year);
        assertEquals(1900, years.getMinValue());
        assertEquals(year - 13, years.getMaxValue());
        assertEquals(year - 16, years.getValue());

        years.setValue(2000);
        // The month wheel is 1-based, so 5 here is Calendar month 4 below.
        wheel(activity, R.id.month).setValue(5);
        wheel(activity, R.id.day).setValue(17);
        activity.findViewById(R.id.tv_continue).performClick();
        await(finished(activity));

        Calendar birthday = Calendar.getInstance();
        // clear() zeroes every field, so the expected millis are midnight of that date in the
        // default time zone.
        birthday.clear();
        birthday.set(2000, 4, 17);
        assertEquals(birthday.getTimeInMillis(), mServer.getUser("u1").getLong("birthTime"));
        assertEquals(birthday.getTimeInMillis(), UserManager.getInstance().getMyAccount().birthTime);
        // The session token survives the account update.
        assertEquals("t1", UserManager.getInstance().getMyAccount().token);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void birthdayPickerStartsAtSavedDateAndKeepsRange() throws Exception {
        Calendar saved = Calendar.getInstance();
        saved.clear();
        // Calendar month 6 is July, which the wheel shows as 7.
        saved.set(1990, 6, 31);
        signIn(mServer, account(1, "http://img/1.jpg", "Ann", saved.getTimeInMillis()));
        BirthdayEditActivity activity = Robolectric.buildActivity(BirthdayEditActivity.class).setup().get();
        assertEquals(1990, wheel(activity, R.id.year).getValue());
        assertEquals(7, wheel(activity, R.id.month).getValue());
        assertEquals(31, wheel(activity, R.id.day).getValue());

        // Months and days stop at 13 years before today in the last year.
        Calendar today = Calendar.getInstance();
        NumberPicker years = wheel(activity, R.id.year);
        years.setValue(years.getMaxValue());
        // NumberPicker.setValue does not notify its listener, so the change callback is invoked by
        // hand to make the activity recompute the month and day ranges.
        shadowOf(years).getOnValueChangeListener().onValueChange(years, 1990, years.getMaxValue());
        // In the latest allowed year, the month wheel ends at the current month in 1-based terms.
        assertEquals(today.get(Calendar.MONTH) + 1, wheel(activity, R.id.month).getMaxValue());
    }

    @Test
    public void refusedBirthdayShowsMessageAndStays() throws Exception {
        // Both flags are set before login so that loginSuccess leads into the birthday step, as
        // the started intent below shows.
        ConfigManager.setValue(RuntimeEnvironment.getApplication(), ConfigManager.KEY_PROFILE_TEST, 1);
        ConfigManager.setValue(RuntimeEnvironment.getApplication(), ConfigManager.KEY_BIRTHDAY, 1);
        UserInfo info = account(1, "http://img/1.jpg", "Ann", Long.MIN_VALUE);
        mServer.addAccount(info);
        // The token is changed after the account is added to the server, and the save below is
        // expected to be refused.
        info.token = "stale";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.loginSuccess(info);
        // Confirming the dialog that loginSuccess shows makes LoginActivity start the birthday
        // screen, which is built from that intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final BirthdayEditActivity activity = Robolectric.buildActivity(BirthdayEditActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.tv_continue).performClick();
        // Instead of waiting for the screen to finish, this waits for a dialog to be showing after
        // the failed save.
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        assertFalse(activity.isFinishing());
        // Continue is clickable again after the failure, and the server keeps the old birth time.
        assertTrue(activity.findViewById(R.id.tv_continue).isClickable());
        assertEquals(Long.MIN_VALUE, mServer.getUser("u1").getLong("birthTime"));
        // The negative button on the error dialog closes the birthday screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(finished(activity));
    }

    @Test
    public void genderHeadImageAndNameStepsSaveAndReturnOk() throws Exception {
        signIn(mServer, account(0, null, "", Long.MIN_VALUE));
        GenderEditActivity gender = Robolectric.buildActivity(GenderEditActivity.class).setup().get();
        gender.findViewById(R.id.tv_gender_female).performClick();
        await(finished(gender));
        assertEquals(Activity.RESULT_OK, shadowOf(gender).getResultCode());
        // Choosing female stores gender 2 on the server, the same value the settings screen uses
        // for Female.
        assertEquals(2, mServer.getUser("u1").getInt("gender"));

        HeadImageEditActivity head = Robolectric.buildActivity(HeadImageEditActivity.class).setup().get();
        head.findViewById(R.id.tv_head_image_pick).performClick();
        Intent pick = shadowOf(head).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A few bytes are written to a cache file so the pick result can hand back a real file
        // Uri.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        out.close();
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        await(finished(head));
        assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
        // The head image address cached locally must equal the first entry the server stored.
        String url = UserManager.getInstance().getMyAccount().getHeadImageUrl(0);
        assertEquals(url, mServer.getUser("u1").getJSONArray("headImg").getString(0));

        ProfileEditActivity profile = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.et_profile_name)).setText(" Bea ");
        profile.findViewById(R.id.tv_profile_save).performClick();
        await(finished(profile));
        JSONObject user = mServer.getUser("u1");
        // The name's surrounding spaces are trimmed before saving.
        assertEquals("Bea", user.getString("userName"));
        // Saving the name keeps the gender and head image set in earlier steps, both on the server
        // and in the cache.
        assertEquals(2, user.getInt("gender"));
        assertEquals("Bea", UserManager.getInstance().getMyAccount().userName);
        assertEquals(url, UserManager.getInstance().getMyAccount().getHeadImageUrl(0));
    }
}
