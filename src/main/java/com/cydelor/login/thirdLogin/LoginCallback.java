/*
 * Sign-in outcomes reported to the caller: plain success, success through a third party, failure
 * with a code and message, or cancellation.
 */
package com.cydelor.login.thirdLogin;

import com.cydelor.login.UserInfo;

public interface LoginCallback {
    void loginSuccess(UserInfo info);

    void loginThirdPartSuccess(UserInfo info);

    void loginFail(int errorCode, String msg);

    void cancel();
}
