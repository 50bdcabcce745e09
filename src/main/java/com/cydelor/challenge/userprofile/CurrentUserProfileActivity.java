/*
 * Shows the signed-in account on the layout shared with the partner's profile. The unmatch action
 * is hidden, and back closes the screen.
 */
package com.cydelor.challenge.userprofile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

/**
 * The signed-in user's own profile: head image and name.
 */
public class CurrentUserProfileActivity extends BaseActivity<BaseActivityInfo> {
    @Override
    protected boolean isLoginRequired() {
        // Marks the screen as needing a login; initViews then reads the account and uses it
        // directly.
        return true;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.layout_profile);
    }

    @Override
    protected void initViews() {
        UserInfo account = UserManager.getInstance().getMyAccount();
        ((TextView) findViewById(R.id.tv_profile_name)).setText(account.userName);
        // Asks getHeadImageUrl with 0, as UserProfileEditHistory.isHeadImageValid does, and Glide
        // ties the load to this activity's lifecycle.
        Glide.with(this).load(account.getHeadImageUrl(0)).into((ImageView) findViewById(R.id.iv_profile_head));
        // ChatPageProfileFragment uses the same layout with unmatch active; here there is no one
        // to unmatch.
        findViewById(R.id.tv_profile_unmatch).setVisibility(View.GONE);
        findViewById(R.id.tv_profile_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
