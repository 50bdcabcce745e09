/*
 * Shows and edits match preferences (gender to show, maximum distance, age range), notification
 * toggles and links to the policy pages, then returns a result to the caller. initViews loads
 * stored values from ConfigManager and PushManager into the widgets and into paired old and new
 * fields. Each widget listener writes its change straight back to storage and updates the matching
 * new field. Leaving by back press, the back icon or logout goes through backForResult, which
 * compares old and new values and returns RESULT_OK with refresh and logout flags in the launching
 * intent's extras.
 */
package com.cydelor.challenge.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.melnetor.selfie.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.setting.view.AgeSeekbar;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.BehaviorUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {
    /**
     * Extra keys in the result bundle. This one is true when any of sex, age range or distance
     * differs from its value at load time.
     */
    public static final String BACK_DATA_REFRESH = "refresh";
    public static final String BACK_DATA_LOGOUT = "logout";

    /**
     * The new fields follow edits made on this screen. The old fields hold what was loaded in
     * initViews, and isSettingChange compares the two sets.
     */
    private int newSex;
    private int newMinAge = DEFALUT_SETTING_MIN_AGE;
    private int newMaxAge = DEFALUT_SETTING_MAX_AGE;
    private int newDistance = DEFALUT_SETTING_MAX_DISTANCE;
    private int oldSex;
    private int oldMinAge = DEFALUT_SETTING_MIN_AGE;
    private int oldMaxAge = DEFALUT_SETTING_MAX_AGE;
    private int oldDistance = DEFALUT_SETTING_MAX_DISTANCE;

    private TextView mTvDistance;
    private SeekBar mDistanceSeekBar;
    private TextView mTvGender;
    private TextView mTvAgeRange;
    private AgeSeekbar mAgeSeekBar;
    private Switch mNewMatchSwitch;
    private Switch mNewMessageSwitch;
    private TextView mTvPrivacyPolicy;
    private TextView mTvTermsOfService;

    /**
     * These defaults are used when ConfigManager has no stored value. The min and max ages also
     * fix the bounds of the age seek bar.
     */
    public static final int DEFALUT_SETTING_MIN_AGE = 13;
    public static final int DEFALUT_SETTING_MAX_AGE = 55;
    public static final int DEFALUT_SETTING_MAX_DISTANCE = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The start-trace timing hook runs before super.onCreate, so the recorded time comes
        // before the base class setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.setting.SettingActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_setting);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void initViews() {
        mTvGender = (TextView) findViewById(R.id.tv_gender);

        // Gender codes used throughout: 0 shows both, 1 male, 2 female. Any other stored code
        // leaves the label as the layout defines it, while newSex still mirrors oldSex.
        oldSex = ConfigManager.getShowMeGender(getApplicationContext());
        newSex = oldSex;

        switch (oldSex) {
            case 0:
                mTvGender.setText(R.string.dialog_edit_gender_both);
                break;
            case 1:
                mTvGender.setText(R.string.dialog_edit_gender_male);
                break;
            case 2:
                mTvGender.setText(R.string.dialog_edit_gender_female);
                break;
        }
        // title
        initTitle();
        // distance
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mDistanceSeekBar = (SeekBar) findViewById(R.id.sb_distance_seekbar);
        // The listener is attached before the stored distance is applied, so the setProgress call
        // below can also fire it. For values of 1 or more it just writes the same value back and
        // sets newDistance to it.
        mDistanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Progress is clamped to at least 1 for the label, the stored value and
                // newDistance. A bar sitting at 0 therefore reports and saves 1.
                if (progress < 1) {
                    progress = 1;
                }

                // Reaching the bar's maximum adds a plus sign. If the max is 100, progress 100
                // shows "100+ km" and progress 42 shows "42 km".
                if (progress == mDistanceSeekBar.getMax()) {
                    mTvDistance.setText(String.format("%d+ km", progress));
                } else {
                    mTvDistance.setText(String.format("%d km", progress));
                }
                // Each move saves at once, so the setting persists even if the screen is left in
                // an unusual way.
                ConfigManager.setValue(getApplicationContext(), "setting_max_distance", progress);
                newDistance = progress;
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });
        oldDistance = ConfigManager.getValue(getApplicationContext(), "setting_max_distance", DEFALUT_SETTING_MAX_DISTANCE);
        newDistance = oldDistance;
        mDistanceSeekBar.setProgress(oldDistance);
        if (oldDistance == mDistanceSeekBar.getMax()) {
            mTvDistance.setText(String.format("%d+ km", oldDistance));
        } else {
            mTvDistance.setText(String.format("%d km", oldDistance));
        }
        // age range
        initAgeSeekBar();
        // notification switches
        mNewMatchSwitch = (Switch) findViewById(R.id.sw_new_match);
        // Notification switches save immediately through PushManager. They are not part of
        // isSettingChange, so toggling them never sets the refresh flag.
        mNewMatchSwitch.setChecked(PushManager.getMatchNotificationSwitch(getApplicationContext()));
        mNewMatchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveMatchNotificationSwitch(getApplicationContext(), isChecked);
            }
        });
        mNewMessageSwitch = (Switch) findViewById(R.id.sw_new_message);
        mNewMessageSwitch.setChecked(PushManager.getMessageNotificationSwitch(getApplicationContext()));
        mNewMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushManager.saveMessageNotificationSwitch(getApplicationContext(), isChecked);
            }
        });
        // privacy policy and terms of service
        mTvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        mTvTermsOfService = (TextView) findViewById(R.id.tv_terms_of_service);

        // Both labels are resolved by resource name at runtime rather than by R constant.
        mTvPrivacyPolicy.setText(this.getStringByResName("str_login_privacypolicy_privacypolicye"));
        mTvTermsOfService.setText(this.getStringByResName("str_login_privacypolicy_termsofuse"));
    }

    private void initTitle() {
        LinearLayout llyTitle = (LinearLayout) findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llyTitle.getLayoutParams();
        // On Lollipop or later, and when VersionManager.isSelfie is false, the status-bar height
        // is added on top of the 50dp title bar.
        if (!VersionManager.isSelfie(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            layoutParams.height = UIUtils.dp2px(this,50) + getStatusBarHeight();
        }else {
            layoutParams.height = UIUtils.dp2px(this,50);
        }
        llyTitle.setLayoutParams(layoutParams);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon takes the same path as the system back key.
                backForResult(false);
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void initAgeSeekBar() {
        mAgeSeekBar = (AgeSeekbar) findViewById(R.id.asb_age_seekbar);
        // Bounds come from the defaults, so the bar spans 13 to 55.
        mAgeSeekBar.setMinAndMax(DEFALUT_SETTING_MIN_AGE, DEFALUT_SETTING_MAX_AGE);
        mAgeSeekBar.setOnProgressChangeListener(new AgeSeekbar.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int left, int right) {
                Log.d("SeekBar", "left:" + left + " right:" + right);
                // Label examples: left 20 and right 55 at the max give "20-55+", and 20 to 40
                // gives "20-40".
                if (right == mAgeSeekBar.getMax()) {
                    mTvAgeRange.setText(String.format("%d-%d+", left, right));
                } else {
                    mTvAgeRange.setText(String.format("%d-%d", left, right));
                }
                // When both thumbs meet, the range label is replaced by a single age: 30 and 30
                // show "30", and 55 and 55 show "55+".
                if (right == left) {
                    if (right == DEFALUT_SETTING_MAX_AGE) {
                        mTvAgeRange.setText(left + "+");
                    } else {
                        mTvAgeRange.setText("" + left);
                    }
                }
                // Both ends are saved on every change, and the new fields are updated, so
                // isSettingChange sees the edit.
                ConfigManager.setValue(getApplicationContext(),
                        "setting_min_age", left);
                ConfigManager.setValue(getApplicationContext(),
                        "setting_max_age", right);
                newMinAge = left;
                newMaxAge = right;
            }
        });
        oldMinAge = ConfigManager.getValue(getApplicationContext(), "setting_min_age", DEFALUT_SETTING_MIN_AGE);
        newMinAge = oldMinAge;
        oldMaxAge = ConfigManager.getValue(getApplicationContext(), "setting_max_age", DEFALUT_SETTING_MAX_AGE);
        newMaxAge = oldMaxAge;
        // The stored range is applied to the bar after the listener is registered. mTvAgeRange is
        // looked up only after that call.
        mAgeSeekBar.setDefault(oldMinAge, oldMaxAge);
        mTvAgeRange = (TextView) findViewById(R.id.tv_age_range);
        if (oldMaxAge == mAgeSeekBar.getMax()) {
            mTvAgeRange.setText(String.format("%d-%d+", oldMinAge, oldMaxAge));
        } else {
            mTvAgeRange.setText(String.format("%d-%d", oldMinAge, oldMaxAge));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        backForResult(false);
    }

    /**
     * Only shows a toast with the method name.
     */
    public void onLocationClick(View view) {
        ToastUtils.showLongToast(getApplicationContext(), "onLocationClick");
    }

    public void onGenderClick(View view) {
        // The dialog opens on the currently stored gender. The chosen code is saved and stored in
        // newSex, and codes outside 0 to 2 are ignored.
        DialogUtil.getGenderEditDialog(this, new DialogUtil.OnGenderEditCallback() {
            @Override
            public void onGenderEdited(int gender) {
                switch (gender) {
                    case 0:
                        mTvGender.setText(R.string.dialog_edit_gender_both);
                        ConfigManager.setShowMeGender(getApplicationContext(), 0);
                        newSex = 0;
                        break;
                    case 1:
                        mTvGender.setText(R.string.dialog_edit_gender_male);
                        ConfigManager.setShowMeGender(getApplicationContext(), 1);
                        newSex = 1;
                        break;
                    case 2:
                        mTvGender.setText(R.string.dialog_edit_gender_female);
                        ConfigManager.setShowMeGender(getApplicationContext(), 2);
                        newSex = 2;
                        break;

                }
            }
        }, ConfigManager.getShowMeGender(getApplicationContext()), true).show();
    }

    public void onAboutTermClick(View view) {
        // isDoubleClick guards against a rapid second tap opening the web page twice.
        if(!BehaviorUtils.isDoubleClick()) {
            Router.getInstance().build("SettingWebActivity")
                    .putExtra("text",getResources().getString(getResources().getIdentifier("str_login_privacypolicy_termsofuse", "string", getPackageName())))
                    .putExtra("http","http://res.company.example/aboutus/src/Service.html")
                    .exec(this,0);
        }
    }

    public void onAboutPolicyClick(View view) {
        if(!BehaviorUtils.isDoubleClick()) {
            String url;
            // The policy page differs by app variant, chosen by VersionManager.isSelfie.
            if (VersionManager.isSelfie(this)) {
                url = "http://res.company.example/aboutus/src/policy.html";
            } else {
                url = "http://res.company.example/aboutus/src/policy.chat.html";
            }
            Router.getInstance().build("SettingWebActivity")
                    .putExtra("text",getResources().getString(getResources().getIdentifier("str_login_privacypolicy_privacypolicye", "string", getPackageName())))
                    .putExtra("http",url)
                    .exec(this,0);
        }
    }

    public void onLogoutClick(View view) {
        DialogUtil.getMsgDialog(this,
                UIUtils.getString(this, R.string.dialog_logout_msg),
                null,
                null, new DialogUtil.OnDialogListener() {
                    @Override
                    public void onConfirmClick() {
                        // Order matters here. The user is logged out and the cache cleared before
                        // the screen finishes with the logout flag set to true. Cancel does
                        // nothing.
                        UserManager.getInstance().logout(SettingActivity.this);
                        ChallengeSdk.clearCache(getApplicationContext());
                        backForResult(true);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }
        ).show();
    }

    /**
     * 返回并传递参数是否已修改用户信息。
     * @param logout 是否是登出操作
     */
    private void backForResult(boolean logout) {
        // The result reuses the intent and extras this activity was started with, adding the two
        // flags. Any extras the caller passed in come back with them.
        Intent intentResult = getIntent();
        Bundle bundleResult = intentResult.getExtras();
        bundleResult.putBoolean(BACK_DATA_LOGOUT, logout);
        bundleResult.putBoolean(BACK_DATA_REFRESH, isSettingChange());
        intentResult.putExtras(bundleResult);
        setResult(RESULT_OK, intentResult);
        // This calls super.onBackPressed rather than this class's override. The override calls
        // backForResult, so calling it here would loop.
        super.onBackPressed();
    }

    private boolean isSettingChange(){
        // Only final values are compared. Moving distance from 100 to 50 and back to 100 counts as
        // unchanged, and so do notification toggles.
        return newSex != oldSex || newMinAge != oldMinAge || newMaxAge != oldMaxAge || newDistance != oldDistance;
    }

    private String getStringByResName(String aName) {
        // If no string resource has this name, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        return getResources().getString(getResources().getIdentifier(aName, "string", getPackageName()));
    }

    @Override
    protected void onResume() {
        // Timing hooks for onResume and onStart are recorded before the matching super calls, as
        // in onCreate.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.setting.SettingActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.setting.SettingActivity");
        super.onStart();
    }
}
