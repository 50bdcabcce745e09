/*
 * Shared by all profile steps to turn the server's answer into the step's result.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.widget.Toast;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.login.UserInfo;

/**
 * Ends a profile step: a saved edit becomes the account and the step returns RESULT_OK; a failed
 * one is told and the step stays open.
 */
class ProfileSaveListener implements UserInfoEditServer.OnUserInfoServerListener {
    private final Activity mActivity;

    ProfileSaveListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onUserInfoUpdateSuccess(UserInfo info) {
        // The answered account becomes the signed-in account first, and only then is the edit copy
        // rebuilt from it; the reverse order would copy the old account.
        UserManager.getInstance().updateMyAccount(info);
        UserProfileEditHistory.getInstance().updateUserInfo();
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    public void onUserInfoUpdateFailure(UserInfo info, UserInfoResponse response) {
        // Neither the answered account nor the response is used; the step stays open, so the user
        // can retry.
        Toast.makeText(mActivity, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
    }
}
