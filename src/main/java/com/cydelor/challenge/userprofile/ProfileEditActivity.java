/*
 * Edits the user name of the shared edit copy and sends it, together with the rest of that copy,
 * through UserProfileManager.
 */
package com.cydelor.challenge.userprofile;

import android.view.View;
import android.widget.EditText;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.login.UserInfo;

/**
 * Profile step: the user name, the part of the profile the other steps leave.
 */
public class ProfileEditActivity extends BaseActivity {
    private EditText mName;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_profile_edit);
    }

    @Override
    protected void initViews() {
        mName = (EditText) findViewById(R.id.et_profile_name);
        // Filled from the edit copy, so a name set in an earlier step or a stored name shows up.
        mName.setText(UserProfileEditHistory.getInstance().getEditUserInfo().userName);
        findViewById(R.id.tv_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped; a name made only of spaces counts as
                // empty and nothing is sent.
                String name = mName.getText().toString().trim();
                if (name.length() == 0) {
                    return;
                }
                UserInfo info = UserProfileEditHistory.getInstance().getEditUserInfo();
                // Written into the shared copy before sending, so other steps see it even if the
                // save fails.
                info.userName = name;
                UserProfileManager.updateUserInfo(info, new ProfileSaveListener(ProfileEditActivity.this));
            }
        });
    }
}
