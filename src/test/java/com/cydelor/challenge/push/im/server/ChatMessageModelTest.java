/*
 * Checks how Gson maps ChatMessageModel, which side getOtherUid picks by message type, what copy()
 * sets, and that BaseTagItem equality goes by name ignoring case.
 */
package com.cydelor.challenge.push.im.server;

import com.cydelor.challenge.userprofile.BaseTagItem;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatMessageModelTest {
    @Test
    public void readsEitherKeyAndTellsTheOtherSide() {
        ChatMessageModel model = new Gson().fromJson(
                "{\"body\":\"hi\",\"fromUid\":\"a\",\"tuid\":\"b\",\"sendTime\":5}", ChatMessageModel.class);
        assertEquals("hi", model.body);
        assertEquals(5, model.sendTime);
        // Read in from "body", the text is written back out under "msg".
        assertTrue(new Gson().toJson(model).contains("\"msg\":\"hi\""));
        model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
        // For a failed send the other side is the recipient, b; for an unread message it is the
        // sender, a.
        assertEquals("b", model.getOtherUid());
        model.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
        assertEquals("a", model.copy().getOtherUid());
        // A copy of an unread message has isRead set to -1.
        assertEquals(-1, model.copy().isRead);
    }

    @Test
    public void tagsMatchByNameIgnoringCase() {
        BaseTagItem a = new BaseTagItem();
        a.name = "Music";
        BaseTagItem b = new BaseTagItem();
        b.name = "music";
        b.id = 3;
        // The ids differ (0 and 3), yet the items are equal because only the name counts, compared
        // ignoring case.
        assertTrue(a.equals(b));
        assertFalse(a.equals(null));
    }
}
