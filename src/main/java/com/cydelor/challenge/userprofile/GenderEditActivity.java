/*
 * One tap on a gender writes it into the shared edit copy and sends that copy. On success
 * ProfileSaveListener ends the step.
 */
package com.cydelor.challenge.userprofile;

import android.view.View;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.login.UserInfo;

/**
 * Profile step: the user's own gender.
 */
public class GenderEditActivity extends BaseActivity {
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_gender_edit);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_gender_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Male saves 1 and female saves 2; these are the only values isGenderInfoValid
                // accepts.
                save(1);
            }
        });
        findViewById(R.id.tv_gender_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(2);
            }
        });
    }

    private void save(int gender) {
        // The shared copy is changed before the request, so after a failed save the choice stays
        // in the copy.
        UserInfo info = UserProfileEditHistory.getInstance().getEditUserInfo();
        info.gender = gender;
        UserProfileManager.updateUserInfo(info, new ProfileSaveListener(this));
    }
}
