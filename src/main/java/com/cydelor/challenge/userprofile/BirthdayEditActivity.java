/*
 * A screen where the user picks a birth date on an embedded year/month/day wheel and saves it to
 * the profile. initViews sizes the top bar, rotates two markers, then builds the picker in
 * initTimePicker and shows it. The continue click calls returnData, which fires onTimeSelect. That
 * writes the date into the shared edit copy from UserProfileEditHistory and calls updateUserInfo,
 * which sends the copy through UserProfileManager. On success it updates the account, returns
 * RESULT_OK, logs an event and finishes. The lifecycle overrides record start timings before
 * calling super.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.challenge.widget.pickerview.builder.TimePickerBuilder;
import com.cydelor.challenge.widget.pickerview.listener.CustomListener;
import com.cydelor.challenge.widget.pickerview.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.pickerview.view.TimePickerView;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BirthdayEditActivity extends BaseActivity {
    private View mBack;
    private TextView mContinue;
    private FrameLayout mFrameLayout;
    /**
     * Built in initTimePicker, which initViews calls before show(); onContinueClick and onDestroy
     * use it afterwards.
     */
    private TimePickerView pvTime;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_birthday_edit);
    }

    @Override
    protected void initViews() {
        // topBar
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.inc_topbar);
        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) topBar.getLayoutParams();
        // Selfie builds and pre-Lollipop devices get a plain 50dp bar. Otherwise the status bar
        // height is added, e.g. 100 px + 48 px = 148 px at density 2.
        if (VersionManager.isSelfie(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            topLp.height = UIUtils.dp2px(this, 50.0F);
        } else {
            topLp.height = UIUtils.dp2px(this, 50.0F) + getStatusBarHeight();
        }
        topBar.setLayoutParams(topLp);

        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.birthday_edit_title);

        mContinue = (TextView) findViewById(R.id.tv_continue);
        mContinue.setBackgroundResource(R.drawable.ic_continue_press);

        mFrameLayout = (FrameLayout) findViewById(R.id.fl_birthday_edit_picker);

        View leftTriangle = findViewById(R.id.view_birthday_triangle_left);
        View rightTriangle = findViewById(R.id.view_birthday_triangle_right);
        // Each marker gets its own animation object. fillAfter keeps the 90 degree rotation after
        // the animation ends; this constructor rotates around the view's top-left corner.
        Animation rotateAnimation = new RotateAnimation(0, 90);
        rotateAnimation.setFillAfter(true);
        leftTriangle.setAnimation(rotateAnimation);
        rotateAnimation.start();

        rotateAnimation = new RotateAnimation(0, 90);
        rotateAnimation.setFillAfter(true);
        rightTriangle.setAnimation(rotateAnimation);
        rotateAnimation.start();

        initTimePicker();
        pvTime.show();
    }

    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);
        Calendar startDate = Calendar.getInstance();
        // Calendar months are 0-based, so (1900, 0, 1) is January 1, 1900, the earliest selectable
        // date.
        startDate.set(1900,0,1);
        Calendar endDate = Calendar.getInstance();
        // The latest selectable date is today minus 13 years, so the picker can't produce an age
        // under 13.
        endDate.set(year - 13, month, day);

        UserInfo info = UserProfileEditHistory.getInstance().getEditUserInfo();
        // Long.MIN_VALUE means no stored birth time. In that case the wheel starts 16 years (13 +
        // 3) before today.
        if (info.birthTime != Long.MIN_VALUE) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The stored millis are formatted and parsed back to get the calendar day in the
            // default time zone. Date.getYear counts from 1900, hence the + 1900, and getMonth is
            // 0-based like Calendar. On a parse failure selectedDate stays at today.
            String birthTime = simpleDateFormat.format(info.birthTime);
            try {
                selectedDate.set(simpleDateFormat.parse(birthTime).getYear() + 1900, simpleDateFormat.parse(birthTime).getMonth(), simpleDateFormat.parse(birthTime).getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            selectedDate.set(year - 13 - 3, month, day);
        }

        // Fires when returnData is called from onContinueClick. It saves the chosen date as epoch
        // millis into the shared edit copy before sending it.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                UserInfo userInfo = UserProfileEditHistory.getInstance().getEditUserInfo();
                userInfo.birthTime = date.getTime();
                updateUserInfo();
            }
        }).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {

            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setTextColorCenter(Color.parseColor("#FF333333"))
                .isCyclic(false)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(mFrameLayout)
                .setBackgroundId(0)
                .setOutSideCancelable(false)
                .build();
        pvTime.setKeyBackCancelable(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // The picker is dismissed before super.onDestroy.
        if (pvTime != null) {
            pvTime.dismiss();
        }
        super.onDestroy();
    }

    public void onContinueClick(View view) {
        // returnData hands the currently shown date to onTimeSelect above, which saves and submits
        // it.
        pvTime.returnData();
    }

    private void updateUserInfo() {
        // If the edit history rejects the birth time, nothing is sent and the button stays
        // enabled.
        if (!UserProfileEditHistory.getInstance().isBirthTimeInfoValid()) {
            return;
        }
        // The button is disabled while the request runs, so repeated taps don't send the update
        // again. Success and failure both enable it again.
        mContinue.setClickable(false);
        final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
        loadingDialog.show();
        UserProfileManager.updateUserInfo(UserProfileEditHistory.getInstance().getEditUserInfo(),
                new UserInfoEditServer.OnUserInfoServerListener() {
                    @Override
                    public void onUserInfoUpdateSuccess(UserInfo info) {
                        // The callback may arrive after the screen started finishing; in that case
                        // no UI is touched.
                        if (isFinishing()) {
                            return;
                        }
                        mContinue.setClickable(true);
                        DialogUtil.close(loadingDialog);
                        // The user info returned by the server replaces the local account, and
                        // RESULT_OK tells the caller the birthday was saved.
                        UserManager.getInstance().updateMyAccount(info);
                        setResult(RESULT_OK);
                        Map<String, String> map = new HashMap<>();
                        map.put("complete_profile_type", "complete_profile_birthday");
                        SelfieRouterInterface.onEvent("event_id_complete_profile_end", map);
                        finishWithoutAnim();
                    }

                    @Override
                    public void onUserInfoUpdateFailure(UserInfo info, UserInfoResponse response) {
                        if (isFinishing()) {
                            return;
                        }
                        mContinue.setClickable(true);
                        // A failure may still carry user info; it is applied only when present.
                        if (info != null) {
                            UserManager.getInstance().updateMyAccount(info);
                        }
                        DialogUtil.close(loadingDialog);
                        // On the error dialog, confirm only closes it and leaves the user on the
                        // picker; cancel closes this screen.
                        DialogUtil.getMsgDialog(BirthdayEditActivity.this, getResources().getString(R.string.str_login_failed), null, null,
                                new DialogUtil.OnDialogListener() {
                                    @Override
                                    public void onConfirmClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                        finish();
                                    }
                                }).show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each timing mark is recorded before the super call, so it comes before the superclass's
        // work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.BirthdayEditActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.BirthdayEditActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.BirthdayEditActivity");
        super.onStart();
    }
}
