/*
 * Exercises MessageUtil's chat-history store: saving, paging, reads bounded by time, updating a
 * pending message in place, removing one pair's history and syncing each match's last message.
 * Reads answer through GetMessageListener callbacks on the main thread. answer() wraps each read
 * in an Asker, keeps the first list delivered and waits until it arrives.
 */
package com.cydelor.challenge.push.im;

import android.os.Looper;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.MatchUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.cydelor.challenge.SocialTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageUtilTest {
    @Before
    public void setUp() {
        // Each test starts with the user manager initialized with the application before any
        // history call.
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static ChatMessageModel message(String from, String to, String body, long time) {
        ChatMessageModel message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS);
        message.fromUid = from;
        message.toUid = to;
        message.body = body;
        message.msgType = 1;
        message.sendTime = time;
        return message;
    }

    /** Asks with ask and waits for the answer, which comes on the main thread. */
    private static List<ChatMessageModel> answer(Asker ask) throws Exception {
        // The answer is kept in a list because the anonymous listener can only write through a
        // final reference.
        final List<List<ChatMessageModel>> answers = new ArrayList<List<ChatMessageModel>>();
        ask.ask(new MessageUtil.GetMessageListener() {
            @Override
            public void done(List<ChatMessageModel> messages) {
                // Checks that every answer is delivered on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                answers.add(messages);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        return answers.get(0);
    }

    /**
     * Lets each test choose which MessageUtil read to run while sharing the waiting in answer().
     */
    private interface Asker {
        void ask(MessageUtil.GetMessageListener listener);
    }

    private static List<ChatMessageModel> page(final int page) throws Exception {
        return answer(new Asker() {
            public void ask(MessageUtil.GetMessageListener listener) {
                MessageUtil.getMessageListHistory(RuntimeEnvironment.getApplication(), "u1", "u2", page, listener);
            }
        });
    }

    @Test
    public void savesPagesUpdatesAndRemovesAPairsMessages() throws Exception {
        List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
        for (int i = 0; i < 25; i++) {
            // 25 messages alternate between u1 and u2, m0 at time 1000 up to m24 at 1240, in steps
            // of 10.
            messages.add(message(i % 2 == 0 ? "u1" : "u2", i % 2 == 0 ? "u2" : "u1", "m" + i, 1000 + i * 10));
        }
        MessageUtil.saveMessageHistory("u1", "u2", messages);
        // A u1–u3 message is a different pair and must survive removing the u1–u2 history.
        MessageUtil.saveMessageHistory("u1", "u3", message("u1", "u3", "other chat", 5000));
        // Saved again, the same message stays one row.
        MessageUtil.saveMessageHistory("u1", "u2", messages.get(24));

        List<ChatMessageModel> first = page(0);
        // Pages hold 20, newest first. Page 0 runs from m24 down to m5, and page 1 holds the last
        // five, m4 to m0, so its index 4 is m0.
        assertEquals(20, first.size());
        assertEquals("m24", first.get(0).body);
        assertEquals("m5", first.get(19).body);
        assertEquals("m0", page(1).get(4).body);
        List<ChatMessageModel> older = answer(new Asker() {
            public void ask(MessageUtil.GetMessageListener listener) {
                MessageUtil.getMessageListByTime("u1", "u2", 1040, listener);
            }
        });
        // The bound is inclusive: m4 at exactly 1040 is returned, followed by older messages down
        // to m0 at 1000.
        assertEquals(Arrays.asList("m4", "m3", "m2", "m1", "m0"), bodies(older));

        // A sent photo is saved before its upload; the update finds it by sender, time and kind.
        ChatMessageModel photo = message("u1", "u2", "", 2000);
        // Kind 4 is saved as SEND_ING with an empty body, the state before the upload.
        photo.msgType = 4;
        photo.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
        MessageUtil.saveMessageHistory("u1", "u2", photo);
        ChatMessageModel uploaded = photo.copy();
        uploaded.body = "http://img/1.jpg";
        ChatMessageModel sent = uploaded.copy();
        sent.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
        sent.sendTime = 2005;
        // uploaded still carries time 2000, which locates the row. sent then replaces its body,
        // type and time with 2005.
        MessageUtil.updateMessageHistory("u1", "u2", uploaded, sent);
        first = page(0);
        assertEquals("http://img/1.jpg", first.get(0).body);
        assertEquals(2005, first.get(0).sendTime);
        assertEquals(ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS, first.get(0).type);
        // m24 is next at index 1, so the update changed the photo row rather than adding another.
        assertEquals("m24", first.get(1).body);

        MessageUtil.removeMessageListHistory("u1", "u2");
        // Removal empties only the u1–u2 pair; the u1–u3 message is still read below.
        assertTrue(page(0).isEmpty());
        assertEquals("other chat", answer(new Asker() {
            public void ask(MessageUtil.GetMessageListener listener) {
                MessageUtil.getMessageListHistory(RuntimeEnvironment.getApplication(), "u1", "u3", 0, listener);
            }
        }).get(0).body);
    }

    private static List<String> bodies(List<ChatMessageModel> messages) {
        List<String> bodies = new ArrayList<String>();
        for (ChatMessageModel message : messages) {
            bodies.add(message.body);
        }
        return bodies;
    }

    @Test
    public void syncKeepsTheLaterOfTheServersAndTheKeptLastMessage() throws Exception {
        // This local message at 2000 is newer than the server's 1500 for Bob.
        MessageUtil.saveMessageHistory("u1", "u2", message("u1", "u2", "sent offline", 2000));
        final MatchUser bob = new MatchUser();
        bob.uid = "u2";
        bob.recentMsg = new MatchUser.LastMessage();
        bob.recentMsg.msg = "older";
        bob.recentMsg.createTime = 1500;
        final MatchUser cy = new MatchUser();
        cy.uid = "u3";
        cy.recentMsg = new MatchUser.LastMessage();
        cy.recentMsg.msg = "from the server";
        cy.recentMsg.fuid = "u3";
        cy.recentMsg.createTime = 3000;
        answer(new Asker() {
            public void ask(MessageUtil.GetMessageListener listener) {
                MessageUtil.syncLatestMsgListHistory("u1", Arrays.asList(bob, cy), listener);
            }
        });
        // Sync rewrites each MatchUser's recentMsg in place; the local 2000 beats the server's
        // 1500, so Bob now shows the local message.
        assertEquals("sent offline", bob.recentMsg.msg);
        assertEquals(2000, bob.recentMsg.createTime);

        // The server's message was kept: a row without one gets it back.
        cy.recentMsg = null;
        answer(new Asker() {
            public void ask(MessageUtil.GetMessageListener listener) {
                MessageUtil.syncLatestMsgListHistory("u1", Arrays.asList(cy), listener);
            }
        });
        // Cy's server message at 3000 had no newer local rival and was stored by the first sync,
        // so the second sync restores it.
        assertEquals("from the server", cy.recentMsg.msg);
    }
}
