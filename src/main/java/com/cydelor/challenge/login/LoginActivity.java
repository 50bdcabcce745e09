/*
 * Runs the sign-in screen: it reads a per-screen config.json from the assets folder named by the
 * "config" intent extra, builds an auto-advancing banner pager with dot indicators, and shows
 * clickable terms-of-use and privacy-policy text. The two button handlers start a third-party
 * sign-in through the login manager, which reports back through the LoginCallback methods. A
 * successful login either finishes with a match or result, or first sends the user through a
 * profile-completion editor whose result decides between finishing and logging out. Each outcome
 * is reported as an event tagged with the login type and the calling page.
 */
package com.cydelor.challenge.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.BirthdayEditActivity;
import com.cydelor.challenge.userprofile.GenderEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.userprofile.UserProfileEditHistory;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.PermissionUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.BehaviorUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.server.LoginServiceAPI;
import com.cydelor.login.server.UserBaseModel;
import com.cydelor.login.thirdLogin.LoginCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

@Activity(path = "login")
public class LoginActivity extends BaseActivity<LoginActivity.ActivityBundleInfo> implements LoginCallback {

    private Dialog mLoadingDialog;
    private ViewPager mViewPager;
    private IndicatorView mIndicatorView;
    private BannerPagerAdapter mBannerPagerAdapter;

    /**
     * Asset folder holding config.json and the banner images; it comes from the "config" intent
     * extra and falls back to "login" when that extra is empty.
     */
    private String mRootPath;
    /**
     * These four are filled only when config.json has about_service and about_privacy; the link
     * spans pass them as extras to the web page route, so they stay null when those keys are
     * missing.
     */
    private String termOfUseText;
    private String termOfUseHttp;
    private String privacyPolicyText;
    private String privacyPolicyHttp;
    /**
     * Drives the banner auto-advance on a background thread, so it must be cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();
    /**
     * Set on touch-down and cleared by the next timer tick, so a touch skips exactly one
     * auto-advance.
     */
    private boolean mOnViewPagerTouched = false;
    /**
     * True between ACTION_MOVE and ACTION_UP or CANCEL; while it is set the timer never changes
     * the page.
     */
    private boolean mOnViewPagerMoving = false;
    /**
     * One request code shared by every profile editor that jumpEditInfo can open, so
     * onActivityResult handles all of them the same way.
     */
    private static final int REQUEST_CODE_PROFILE_EDIT = 18;
    /**
     * Static, so it keeps its value across instances for the life of the process; it is only read
     * in onCreate together with the debug check.
     */
    private static boolean autoLogin = false;

    public static void setAutoLogin(boolean status){
        autoLogin = status;
    }

    private TextView mTvBottom = null;

    /**
     * Passed unchanged to both third-party login calls; it stays OTHER unless config.json has a
     * recognised appFlag.
     */
    private LoginAppFlag mLoginAppFlag = LoginAppFlag.OTHER;

    /**
     * 登录来源
     * 1.facebook
     * 2.google
     */
    private int mLoginFrom = 1;//默认是facebook
    /**
     * Null until a login button is pressed, then "facebook" or "gmail". The callbacks and
     * onBackPressed use it to tag events and to tell whether a login was attempted.
     */
    private String mLoginType = null;


    /**
     * The start-trace timestamp is recorded before super.onCreate. loadConfig uses mTvBottom and
     * mViewPager, so initViews must already have bound them when super returns. The pager is set
     * up only if the config loaded without error.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.login.LoginActivity");
        super.onCreate(savedInstanceState);

        mRootPath = getIntent().getStringExtra("config");
        if (TextUtils.isEmpty(mRootPath)) {
            mRootPath = "login";
        }
        UfotoLoginManager.init(this, this);

        List<BannerItem> items = new ArrayList<>();
        if (loadConfig(items)) {
            initViewPager(items);
        }
        if(DebugUtils.isDebug() && autoLogin){
            testLoginServer();
        }

        SelfieRouterInterface.onEvent("chat_login_page_pv", "from_page", bundleInfo.fromPage);

        if (getPermissionSwitch()) {
            ConfigManager.savePermissionTips(this);
            try {
                showPermissionDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies defaults when the activity was started without bundle info, so later code can read
     * jumpToMatch and fromPage without null checks; it always returns true.
     */
    @Override
    protected boolean ensureBundleInfo() {
        if (bundleInfo == null) {
            bundleInfo = new ActivityBundleInfo();
            bundleInfo.jumpToMatch = false;
            bundleInfo.fromPage = "invalid";
        }
        return true;
    }

