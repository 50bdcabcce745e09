/*
 * Drives ChatActivity end to end against the test server, with Ann (u1) matched with Bob (u2) an
 * hour before NOW. Each test opens the chat as a list row would and acts on its views. It then
 * waits through settle for server answers and asserts on both the screen rows and what the server
 * or the device stored. Row 0 of a new chat is the say-hello card, so sent messages start at
 * position 1.
 */
package com.cydelor.challenge.chat;

import android.Manifest;
import android.app.Activity;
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
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.manager.ReportManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.record.RecordManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.vote.MatchActivity;
import com.melnetor.selfie.GalleryCollageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import static com.cydelor.challenge.SocialTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ChatTestSupport {
    @Before
    public void setUp() throws Exception {
        // Every test starts from a match made an hour earlier, which the chat shows as the
        // say-hello card.
        mServer.match("u1", "u2", NOW - 3600);
    }

    /** Ann's chat with Bob as the match list opens it: Bob is a saved row, lastMessage his last message. */
    private ChatActivity openChat(boolean isNew, MatchUser.LastMessage lastMessage) {
        MatchUser bob = new MatchUser();
        bob.uid = "u2";
        bob.userName = "Bob";
        bob.createTime = NOW - 3600;
        bob.recentMsg = lastMessage;
        // Bob is saved as the only match row, so the chat can name him from the saved list.
        UserManager.getInstance().saveMatchUserList(Collections.singletonList(bob));
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.uid = "u2";
        info.isNew = isNew;
        info.lastMessage = lastMessage;
        // The bundle info travels under ActivityManager.KEY_BUNDLE_INFO with isNew and lastMessage
        // set as the list would set them.
        return start(ChatActivity.class, new Intent().putExtra(ActivityManager.KEY_BUNDLE_INFO, info));
    }

    private static RecyclerView messages(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.rv_message_list);
    }

    private static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_input)).setText(text);
        // The send button reads the input field, so the text is set before the click.
        chat.findViewById(R.id.tv_send).performClick();
    }

    /** Waits until the server's newest message is from from and holds msg, and returns it. */
    private JSONObject awaitMessage(final String from, final String msg) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject last = last();
                // The test uses contains rather than equals because image and voice messages carry
                // the looked-for text inside a longer msg.
                return last != null && last.getString("fuid").equals(from) && last.getString("msg").contains(msg);
            }
        });
        return last();
    }

    /** Waits until the message at position shows no sending state. */
    private static void awaitSent(final Activity chat, final int position) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // The state label is GONE once the message is no longer sending.
                return row(messages(chat), position).findViewById(R.id.tv_chat_state).getVisibility() == View.GONE;
            }
        });
    }

    private JSONObject last() {
        List<JSONObject> all = mServer.getMessages();
        // Null when the server holds no messages, which the offline test relies on.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void twoAccountsExchangeMessages() throws Exception {
        ChatActivity ann = openChat(true, null);
        // A new chat first shows only the card that names Bob.
        settle(count(messages(ann), 1));
        assertEquals(ann.getString(R.string.sc_tips_match_success_default, "Bob"), text(messages(ann), 0, R.id.tv_chat_body));
        send(ann, "hello Bob");
        awaitMessage("u1", "hello Bob");
        // Sending stamps the friendship on the server with an informTime.
        assertTrue(mServer.getFriend("u1", "u2").has("informTime"));
        // Position 1 is the sent message, below the card.
        awaitSent(ann, 1);

        // Bob opens Ann's chat from his list: the server's history shows Ann's message, and he answers.
        signIn(mServer, mBob);
        // Ann's chat page stays open through the account switch, so it can take Bob's answer
        // later.
        MatchActivity list = start(MatchActivity.class, null);
        RecyclerView chats = (RecyclerView) list.findViewById(R.id.rlv_chat_list);
        settle(count(chats, 1));
        row(chats, 0).performClick();
        // The click only records the next intent; starting that intent gives Bob's chat page.
        ChatActivity bob = start(ChatActivity.class, shadowOf(list).getNextStartedActivity());
        // Two rows: the card and Ann's message from the server's history.
        settle(count(messages(bob), 2));
        assertEquals("hello Bob", text(messages(bob), 1, R.id.tv_chat_body));
        // A message from the other party shows its sender's head on the left.
        assertEquals(View.VISIBLE, row(messages(bob), 1).findViewById(R.id.iv_chat_head_left).getVisibility());
        send(bob, "hi Ann");
        JSONObject answer = awaitMessage("u2", "hi Ann");

        // The answer reaches Ann's open chat through the listeners; leaving reports it read.
        signIn(mServer, mAnn);
        // A type 1 push from Bob to Ann, carrying the time the server stored for the answer, as
        // Firebase would deliver it.
        FireBaseMessage push = new FireBaseMessage();
        push.type = 1;
        push.fromUid = "u2";
        push.toUid = "u1";
        push.body = "hi Ann";
        push.sendTime = answer.getLong("createTime");
        FireBaseMessagingData.onReceive(push);
        // Ann's open page gets its third row from the push.
        settle(count(messages(ann), 3));
        assertEquals("hi Ann", text(messages(ann), 2, R.id.tv_chat_body));
        // Leaving hands the list a normal back type and the updated match row, whose recent
        // message is Bob's answer.
        ann.onBackPressed();
        Intent result = shadowOf(ann).getResultIntent();
        assertEquals(ChatActivity.BACK_TYPE_NORMAL, result.getIntExtra(ChatActivity.BACK_TYPE_KEY, 0));
        assertEquals("hi Ann", ((MatchUser) result.getSerializableExtra(ChatActivity.BACK_DATA_STRING)).recentMsg.msg);
        // The read report reaches the server after leaving, so the last message's isRead turns to
        // 1 later; hence the wait.
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return last().getInt("isRead") == 1;
            }
        });
    }

    @Test
    public void historyPagesOlderMessagesWithTimeMarkers() throws Exception {
        // 25 messages a minute apart, but for 700 seconds between the last two.
        long time = NOW - 3000;
        MatchUser.LastMessage last = new MatchUser.LastMessage();
        // Trace: time starts at NOW - 3000 and m0 to m23 each add 60, ending at NOW - 1560; m24
        // adds 700 and lands at NOW - 860.
        for (int i = 0; i < 25; i++) {
            time += i == 24 ? 700 : 60;
            // last keeps the createTime of the newest message, m24, for use as the chat's
            // lastMessage.
            last.createTime = mServer.addMessage("u2", "u1", "m" + i, 1, time).getLong("createTime");
        }
        // While the server answers with an error, the chat shows what the device keeps: nothing
        // yet, so the say-hello card.
        MockWebServer failing = new MockWebServer();
        ((QueueDispatcher) failing.getDispatcher()).setFailFast(new MockResponse().setResponseCode(500));
        // Chat requests now go to a server that answers every call with HTTP 500, so the chat can
        // show only what the device stores.
        ChallengeRetrofitManager.setHost(failing.url("/").toString());
        // One row, the card, since none of the history is on the device yet.
        settle(count(messages(openChat(false, last)), 1));
        stopFirst();
        failing.shutdown();
        // The rest of the test uses the working server again.
        ChallengeRetrofitManager.setHost(mServer.getUrl());

        ChatActivity chat = openChat(false, last);
        RecyclerView list = messages(chat);
        // The newest 20, with a marker above the oldest of them and one across the gap, above m24.
        settle(count(list, 22));
        assertEquals("m5", text(list, 1, R.id.tv_chat_body));
        assertEquals("m23", text(list, 19, R.id.tv_chat_body));
        assertEquals("m24", text(list, 21, R.id.tv_chat_body));

        // The pull-to-refresh listener is read from SwipeRefreshLayout's private field so the test
        // can call it the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener)
                listener.get(chat.findViewById(R.id.srl_message_list));
        pull.onRefresh();
        // Six more rows: m0 to m4 and a marker above m0.
        settle(count(list, 28));
        assertEquals("m0", text(list, 1, R.id.tv_chat_body));
        // Nothing older: the say-hello card tops the chat.
        pull.onRefresh();
        // One more row, the card, since the server has nothing older.
        settle(count(list, 29));
        assertEquals(chat.getString(R.string.sc_tips_match_success_default, "Bob"), text(list, 0, R.id.tv_chat_body));

        // Opened again without the server, the chat shows what the device keeps.
        mServer.stop();
        // 22 rows with the server stopped, because the history loaded earlier was kept on the
        // device.
        settle(count(messages(openChat(false, last)), 22));
    }

    @Test
    public void offlineMessageFailsAndATapResendsIt() throws Exception {
        ChatActivity chat = openChat(true, null);
        ConnectivityManager manager = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the send fails on the device, before any request is made.
        shadowOf(manager).setActiveNetworkInfo(null);
        send(chat, "are you there");
        settle(count(messages(chat), 2));
        TextView state = (TextView) row(messages(chat), 1).findViewById(R.id.tv_chat_state);
        assertEquals(chat.getString(R.string.chat_state_failed), state.getText());
        // The server received nothing.
        assertNull(last());

        shadowOf(manager).setActiveNetworkInfo(online);
        // Once the network is back, tapping the failed label resends the same message.
        state.performClick();
        awaitMessage("u1", "are you there");
        awaitSent(chat, 1);

        // The server answers only once the page is closed: the device still keeps it as sent.
        synchronized (mServer) {
            send(chat, "bye");
            stopFirst();
        }
        // The check reads the device's history rather than the page, because the page is closed by
        // the time the answer arrives.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Index 0 of the history is the newest message.
                ChatMessageModel newest = MessageHistoryUtil.getMessageListHistory("u1", "u2", 0).get(0);
                return "bye".equals(newest.body) && newest.type == ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
            }
        });
    }

    @Test
    public void galleryPhotoIsCachedSmallSentAndOpensBig() throws Exception {
        ChatActivity chat = openChat(true, null);
        chat.findViewById(R.id.tv_image).performClick();
        // Without storage permission, the tap only asks for it with a toast.
        assertEquals(chat.getString(R.string.toast_request_permission), ShadowToast.getTextOfLatestToast());
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.tv_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // The picker intent resolves to the app's GalleryCollageActivity.
        assertEquals(GalleryCollageActivity.class.getName(),
                chat.getPackageManager().resolveActivity(pick, 0).activityInfo.name);

        File photo = new File(chat.getCacheDir(), "big.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 2000x1500 photo, larger than the size the chat sends.
        Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The file URI is delivered as the picker's result, which starts the upload.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The message text holds the uploaded image's address on the server.
        JSONObject sent = awaitMessage("u1", mServer.getUrl() + "img/chat/");
        // The image message goes out with msgType 4.
        assertEquals(4, sent.getInt("msgType"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(chat.getCacheDir(), "challenge/image").listFiles()[0].getPath(), bounds);
        // The cached copy is 960x720, the 2000x1500 photo scaled by 0.48 with its 4:3 shape kept.
        assertEquals(960, bounds.outWidth);
        assertEquals(720, bounds.outHeight);

        settle(count(messages(chat), 2));
        // Tapping the photo shows it large in the page's own overlay, with the fail text hidden.
        row(messages(chat), 1).findViewById(R.id.iv_chat_photo).performClick();
        final View big = chat.findViewById(R.id.iv_image_big);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return big.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, chat.findViewById(R.id.fl_image).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.tv_image_big_fail).getVisibility());
    }

    /**
     * A touch at x 0 and the given y, dispatched straight to the view.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    /**
     * Moves the main looper's clock on, so delayed main-thread work runs as if that much time had
     * passed.
     */
    private static void hold(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void heldRecordButtonSendsVoiceOrSaysTooShortOrCancels() throws Exception {
        ChatActivity chat = openChat(true, null);
        View record = chat.findViewById(R.id.tv_record);
        // Pressing starts a recording and shows the recorder dialog.
        touch(record, MotionEvent.ACTION_DOWN, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = (TextView) dialog.findViewById(R.id.tv_dialog_recorder_tips);
        assertTrue(dialog.isShowing());
        assertEquals(chat.getString(R.string.dialog_slide_up_to_cancel), tips.getText());
        // The host's microphone writes nothing: the run writes what it would have.
        File voiceDir = new File(chat.getCacheDir(), "challenge/voice");
        // The first file in the voice folder is the recording that the press started; the nine
        // bytes written here are what the later length check expects.
        FileOutputStream out = new FileOutputStream(voiceDir.listFiles()[0]);
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        out.close();
        // Held for two seconds, which becomes the length "2" in the message.
        hold(2000);
        touch(record, MotionEvent.ACTION_UP, 0);
        assertFalse(dialog.isShowing());
        JSONObject voice = awaitMessage("u1", "length");
        assertEquals(6, voice.getInt("msgType"));
        JSONObject body = new JSONObject(voice.getString("msg"));
        assertEquals("2", body.getString("length"));
        assertTrue(body.getString("url").startsWith(mServer.getUrl() + "voice/"));
        // Once sent, the recording is kept under the message's name.
        final ChatMessageModel sent = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS);
        sent.fromUid = "u1";
        sent.toUid = "u2";
        sent.sendTime = voice.getLong("createTime");
        // A model with the same sender, receiver and time as the sent message gives the name that
        // RecordManager keeps the file under.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return new File(RecordManager.getFileFullName(sent)).length() == 9;
            }
        });

        touch(record, MotionEvent.ACTION_DOWN, 0);
        // Released at once, the press is too short to send.
        touch(record, MotionEvent.ACTION_UP, 0);
        assertEquals(chat.getString(R.string.dialog_recorde_too_short), tips.getText());

        touch(record, MotionEvent.ACTION_DOWN, 0);
        // Moving 500 pixels up switches the tip to release-to-cancel.
        touch(record, MotionEvent.ACTION_MOVE, -500);
        hold(1000);
        assertEquals(chat.getString(R.string.dialog_release_up_to_cancel), tips.getText());
        touch(record, MotionEvent.ACTION_UP, -500);
        hold(1000);
        // After the cancel, the voice folder still holds one file and the server's last message is
        // still the voice message.
        assertFalse(dialog.isShowing());
        assertEquals(1, voiceDir.listFiles().length);
        assertEquals(voice, last());
    }

    @Test
    public void profilesOpenAndAReportReachesTheServer() throws Exception {
        ChatActivity chat = openChat(true, null);
        settle(count(messages(chat), 1));
        // The card's photo opens Bob's profile as a view inside the chat.
        row(messages(chat), 0).findViewById(R.id.iv_chat_photo).performClick();
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.tv_profile_name)).getText());
        // Back removes that view and leaves the chat open.
        chat.onBackPressed();
        assertNull(chat.findViewById(R.id.tv_profile_name));
        assertFalse(chat.isFinishing());

        send(chat, "hi");
        settle(count(messages(chat), 2));
        // Ann's own head, shown on the right, starts her profile page.
        row(messages(chat), 1).findViewById(R.id.iv_chat_head_right).performClick();
        Activity own = start(CurrentUserProfileActivity.class, shadowOf(chat).getNextStartedActivity());
        assertEquals("Ann", ((TextView) own.findViewById(R.id.tv_profile_name)).getText());

        chat.findViewById(R.id.iv_menu_btn).performClick();
        // Two choices in the latest dialog, item 0 and then item 1, lead to the report and its
        // success toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(chat.getString(R.string.dialog_report_success_msg), ShadowToast.getTextOfLatestToast());
        JSONObject report = awaitComplaint();
        // The server records the request path and the form fields, and "1" is the type this choice
        // sends.
        assertEquals("/userApi/report", report.getString("path"));
        assertEquals("1", report.getString("type"));
        assertEquals("u2", report.getString("reportUid"));
        assertEquals("u1", report.getString("uid"));
    }

    @Test
    public void pushedChatWithAnUnsavedPartnerStartsOnceAndClosesWhenSignedOut() throws Exception {
        // Bob is in no saved row: the page starts the chat, then shows it again from the history
        // once the server names him, with the one match message saved.
        final ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("activity_data", "u2"));
        // The chat starts with only the partner's uid in the "activity_data" extra, then waits for
        // two rows: a time marker first, then the saved match message.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = messages(chat);
                return list.getAdapter().getItemCount() == 2
                        && list.getAdapter().getItemViewType(0) == ChatMessageModel.MESSAGE_TYPE_TIME;
            }
        });
        assertEquals(1, MessageHistoryUtil.getMessageListHistory("u1", "u2", 0).size());

        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        // Signed out, the chat finishes itself as soon as it starts.
        assertTrue(start(ChatActivity.class, new Intent().putExtra("activity_data", "u3")).isFinishing());
    }

    private JSONObject awaitComplaint() throws Exception {
        // Complaints reach the server asynchronously, so the test waits for the first one.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return !mServer.getComplaints().isEmpty();
            }
        });
        return mServer.getComplaints().get(0);
    }

    @Test
    public void appealSendsTheHeadImageAtThePosition() throws Exception {
        mAnn.addHeadImage("http://img.example/a.jpg");
        mAnn.addHeadImage("http://img.example/b.jpg");
        signIn(mServer, mAnn);
        // Appeals the head image at position 1; the toast shows at once, before the server has the
        // appeal.
        ReportManager.appealIllegalPic(RuntimeEnvironment.getApplication(), 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.illegal_pic_report_succeed),
                ShadowToast.getTextOfLatestToast());
        JSONObject appeal = awaitComplaint();
        assertEquals("/snsUserApi/sueHeadImg", appeal.getString("path"));
        assertEquals("http://img.example/b.jpg", appeal.getString("url"));
        assertEquals("u1", appeal.getString("uid"));
    }
}
