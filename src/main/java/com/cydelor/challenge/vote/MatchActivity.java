/*
 * Hosts ChatListFragment in fl_chat_list and passes events to it. onResume asks the fragment to
 * refresh its liked count each time the page comes back. Activity results go to the fragment's
 * onJumpResult, except a logout from settings. The fragment reports back through FragmentListener,
 * which this page implements.
 */
package com.cydelor.challenge.vote;

import android.content.Intent;
import android.view.View;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.chat.ChatListFragment;
import com.cydelor.challenge.setting.SettingActivity;
import com.cydelor.common.utils.StringUtils;

/**
 * The social main page: the match and chat lists. It needs a signed-in account, opens the
 * settings and goes back to sign-in when they end with a logout. A tapped push opens it with the
 * push's messageType and userUid: a chat message (type 1) opens the chat with that user.
 */
public class MatchActivity extends BaseActivity<BaseActivityInfo> implements ChatListFragment.FragmentListener {
    /**
     * Marks results coming from SettingActivity, so onActivityResult can tell them apart from the
     * fragment's own requests.
     */
    public static final int REQUEST_CODE_SETTING = 2;

    private ChatListFragment mChatListFragment;

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_match);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_match_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.startActivityForResult(MatchActivity.this, SettingActivity.class,
                        new BaseActivityInfo(), REQUEST_CODE_SETTING);
            }
        });
        // Kept in a field because onResume and onActivityResult forward to it.
        mChatListFragment = new ChatListFragment();
        // Registers this page to receive onBackClick.
        mChatListFragment.setmFragmentListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat_list, mChatListFragment).commit();
    }

    @Override
    protected void initData() {
        String userUid = getIntent().getStringExtra("userUid");
        // Both extras are needed; another message type or an empty user id opens nothing. The chat
        // starts with the fragment's request code, so its result reaches onJumpResult like a chat
        // opened from the list.
        if ("1".equals(getIntent().getStringExtra("messageType")) && !StringUtils.isEmpty(userUid)) {
            startActivityForResult(new Intent(this, ChatActivity.class).putExtra("activity_data", userUid),
                    ChatListFragment.ACTIVITY_RESULT_CODE_MATCH);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check keeps onResume from failing if it runs before the fragment exists.
        if (mChatListFragment != null) {
            mChatListFragment.requestBeLikedNum();
        }
    }

    /**
     * The lists send the user back to find matches; this module has no page for that, so the
     * social page closes.
     */
    @Override
    public void onBackClick(boolean clickMatchList) {
        // clickMatchList is not read: a back request from either list closes the page.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with BACK_DATA_LOGOUT set to true leads to sign-in. Settings closed
        // any other way fall through to the fragment, like every other result.
        if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(SettingActivity.BACK_DATA_LOGOUT, false)) {
            jumpToLogin();
        } else if (mChatListFragment != null) {
            mChatListFragment.onJumpResult(requestCode, resultCode, data);
        }
    }
}
