/*
 * Stand-in for the Facebook and Google sign-in services. It reports an account only when a run's
 * or a test's own call has set one with setAccount (or a failure with setFailure); otherwise each
 * sign-in ends as cancelled by the user.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Intent;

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

    public static void destroy() {
        mCallback = null;
    }
}
