/*
 * Gives every social-module screen the same start-up order in onCreate. It starts UserManager,
 * reads the T info from the intent, lets the subclass reject the start, checks sign-in, then runs
 * initContentView, initViews, setTitleText and initData in that order. Subclasses override only
 * the hooks they need, and every default either does nothing or accepts.
 */
package com.cydelor.challenge.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.manager.UserManager;

/**
 * Base of the social module's screens: reads bundleInfo from the intent, sends a signed-out user
 * to sign-in when the screen needs an account, then runs the content, view and data hooks.
 */
public abstract class BaseActivity<T extends BaseActivityInfo> extends FragmentActivity {
    public static final int REQUEST_CODE_LOGIN = 1001;

    /**
     * null when the intent carried nothing under KEY_BUNDLE_INFO; the cast to T is unchecked, so a
     * mismatched class fails only where a subclass uses the field as T.
     */
    protected T bundleInfo;
    /**
     * Whether sign-in shows a loading dialog while the account is fetched.
     */
    protected boolean showLoading = true;
    /**
     * Set once the screen has been created and its data started.
     */
    protected boolean isPrepared = false;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, with the application context, so sign-in state is ready for the check below.
        UserManager.getInstance().init(getApplicationContext());
        bundleInfo = (T) getIntent().getSerializableExtra(ActivityManager.KEY_BUNDLE_INFO);
        // prepareChatUser runs only if ensureBundleInfo accepted; either one refusing finishes the
        // screen before any view is set.
        if (!ensureBundleInfo() || !prepareChatUser()) {
            finish();
            return;
        }
        // A signed-out user on a screen that needs an account goes to sign-in; the view hooks
        // never run and isPrepared stays false.
        if (isLoginRequired() && !UserManager.getInstance().isLogin()) {
            jumpToLogin();
            return;
        }
        // Content comes before views so that initViews can find them in the layout, and data comes
        // last, once the views exist.
        initContentView();
        initViews();
        setTitleText();
        initData();
        isPrepared = true;
    }

    /**
     * Sends the user to sign-in, which comes back to the social main page, and closes this screen.
     */
    protected void jumpToLogin() {
        LoginActivity.ActivityBundleInfo info = new LoginActivity.ActivityBundleInfo();
        info.jumpToMatch = true;
        // Sign-in receives this screen's simple class name as fromPage.
        info.fromPage = getClass().getSimpleName();
        ActivityManager.startActivityForResult(this, LoginActivity.class, info, REQUEST_CODE_LOGIN);
        finish();
    }

    /**
     * false closes the screen before anything is shown.
     */
    protected boolean ensureBundleInfo() {
        return true;
    }

    protected boolean isLoginRequired() {
        // false by default, so a screen works signed out unless it overrides this.
        return false;
    }

    /**
     * The chat page's preparation, after ensureBundleInfo: false closes the screen.
     */
    protected boolean prepareChatUser() {
        return true;
    }

    protected void initContentView() {
        setupContentView();
    }

    /**
     * The content hook under the name the chat page overrides.
     */
    protected void setupContentView() {
    }

    protected void setTitleText() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected int getStatusBarHeight() {
        // Looks the system dimension up by name; gives 0 when the platform defines none.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    protected void finishWithoutAnim() {
        finish();
        // Called after finish so the closing transition is dropped.
        overridePendingTransition(0, 0);
    }
}
