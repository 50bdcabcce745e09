/*
 * Robolectric tests of the social page, MatchActivity, which shows a matches list
 * (rlv_compare_list) and a chats list (rlv_chat_list) filled from the test server seeded here and
 * in ChatTestSupport. Each test starts the page and uses settle to wait until the adapters reach
 * the expected counts, because both lists fill asynchronously. It then clicks rows, popups and
 * dialogs, or feeds pushes through FireBaseMessagingData.onReceive. It checks row text, started
 * intents, the server's friend records, UserManager's cache and the JSON saved in shared
 * preferences. Saved state is read only after stopFirst has destroyed the page that wrote it.
 */
package com.cydelor.challenge.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static com.cydelor.challenge.SocialTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest extends ChatTestSupport {
    /**
     * Looks the id up in the latest popup window the application has shown, so it must follow the
     * performLongClick that opens the row's menu (tv_topper, tv_cancel_match).
     */
    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Before
    public void setUp() throws Exception {
        // JUnit runs ChatTestSupport.setUpChat first, so u1 is already signed in and u2 exists.
        // Only u3 gets a message, which makes u3 a chat while u2 stays a match.
        mServer.addAccount(user("u3", "Cy"));
        mServer.match("u1", "u2", NOW - 100);
        mServer.match("u1", "u3", NOW - 200);
        mServer.addMessage("u3", "u1", "hi Ann", 1, NOW - 50);
    }

    /** The social page once the server's lists are shown: the liked entry and Bob, and Cy's chat. */
    private MatchActivity startLoaded() throws Exception {
        MatchActivity activity = start(MatchActivity.class, null);
        // Waits for the chats list first, then the matches list, so the tests below can read rows
        // without racing the loads.
        settle(count((RecyclerView) activity.findViewById(R.id.rlv_chat_list), 1));
        settle(count((RecyclerView) activity.findViewById(R.id.rlv_compare_list), 2));
        return activity;
    }

    @Test
    public void listsSplitMatchesFromChatsOpenTheChatAndSaveOnStop() throws Exception {
        MatchActivity activity = startLoaded();
        RecyclerView matches = (RecyclerView) activity.findViewById(R.id.rlv_compare_list);
        RecyclerView chats = (RecyclerView) activity.findViewById(R.id.rlv_chat_list);
        assertEquals("Bob", text(matches, 1, R.id.tv_match_name));
        assertEquals("Cy", text(chats, 0, R.id.tv_chat_user_name));
        assertEquals("hi Ann", text(chats, 0, R.id.tv_chat_user_message));
        // The unread marker shows because u3's message to u1 has not been opened yet.
        assertEquals(View.VISIBLE, row(chats, 0).findViewById(R.id.tv_chat_user_unread).getVisibility());
        // The no-data background is hidden because the chat list has a row.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_background_no_data).getVisibility());

        // Clicking u2's match row starts ChatActivity with a bundle carrying uid u2 and isNew
        // true, marking a conversation not yet written in.
        row(matches, 1).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity.ActivityBundleInfo info = (ChatActivity.ActivityBundleInfo) chat.getSerializableExtra(ActivityManager.KEY_BUNDLE_INFO);
        assertEquals("u2", info.uid);
        assertTrue(info.isNew);
        // Bob, just opened, sorts above Cy's older message; the matches keep the placeholder.
        settle(count(chats, 2));
        assertEquals("Bob", text(chats, 0, R.id.tv_chat_user_name));
        // Once u2 moves to the chats, position 1 of the matches shows the text_more_match
        // placeholder.
        assertEquals(activity.getString(R.string.text_more_match), text(matches, 1, R.id.tv_match_name));
        // Pinned, Cy sorts first.
        row(chats, 1).performLongClick();
        popup(R.id.tv_topper).performClick();
        assertEquals("Cy", text(chats, 0, R.id.tv_chat_user_name));

        // Destroying the page writes its chat list to "match_users_u1" in the "challenge_user"
        // preferences, in displayed order: the pinned u3 first with isTop 1, then u2 with isNew
        // above zero.
        stopFirst();
        MatchUser[] saved = new Gson().fromJson(activity.getSharedPreferences("challenge_user", 0)
                .getString("match_users_u1", null), MatchUser[].class);
        assertEquals(1, saved[0].isTop);
        assertEquals("u2", saved[1].uid);
        assertTrue(saved[1].isNew > 0);
    }

    @Test
    public void longPressPinsUndoesARefusedUnpinAndCancelsTheMatch() throws Exception {
        MatchActivity activity = startLoaded();
        RecyclerView chats = (RecyclerView) activity.findViewById(R.id.rlv_chat_list);
        // Long-presses u3, the only chat; its popup offers the pin label because u3 is not pinned.
        row(chats, 0).performLongClick();
        TextView topper = (TextView) popup(R.id.tv_topper);
        assertEquals(activity.getString(R.string.text_dialog_topper), topper.getText());
        topper.performClick();
        // The pin reaches the server asynchronously, so the test polls the server's friend record.
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return mServer.getFriend("u1", "u3").getInt("isTop") == 1;
            }
        });

        // The token no longer holds: the unpin is undone and the user is sent to sign-in.
        UserInfo stale = user("u1", "Ann");
        // Re-adding u1 with a different token makes the token the app holds ("tu1") fail on the
        // server's next request.
        stale.token = "other";
        mServer.addAccount(stale);
        row(chats, 0).performLongClick();
        topper = (TextView) popup(R.id.tv_topper);
        assertEquals(activity.getString(R.string.text_dialog_cancel_topper), topper.getText());
        topper.performClick();
        // The unpin is applied to the local cache at once; when the request fails, it is put back
        // to 1 and LoginActivity is started.
        assertEquals(0, UserManager.getInstance().getOtherUserInfo("u3").isTop);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return UserManager.getInstance().getOtherUserInfo("u3").isTop == 1;
            }
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server still has the pin because the refused request changed nothing there.
        assertEquals(1, mServer.getFriend("u1", "u3").getInt("isTop"));

        // Restores the account with the token the app holds, so the unmatch below succeeds.
        mServer.addAccount(user("u1", "Ann"));
        row(chats, 0).performLongClick();
        popup(R.id.tv_cancel_match).performClick();
        // The confirm dialog's OK removes the chat, leaving zero rows and the text_no_chat_user
        // notice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(count(chats, 0));
        assertEquals(activity.getString(R.string.text_no_chat_user),
                ((TextView) activity.findViewById(R.id.tv_no_data_notify)).getText());
        // An unmatch removes both the server's friend record and UserManager's cached user.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return mServer.getFriend("u1", "u3") == null && UserManager.getInstance().getOtherUserInfo("u3") == null;
            }
        });
    }

    @Test
    public void likedNumberTipsShowOnceAndEmptyListsAskForMatches() throws Exception {
        // The server reports 7 likes. The liked entry at matches position 0 loads separately from
        // the lists, hence the extra poll on its text.
        mServer.setLikedNum("u1", 7);
        final MatchActivity activity = startLoaded();
        final RecyclerView matches = (RecyclerView) activity.findViewById(R.id.rlv_compare_list);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.text_liked_num, 7).equals(text(matches, 0, R.id.tv_match_name).toString());
            }
        });
        // Clicking the liked entry shows a tips dialog titled with the count; the page finishes
        // only after OK.
        row(matches, 0).performClick();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sc_guide_tips_like_title, 7), shadowOf(tips).getTitle());
        assertFalse(activity.isFinishing());
        tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(finishing(activity));

        // A second page opens no new dialog (the latest is still the first one) and finishes
        // straight away, so the tips are shown once.
        MatchActivity again = startLoaded();
        row((RecyclerView) again.findViewById(R.id.rlv_compare_list), 0).performClick();
        assertSame(tips, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(again.isFinishing());

        // u4 has no matches. The matches list still holds two rows, the no-match notice shows, and
        // clicking position 1 finishes the page.
        signIn(mServer, user("u4", "Dee"));
        MatchActivity empty = start(MatchActivity.class, null);
        RecyclerView none = (RecyclerView) empty.findViewById(R.id.rlv_compare_list);
        settle(count(none, 2));
        assertEquals(empty.getString(R.string.text_no_match_user), ((TextView) empty.findViewById(R.id.tv_no_data_notify)).getText());
        row(none, 1).performClick();
        assertTrue(empty.isFinishing());
    }

    /**
     * Builds a type 1 push to u1 with the given sender, body and send time in seconds. It hands
     * the push to FireBaseMessagingData.onReceive; the tests read type 1 as a chat message.
     */
    private static void receive(String from, String body, long time) {
        FireBaseMessage message = new FireBaseMessage();
        message.type = 1;
        message.fromUid = from;
        message.toUid = "u1";
        message.body = body;
        message.sendTime = time;
        FireBaseMessagingData.onReceive(message);
    }

    @Test
    public void rowsMovedToTheChatsStayThereWhenTheListsLoadAgain() throws Exception {
        MatchActivity activity = startLoaded();
        final RecyclerView matches = (RecyclerView) activity.findViewById(R.id.rlv_compare_list);
        // Bob, opened without writing, is a chat in the server's next list, here loaded for Dee's match.
        row(matches, 1).performClick();
        start(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).onBackPressed();
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return mServer.getFriend("u1", "u2").has("informTime");
            }
        });
        // Adds u4 matched at NOW. A type 3 push with no other fields makes the page reload, which
        // the test detects by u4 appearing at matches position 1.
        mServer.addAccount(user("u4", "Dee"));
        mServer.match("u1", "u4", NOW);
        FireBaseMessage match = new FireBaseMessage();
        match.type = 3;
        FireBaseMessagingData.onReceive(match);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return "Dee".equals(text(matches, 1, R.id.tv_match_name).toString());
            }
        });
        // After the reload the chats still hold u3 and u2: u2 does not fall back into the matches.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rlv_chat_list)).getAdapter().getItemCount());

        // Dee, moved by her message while the top chat's unmatch dialog is open, is a chat in the
        // list saved on stop and shown offline; OK unmatches the chat that was pressed.
        RecyclerView shown = (RecyclerView) activity.findViewById(R.id.rlv_chat_list);
        // Remembers who was long-pressed before the push can re-sort the rows.
        String pressed = text(shown, 0, R.id.tv_chat_user_name).toString();
        row(shown, 0).performLongClick();
        popup(R.id.tv_cancel_match).performClick();
        // u4's message at NOW + 60 arrives while the unmatch dialog is open and moves u4 to the
        // top of the chats.
        receive("u4", "hey Ann", NOW + 60);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The chats were u3 and u2; adding u4 and removing the pressed user leaves two rows. The
        // row at 1 is not the pressed one, so OK removed the user that was pressed, not whoever
        // now sits at 0.
        assertEquals("Dee", text(shown, 0, R.id.tv_chat_user_name));
        assertFalse(pressed.equals(text(shown, 1, R.id.tv_chat_user_name).toString()));
        // Stopping the first page saves the list. With the server stopped, the new page can show
        // only that saved list, so u4's message is at the top.
        stopFirst();
        mServer.stop();
        RecyclerView chats = (RecyclerView) start(MatchActivity.class, null).findViewById(R.id.rlv_chat_list);
        settle(count(chats, 2));
        assertEquals("hey Ann", text(chats, 0, R.id.tv_chat_user_message));
    }

    @Test
    public void arrivingMessagesAndChatResultsUpdateTheRows() throws Exception {
        MatchActivity activity = startLoaded();
        RecyclerView chats = (RecyclerView) activity.findViewById(R.id.rlv_chat_list);
        // u2's message at NOW - 10 is newer than u3's at NOW - 50, so u2 moves from the matches to
        // the top of the chats.
        receive("u2", "hey Ann", NOW - 10);
        settle(count(chats, 2));
        assertEquals("Bob", text(chats, 0, R.id.tv_chat_user_name));
        assertEquals("hey Ann", text(chats, 0, R.id.tv_chat_user_message));
        // u3's newer message at NOW - 5 puts u3 back on top with its new text.
        receive("u3", "still there?", NOW - 5);
        assertEquals("Cy", text(chats, 0, R.id.tv_chat_user_name));
        assertEquals("still there?", text(chats, 0, R.id.tv_chat_user_message));

        // Ann answers Cy in the chat page; its result brings the answer to Cy's row.
        row(chats, 0).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not carry results between separately built activities, so the test
        // hands the chat page's result intent to the list page itself.
        ChatActivity chat = start(ChatActivity.class, request);
        // The chat holds two messages, the seeded one and the push, before the reply is typed.
        settle(count((RecyclerView) chat.findViewById(R.id.rv_message_list), 2));
        ((TextView) chat.findViewById(R.id.et_input)).setText("bye Cy");
        chat.findViewById(R.id.tv_send).performClick();
        chat.onBackPressed();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
        settle(count(chats, 2));
        assertEquals("Cy", text(chats, 0, R.id.tv_chat_user_name));
        assertEquals("bye Cy", text(chats, 0, R.id.tv_chat_user_message));

        // Unmatched in the chat page, Cy leaves the list.
        row(chats, 0).performClick();
        request = shadowOf(activity).getNextStartedActivity();
        chat = start(ChatActivity.class, request);
        // Menu item 1 and then OK in its confirm dialog unmatch; the page finishes, and its result
        // drops u3 from the list and from the server.
        chat.findViewById(R.id.iv_menu_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(finishing(chat));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
        settle(count(chats, 1));
        assertEquals("Bob", text(chats, 0, R.id.tv_chat_user_name));
        assertNull(mServer.getFriend("u1", "u3"));
    }
}
