/*
 * Stand-in for the Facebook and Google sign-in services. It reports an account only when a run's
 * or a test's own call has set one with setAccount (or a failure with setFailure); otherwise each
 * sign-in ends as cancelled by the user. getUserInfoFromAsset gives the account kept on the device,
 * the one the app signed in with.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydelor.challenge.manager.UserManager;

import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.thirdLogin.LoginCallback;

public class UfotoLoginManager {
    private static UserInfo sAccount;
    private static int sFailureCode;
    private static LoginCallback mCallback;

    public static void setAccount(UserInfo account) {
        sAccount = account;
        sFailureCode = 0;
    }

    public static void setFailure(int errorCode) {
        sAccount = null;
        sFailureCode = errorCode;
    }

    public static void init(Activity activity, LoginCallback callback) {
        mCallback = callback;
    }

    public static void loginFaceBook(LoginAppFlag flag) {
        login();
    }

    public static void loginGoogle(LoginAppFlag flag) {
        login();
    }

    private static void login() {
        if (mCallback == null) {
            return;
        }
        if (sAccount != null) {
            mCallback.loginThirdPartSuccess(sAccount);
            mCallback.loginSuccess(sAccount.copy());
        } else if (sFailureCode != 0) {
            mCallback.loginFail(sFailureCode, "");
        } else {
            mCallback.cancel();
        }
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The signed-in account kept on the device, null when nobody is signed in.
     */
    public static UserInfo getUserInfoFromAsset(Context context) {
        UserManager.getInstance().init(context);
        return UserManager.getInstance().getMyAccount();
    }

    public static void destroy() {
        mCallback = null;
    }
}