    /**
     * Any failure while reading or parsing config.json, or while resolving a resource name, lands
     * in the catch. The method then returns false, the banner pager is never set up and the
     * streams are still closed in finally. A config with no BannerItem array yields an empty list,
     * which still counts as success. A missing TermsOfUseAndPrivacyPolicy block hides the bottom
     * text, and a missing or unknown appFlag leaves mLoginAppFlag as OTHER.
     */
    private boolean loadConfig(List<BannerItem> items) {
        InputStream is = null;
        InputStreamReader reader = null;
        try {
            is = getAssets().open(mRootPath + "/config.json");
            reader = new InputStreamReader(is);
            StringBuilder builder = new StringBuilder();
            char[] buf = new char[512];
            int len = 0;
            while ((len = reader.read(buf)) > 0) {
                builder.append(buf, 0, len);
            }

            JSONObject jo = new JSONObject(builder.toString());
            if (jo.has("BannerItem")) {
                // Each banner entry joins its image path to the root folder, for example "login" +
                // "/" + bannerRes. The BannerItem constructor loads the image right away, so a
                // missing asset aborts the whole load.
                JSONArray ja = new JSONArray(jo.get("BannerItem").toString());
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.getJSONObject(i);
                    items.add(new BannerItem(getApplicationContext(),
                            mRootPath + File.separator + item.getString("bannerRes"),
                            item.getString("tipRes")));
                }
            }

            if (jo.has("TermsOfUseAndPrivacyPolicy")) {
                JSONObject termsOfUseAndPrivacyPolicy = new JSONObject(jo.get("TermsOfUseAndPrivacyPolicy").toString());
                initTermsOfUseAndPrivacyPolicy(getStringByResName(termsOfUseAndPrivacyPolicy.getString("termsofuseRes")),
                        getStringByResName(termsOfUseAndPrivacyPolicy.getString("privacypolicyRes")),
                        getStringByResName(termsOfUseAndPrivacyPolicy.getString("fullStrFormatRes")));
            } else {
                mTvBottom.setVisibility(View.GONE);
            }

            if(jo.has("about_service")){
                JSONObject about_service = new JSONObject(jo.get("about_service").toString());
                termOfUseText = getStringByResName(about_service.get("textRes").toString());
                termOfUseHttp = about_service.get("http").toString();
            }

            if(jo.has("about_privacy")){
                JSONObject about_privacy = new JSONObject(jo.get("about_privacy").toString());
                privacyPolicyText = getStringByResName(about_privacy.get("textRes").toString());
                privacyPolicyHttp = about_privacy.get("http").toString();
            }

            if (jo.has("appFlag")){
                int appFlag = jo.getInt("appFlag");
                if (appFlag == LoginAppFlag.APP_SOCIAL.appFlag){
                    mLoginAppFlag = LoginAppFlag.APP_SOCIAL;
                }else if(appFlag == LoginAppFlag.APP_SWEET_SOCIAL.appFlag){
                    mLoginAppFlag = LoginAppFlag.APP_SWEET_SOCIAL;
                }else if(appFlag == LoginAppFlag.APP_SWEET_CHL.appFlag){
                    mLoginAppFlag = LoginAppFlag.APP_SWEET_CHL;
                }else{
                    mLoginAppFlag = LoginAppFlag.OTHER;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.Assert(false);
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Throwable ignore) {
            }
        }

        return true;
    }

