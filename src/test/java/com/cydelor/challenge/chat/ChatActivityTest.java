package com.cydelor.challenge.chat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.manager.ReportManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.record.RecordManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.server.SocialServerStandIn;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.UserInfo;
import com.melnetor.selfie.GalleryCollageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.cydelor.challenge.SocialTestSupport.signIn;
import static com.cydelor.challenge.SocialTestSupport.startServer;
import static com.cydelor.challenge.chat.ChatListFragmentTest.NOW;
import static com.cydelor.challenge.chat.ChatListFragmentTest.count;
import static com.cydelor.challenge.chat.ChatListFragmentTest.row;
import static com.cydelor.challenge.chat.ChatListFragmentTest.settle;
import static com.cydelor.challenge.chat.ChatListFragmentTest.text;
import static com.cydelor.challenge.chat.ChatListFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final List<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();
    private final UserInfo mAnn = user("u1", "Ann");
    private final UserInfo mBob = user("u2", "Bob");
    private SocialServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
        signIn(mServer, mAnn);
        mServer.addAccount(mBob);
        mServer.match("u1", "u2", NOW - 3600);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : mStarted) {
            controller.pause().stop().destroy();
        }
        mServer.stop();
    }

    private <T extends Activity> T start(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        mStarted.add(controller);
        return controller.get();
    }

    /** Ann's chat with Bob as the match list opens it: Bob is a saved row, lastMessage his last message. */
    private ChatActivity openChat(boolean isNew, MatchUser.LastMessage lastMessage) {
        MatchUser bob = new MatchUser();
        bob.uid = "u2";
        bob.userName = "Bob";
        bob.createTime = NOW - 3600;
        bob.recentMsg = lastMessage;
        UserManager.getInstance().saveMatchUserList(Collections.singletonList(bob));
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.uid = "u2";
        info.isNew = isNew;
        info.lastMessage = lastMessage;
        return start(ChatActivity.class, new Intent().putExtra(ActivityManager.KEY_BUNDLE_INFO, info));
    }

    private static RecyclerView messages(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.rv_message_list);
    }

    private static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_input)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
    }

    /** Waits until the server's newest message is from from and holds msg, and returns it. */
    private JSONObject awaitMessage(final String from, final String msg) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject last = last();
                return last != null && last.getString("fuid").equals(from) && last.getString("msg").contains(msg);
            }
        });
        return last();
    }

    private JSONObject last() {
        List<JSONObject> all = mServer.getMessages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void twoAccountsExchangeMessages() throws Exception {
        ChatActivity ann = openChat(true, null);
        settle(count(messages(ann), 1));
        assertEquals(ann.getString(R.string.sc_tips_match_success_default, "Bob"), text(messages(ann), 0, R.id.tv_chat_body));
        send(ann, "hello Bob");
        awaitMessage("u1", "hello Bob");
        assertTrue(mServer.getFriend("u1", "u2").has("informTime"));
        settle(count(messages(ann), 2));
        assertEquals(View.GONE, row(messages(ann), 1).findViewById(R.id.tv_chat_state).getVisibility());

        // Bob opens Ann's chat from his list: the server's history shows Ann's message, and he answers.
        signIn(mServer, mBob);
        MatchActivity list = start(MatchActivity.class, null);
        RecyclerView chats = (RecyclerView) list.findViewById(R.id.rlv_chat_list);
        settle(count(chats, 1));
        row(chats, 0).performClick();
        ChatActivity bob = start(ChatActivity.class, shadowOf(list).getNextStartedActivity());
        settle(count(messages(bob), 2));
        assertEquals("hello Bob", text(messages(bob), 1, R.id.tv_chat_body));
        assertEquals(View.VISIBLE, row(messages(bob), 1).findViewById(R.id.iv_chat_head_left).getVisibility());
        send(bob, "hi Ann");
        JSONObject answer = awaitMessage("u2", "hi Ann");

        // The answer reaches Ann's open chat through the listeners; leaving reports it read.
        signIn(mServer, mAnn);
        FireBaseMessage push = new FireBaseMessage();
        push.type = 1;
        push.fromUid = "u2";
        push.toUid = "u1";
        push.body = "hi Ann";
        push.sendTime = answer.getLong("createTime");
        FireBaseMessagingData.onReceive(push);
        settle(count(messages(ann), 3));
        assertEquals("hi Ann", text(messages(ann), 2, R.id.tv_chat_body));
        ann.onBackPressed();
        Intent result = shadowOf(ann).getResultIntent();
        assertEquals(ChatActivity.BACK_TYPE_NORMAL, result.getIntExtra(ChatActivity.BACK_TYPE_KEY, 0));
        assertEquals("hi Ann", ((MatchUser) result.getSerializableExtra(ChatActivity.BACK_DATA_STRING)).recentMsg.msg);
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return last().getInt("isRead") == 1;
            }
        });
    }
}