    /**
     * Wires the adapter, the touch and page listeners, and the indicator dots, then starts the
     * auto-advance timer. The touch listener only records state and returns false, so the pager
     * still handles the swipe itself. Every ACTION_UP or ACTION_CANCEL reports a banner click
     * event, whether the gesture was a tap or a swipe.
     */
    private void initViewPager(List<BannerItem> items) {
        mBannerPagerAdapter = new BannerPagerAdapter(items);
        mViewPager.setAdapter(mBannerPagerAdapter);

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mOnViewPagerTouched = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mOnViewPagerMoving = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mOnViewPagerMoving = false;
                        SelfieRouterInterface.onEvent("chat_login_banner_click");
                        break;
                }
                return false;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //doing nothing
            }

            @Override
            public void onPageSelected(int position) {
                mIndicatorView.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //doing nothing
            }
        });
        mBannerPagerAdapter.notifyDataSetChanged();
        mIndicatorView.setSize(mBannerPagerAdapter.getCount());

        // The first tick comes after 3000 ms and then one every 3000 ms. Each tick is posted to
        // the UI thread because the pager must only be touched there. With 3 pages on index 2, the
        // next index is 3, which equals the count, so it jumps back to 0 without animation;
        // otherwise it scrolls forward with animation.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mOnViewPagerMoving) {
                            if (mOnViewPagerTouched) {
                                mOnViewPagerTouched = false;
                            } else {
                                int index = mViewPager.getCurrentItem() + 1;
                                if (index == mBannerPagerAdapter.getCount()) {
                                    mViewPager.setCurrentItem(0, false);
                                } else {
                                    mViewPager.setCurrentItem(index, true);
                                }
                            }
                        }
                    }
                });
            }
        }, 3000, 3000);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.vp_banner);
        // Height is the screen width scaled by 300/360, plus 50 dp; for a 1080 px wide screen that
        // is 900 px plus 50 dp.
        mViewPager.getLayoutParams().height = UIUtils.getScreenWidth(getApplicationContext()) * 300 / 360 + UIUtils.dp2px(getApplicationContext(), 50);
        mIndicatorView = (IndicatorView) findViewById(R.id.iv_indicator_view);
        mTvBottom = (TextView) findViewById(R.id.tv_bottom);

        if (VersionManager.isSelfie(this)) {
            findViewById(R.id.tv_login_security_msg).setVisibility(View.INVISIBLE);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The cast assumes the pager's parent is a LinearLayout. On API 21 and above, outside
            // the VersionManager.isSelfie variant, the top margin pushes the banner below the
            // status bar.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mViewPager.getLayoutParams();
            lp.setMargins(0,getStatusBarHeight(),0,0);
            mViewPager.setLayoutParams(lp);
        }
    }

    /**
     * Outside the "ar" locale the format string gets both link words filled in; in "ar" it is used
     * as it stands, so it must already contain both words. On screens narrower than 721 px, every
     * "and" gets a line break after it. The text is then split by indexOf into four spans: plain
     * from 0 to the terms word, clickable terms, plain up to the policy word, and clickable policy
     * to the end.
     */
    @SuppressLint("StringFormatInvalid")
    private void initTermsOfUseAndPrivacyPolicy(String term_of_use, String privacy_policy, String term_of_use_and_privacy_policy) {
        String lang = Locale.getDefault().getLanguage();
        String normalText;
        if(!lang.equalsIgnoreCase("ar")){
            normalText = String.format(term_of_use_and_privacy_policy, term_of_use, privacy_policy);
        }else{
            normalText = term_of_use_and_privacy_policy;
        }
        int screenWidth = UIUtils.getScreenWidth(this);
        if(screenWidth < 721){
            normalText = normalText.replace("and","and \n");
        }

        SpannableString spannableString = new SpannableString(normalText);
        //查找点击文字位置  并设置点击效果
        int termsOfUseStart = normalText.indexOf(term_of_use);
        int policy = normalText.indexOf(privacy_policy);
        spannableString.setSpan(new PrivacyPolicyNormalSpan(), 0, termsOfUseStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // term of use 设置点击事件
        spannableString.setSpan(new PrivacyPolicyClickTextSpan(PrivacyPolicyType.TERM_OF_USE), termsOfUseStart, termsOfUseStart + term_of_use.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // and
        spannableString.setSpan(new PrivacyPolicyNormalSpan(), termsOfUseStart + term_of_use.length(), policy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // privacy policy
        spannableString.setSpan(new PrivacyPolicyClickTextSpan(PrivacyPolicyType.PRIVACY_POLICY), policy, normalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvBottom.setText(spannableString);
        //这行代码必须设置 不然点击颜色会失效，而且链接不可点击
        mTvBottom.setMovementMethod(LinkMovementMethod.getInstance());
        mTvBottom.setHighlightColor(Color.TRANSPARENT);

    }


    /**
     * The permission dialog appears only on API 23 and above, when ConfigManager still allows the
     * tip and PermissionUtil.isOpenTotalPermission returns true.
     */
    private boolean getPermissionSwitch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ConfigManager.showPermissionTips(this)
                && PermissionUtil.isOpenTotalPermission(this);
    }

    /**
     * The dialog has an empty "no show" label, no cancel button and cannot be cancelled, so OK is
     * the only way out; OK requests the permissions with request code 0.
     */
    private void showPermissionDialog() throws Exception {
        Resources res = getResources();
        String title = res.getString(R.string.request_permission_show_title);
        String content = res.getString(R.string.sc_request_permission_show_tips);
        String noShow = "";
        String showOkButton = res.getString(R.string.request_permission_show_btn_ok);
        String showCancelButton = null;
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtil.requestTotalPermission(LoginActivity.this, 0);
            }
        };
        Dialog dlg = DialogUtil.showNormalAlterDialog(this, title, content,
                noShow, showOkButton, showCancelButton, onClickListener);
        dlg.setCancelable(false);
    }

    @Override
    protected void initData() {

    }

    /**
     * The success event is sent only when a login type was set by a button. With profile testing
     * enabled and an incomplete profile, the user is asked to complete it before leaving;
     * otherwise the screen finishes straight away.
     */
    @Override
    public void loginSuccess(UserInfo info) {
        if (!TextUtils.isEmpty(mLoginType)) {
            Map<String, String> map = new HashMap<>();
            map.put("type", mLoginType);
            map.put("from_page", bundleInfo.fromPage);
            SelfieRouterInterface.onEvent("login_regist_success_type", map);
        }

        Toast.makeText(this, R.string.str_login_success, Toast.LENGTH_SHORT).show();
        UserManager.getInstance().updateMyAccount(info);
        LogUtils.d("LoginActivity" , "loginSuccess: profileTest = " + ConfigManager.hasProfileTestEnable(this)
                                      + ", shouldUpdateUserInfo = " + shouldUpdateUserInfo(info));
        if (ConfigManager.hasProfileTestEnable(this) && shouldUpdateUserInfo(info)) {
            showEditMyAccount(null,"like");
        } else {
            finishWithMatch();
        }
    }

    /**
     * 第三方验证成功后回调
     */
    @Override
    public void loginThirdPartSuccess(UserInfo info) {
        // showLoading is inherited. The dialog opened here is closed in loginFail or in onDestroy.
        if (showLoading) {
            mLoadingDialog = DialogUtil.getLoadingDialog(this);
            mLoadingDialog.show();
        }
    }

    /**
     * The "from" and "from_page" tags are added only when a login button set mLoginType. Codes 3
     * and 5 are reported with reason "our". Code 7 also shows the age error dialog, whose button
     * only dismisses it. All other codes, including the 1 used by the debug login, are reported as
     * "third_part".
     */
    @Override
    public void loginFail(int errorCode, String msg) {
        if (showLoading) {
            Toast.makeText(this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
            if (mLoadingDialog != null) {
                DialogUtil.close(mLoadingDialog);
            }
        }
        Map<String, String> args = new HashMap<>();
        if (!StringUtils.isEmpty(mLoginType)) {
            args.put("from", mLoginType);
            args.put("from_page", bundleInfo.fromPage);
        }
        switch (errorCode) {
            case 3:
            case 5:
                args.put("reason", "our");
                SelfieRouterInterface.onEvent("chat_login_fail", args);
                break;
            case 7:{
                DialogUtil.showDialog(this, getString(R.string.edit_age_error), "", "OK", null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                args.put("reason", "third_part");
                SelfieRouterInterface.onEvent("chat_login_fail", args);

            }
                break;
            default:
                args.put("reason", "third_part");
                SelfieRouterInterface.onEvent("chat_login_fail", args);
                break;

        }
    }

    /**
     * 第三方登录取消
     */
    @Override
    public void cancel() {
        // Unlike loginFail, from_page is always added here, even when no login type is set.
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(mLoginType)) {
            map.put("from", mLoginType);
        }
        map.put("reason", "user_cancel");
        map.put("from_page", bundleInfo.fromPage);
        SelfieRouterInterface.onEvent("chat_login_fail", map);
    }

    /**
     * Returns true if any one of these holds: no first head image, a gender other than 1 or 2, an
     * empty user name, or, with the birthday feature on, an unset birth time (Long.MIN_VALUE) or
     * one later than now minus the cutoff. A user born less than 4748 days ago therefore counts as
     * incomplete.
     */
    private boolean shouldUpdateUserInfo(UserInfo info) {
        // 13 years (4748 days) in milliseconds
        long maxBirthTime = System.currentTimeMillis() - 410227200000L;
        return StringUtils.isEmpty(info.getHeadImageUrl(0))
                || (info.gender != 1 && info.gender != 2)
                || StringUtils.isEmpty(info.userName)
                || (ConfigManager.hasBirthdayEnable(this)
                    && (info.birthTime == Long.MIN_VALUE
                          || info.birthTime > maxBirthTime));
    }

    /**
     * With jumpToMatch the match screen is started and no result is set; otherwise the caller gets
     * RESULT_OK. Both paths finish this screen.
     */
    private void finishWithMatch() {
        if (bundleInfo.jumpToMatch) {
            Intent intent = new Intent(this, MatchActivity.class);
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Nothing happens if the activity is already finishing. The message gets one emoji built from
     * a supplementary code point, which Character.toChars returns as a surrogate pair. Cancel logs
     * out, clears the SDK cache and closes the screen, so an incomplete profile never stays signed
     * in. The edit button hands off to jumpEditInfo.
     */
    private void showEditMyAccount(MatchUser user, String from) {
        if (isFinishing()) {
            return;
        }
        SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv", "from", from);
        String cancel = UIUtils.getString(this, R.string.text_dialog_cancel);
        String ok = UIUtils.getString(this, R.string.text_ok);
        String character = new String(Character.toChars(0x1F60A));
        String msg = String.format(UIUtils.getString(this, R.string.text_must_full_info), character);

        DialogUtil.showDialog(this, msg, cancel, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv", "action", "cancel");
                UserManager.getInstance().logout(LoginActivity.this);
                ChallengeSdk.clearCache(getApplicationContext());
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv", "action", "edit");
                jumpEditInfo();
                SelfieRouterInterface.onEvent("social_homepage_edit_dialog_ok_click");

            }
        });
    }

    /**
     * The history is refreshed first, and then the first missing item picks the editor, in this
     * order: gender, head image (missing or flagged illegal), birthday (only when that feature is
     * enabled), and otherwise the full profile editor. Every branch uses the same request code, so
     * onActivityResult decides what happens next.
     */
    private void jumpEditInfo() {
        Map<String, String> eventArgs = new HashMap<String, String>();
        UserProfileEditHistory.getInstance().updateUserInfo();
       if (!UserProfileEditHistory.getInstance().isGenderInfoValid() ) {
            Intent intent = new Intent(this, GenderEditActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PROFILE_EDIT);
            eventArgs.put("complete_profile_type","complete_profile_gender");
        } else if (!UserProfileEditHistory.getInstance().isHeadImageValid()
                   || UserProfileEditHistory.getInstance().isHeadImageIllegal()) {
            Intent intent = new Intent(this, HeadImageEditActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PROFILE_EDIT);
            eventArgs.put("complete_profile_type","complete_profile_avatar");
        } else if (ConfigManager.hasBirthdayEnable(this) &&
                           !UserProfileEditHistory.getInstance().isBirthTimeInfoValid()) {
            Intent intent = new Intent(this, BirthdayEditActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PROFILE_EDIT);
            eventArgs.put("complete_profile_type","complete_profile_birthday");
        } else {
            Intent intent = new Intent(this, ProfileEditActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PROFILE_EDIT);
            eventArgs.put("complete_profile_type","complete_profile_all");
        }
        SelfieRouterInterface.onEvent("event_id_complete_profile_start",eventArgs);
    }

    /**
     * A cancel event is sent only if the user leaves before pressing any login button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (StringUtils.isEmpty(mLoginType)){
            SelfieRouterInterface.onEvent("chat_login_cancel","from_page", bundleInfo.fromPage);

        }
    }

    /**
     * 点击facebook按钮事件
     *
     * @param view
     */
    public void onFaceBookLoginClick(View view) {
        //开始登录
        if (!BehaviorUtils.isDoubleClick()) {
            // The type is stored before the login starts, so any callback made during the call
            // already sees it. The double-click guard stops a second tap from starting a second
            // login.
            mLoginType = "facebook";
            UfotoLoginManager.loginFaceBook(mLoginAppFlag);
            mLoginFrom = 1;
        }
    }

    /**
     * 点击Google 按钮处理
     */
    public void onGoogleLoginClick(View view) {
        //开始登录
        if (!BehaviorUtils.isDoubleClick()) {
            mLoginType = "gmail";
            UfotoLoginManager.loginGoogle(mLoginAppFlag);
            mLoginFrom = 2;
        }
    }

    /**
     * The login manager gets every result first, so it can finish a third-party sign-in. For the
     * profile editors, RESULT_OK finishes normally and any other result logs out, clears the cache
     * and closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UfotoLoginManager.OnActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PROFILE_EDIT) {
            if (resultCode == RESULT_OK) {
                finishWithMatch();
            } else {
                UserManager.getInstance().logout(this);
                ChallengeSdk.clearCache(getApplicationContext());
                finish();
            }
        }
    }
    /**
     * The trace timestamp is recorded before super.onResume. Both login buttons are made clickable
     * again each time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.login.LoginActivity");
        super.onResume();
        findViewById(R.id.ll_logingmail).setClickable(true);
        findViewById(R.id.ll_loginfacebook).setClickable(true);
    }

    /**
     * Cancelling the timer stops its thread; otherwise it would keep posting page changes for a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            DialogUtil.close(mLoadingDialog);
        }
        UfotoLoginManager.destroy();
        mTimer.cancel();
    }

    /**
     * Resolves a string resource by its name. If no such resource exists, getIdentifier returns 0
     * and getString throws, which ends up in the catch in loadConfig.
     */
    private String getStringByResName(String resName) {
        return getResources().getString(getResources().getIdentifier(resName, "string", getPackageName()));
    }

    /**
     * Row of dot ImageViews, one per banner page; the list mirrors the children so dots can be
     * trimmed from the end.
     */
    public static class IndicatorView extends LinearLayout {

        final List<ImageView> indicatorViews = new ArrayList<>();

        public IndicatorView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        /**
         * A size of 0 or 1 removes every dot, so a single banner shows no indicator. Otherwise
         * dots of 8 dp with 3 dp side margins are added or removed until the count matches, and
         * the first dot is selected.
         */
        public void setSize(int size) {
            if (size <= 1) {
                indicatorViews.clear();
                removeAllViews();
                return;
            }

            while (indicatorViews.size() < size) {
                ImageView iv = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LayoutParams(UIUtils.dp2px(getContext(), 8), UIUtils.dp2px(getContext(), 8));
                lp.setMargins(UIUtils.dp2px(getContext(), 3), 0, UIUtils.dp2px(getContext(), 3), 0);
                iv.setLayoutParams(lp);
                indicatorViews.add(iv);
                addView(iv);
            }

            while (indicatorViews.size() > size) {
                int index = indicatorViews.size() - 1;
                removeView(indicatorViews.get(index));
                indicatorViews.remove(index);
            }

            setIndex(0);
        }

        /**
         * Only the dot at the index gets the pressed drawable; an index outside the range leaves
         * every dot normal.
         */
        public void setIndex(int index) {
            for (int i = 0; i < indicatorViews.size(); ++i) {
                if (i == index) {
                    indicatorViews.get(i).setImageResource(R.drawable.shape_login_indicator_dot_press);
                } else {
                    indicatorViews.get(i).setImageResource(R.drawable.shape_login_indicator_dot_normal);
                }
            }
        }
    }

    /**
     * Holds one banner page whose view is inflated and filled once, when the config loads.
     */
    private static class BannerItem {
        View rootView;
        ImageView bannerImage;
        TextView tipText;

        /**
         * An IOException from opening the image propagates and fails the config load, while an
         * OutOfMemoryError while decoding only leaves that banner without an image. The tip text
         * is set from the resource id found by name.
         */
        BannerItem(Context context, String bannerRes, String tipRes) throws IOException {
            rootView = View.inflate(context, R.layout.item_login_banner, null);
            bannerImage = (ImageView) rootView.findViewById(R.id.iv_banner);

            try {
                InputStream inputStream = context.getAssets().open(bannerRes);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                bannerImage.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            tipText = (TextView) rootView.findViewById(R.id.tv_tips);
            tipText.setText(context.getResources().getIdentifier(tipRes, "string", context.getPackageName()));
        }
    }


    /**
     * Serves the prebuilt page views from the banner items rather than creating new ones; each
     * page's root view is itself the key object.
     */
    protected static class BannerPagerAdapter extends PagerAdapter {

        final List<BannerItem> items;

        BannerPagerAdapter(List<BannerItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page's view is added back here after destroyItem removed it, so the same view can
            // be shown again without inflating it again.
            container.addView(items.get(position).rootView);
            return items.get(position).rootView;
        }

        /**
         * Pages are never recreated when notifyDataSetChanged is called, because the list of items
         * does not change after setup.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }
    }

    /**
     * TERM_OF_USE 服务条款
     * PRIVACY_POLICY 隐私政策
     * */
    enum PrivacyPolicyType {
        TERM_OF_USE,
        PRIVACY_POLICY,
    }



    /**
     * Inner class, so it can reach the activity's link fields and context.
     */
    class PrivacyPolicyClickTextSpan extends ClickableSpan {
        PrivacyPolicyType type;

        public PrivacyPolicyClickTextSpan(PrivacyPolicyType type) {
            super();
            this.type = type;
        }

        /**
         * The colour, bold and a pixel size equal to 12 dp are applied to the link text; the
         * underline is turned off.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //颜色样式可进行修改
            ds.setColor(Color.parseColor("#4285F4"));
            ds.setFakeBoldText(true);
            ds.setTextSize(UIUtils.dp2px(getApplicationContext(), 12));
            ds.setUnderlineText(false);
        }

        /**
         * Both cases open the "SettingWebActivity" route with the title text and address read from
         * config.json, using request code 0.
         */
        @Override
        public void onClick(View widget) {
            switch (type) {
                case PRIVACY_POLICY:
                    Router.getInstance().build("SettingWebActivity").putExtra("text",privacyPolicyText).putExtra("http",privacyPolicyHttp)
                        .exec(LoginActivity.this, 0);

                    break;
                case TERM_OF_USE:
                    Router.getInstance().build("SettingWebActivity").putExtra("text",termOfUseText).putExtra("http",termOfUseHttp)
                            .exec(LoginActivity.this, 0);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Styles the plain parts of the legal text with the same size as the links; its click does
     * nothing.
     */
    class PrivacyPolicyNormalSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#333333"));
            ds.setTextSize(UIUtils.dp2px(getApplicationContext(), 12));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Runs only from onCreate in debug builds with autoLogin set, and sends a fixed login request
     * to a hard-coded test server. A code-200 body is copied into a UserInfo and goes through the
     * normal loginSuccess path. A null body, any other code or a network failure goes to loginFail
     * with code 1.
     */
    private void testLoginServer(){
        RetrofitManager.newInstance("http://203.0.113.10:9090/")
                .create(LoginServiceAPI.class)
                .login(2,"100000000000000000001","","",
                        "","",1,"","","",
                        "1999-09-09","",2,"","","",3)
                .enqueue(new retrofit2.Callback<UserBaseModel<LoginResultModel>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<LoginResultModel>> call, Response<UserBaseModel<LoginResultModel>> response) {
                        LogUtils.logNetData(response);
                        if (response != null && response.body() != null) {
                            LogUtils.d("UfotoLogin", "login server result : " + JsonUtils.toJsonString(response.body()));
                            if (response.body().code == 200) {
                                UserInfo info = new UserInfo();
                                info.addHeadImage(response.body().data.headImg);
                                info.uid = response.body().data.uid;
                                info.userName = response.body().data.userName;
                                info.token = response.body().data.token;
                                info.gender = response.body().data.gender;
                                info.birthTime = response.body().data.birthTime;
                                UserManager.getInstance().updateMyAccount(info);
                                loginSuccess(info);
                            } else {
                                loginFail(1, "");
                                LogUtils.d("UfotoLogin", "call login callback : " + JsonUtils.toJsonString(response.body()));
                            }
                        } else {
                            loginFail(1, "");
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {
                        loginFail(1, "");
                    }
                });
        LogUtils.d("UfotoLogin", "login server start");
    }

    /**
     * The start-trace timestamp is recorded before super.onStart.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.login.LoginActivity");
        super.onStart();
    }


    /**
     * Launch options read by this screen: jumpToMatch chooses between opening the match screen and
     * returning RESULT_OK, and fromPage is attached to the reported events.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public boolean jumpToMatch = false;
        public String fromPage;
    }
}
