/*
 * Keeps one row per chat in latest_chat_messages, whose (uid, chatUid) key makes each save
 * overwrite that chat's previous row. A new message replaces the row only when it is at least as
 * late as the kept one, and an edited message hands its place to the history's newest message.
 * syncLatestMsgListHistory reconciles the table with the recentMsg values of a server list, in
 * both directions.
 */
package com.cydelor.challenge.database;

import android.text.TextUtils;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.MatchUser;

import java.util.List;

/**
 * The last message of each chat of the account uid, one row a chat, beside the history of
 * MessageHistoryUtil. The say-hello entry is never a chat's last message. Runs off the main thread.
 */
public class LatestMessageHistoryUtil {
    /**
     * MessageHistoryUtil creates this table with a primary key on (uid, chatUid).
     */
    static final String TABLE = "latest_chat_messages";

    private static ChatMessageModel getLatest(String uid, String chatUid) {
        List<ChatMessageModel> messages = MessageHistoryUtil.query(TABLE, "uid=? AND chatUid=?",
                new String[]{uid, chatUid}, "1");
        // The key allows at most one row per chat, so the limit of 1 only bounds the query.
        return messages.isEmpty() ? null : messages.get(0);
    }

    private static void save(String uid, String chatUid, ChatMessageModel message) {
        // replace deletes the existing row with the same uid and chatUid before inserting, which
        // keeps one row per chat.
        MessageHistoryUtil.getDatabase().replace(TABLE, null, MessageHistoryUtil.toValues(uid, chatUid, message));
    }

    /**
     * message becomes the chat's last message unless a later one is kept.
     */
    public static void saveOrUpdateMessageHistory(String uid, String chatUid, ChatMessageModel message) {
        ChatMessageModel latest = getLatest(uid, chatUid);
        // Ties overwrite: with 100 kept, a message at 100 replaces it and a message at 90 is
        // ignored.
        if (message.type != ChatMessageModel.MESSAGE_TYPE_INTRODUCE
                && (latest == null || message.sendTime >= latest.sendTime)) {
            save(uid, chatUid, message);
        }
    }

    public static void saveOrUpdateMessageHistory(String uid, String chatUid, List<ChatMessageModel> messages) {
        // Each message is checked against what the previous one left, so the latest sendTime ends
        // up kept, and among equal times the one later in the list wins.
        for (ChatMessageModel message : messages) {
            saveOrUpdateMessageHistory(uid, chatUid, message);
        }
    }

    /**
     * After oldMessage was replaced in the history: when it was the chat's last message, the
     * newest message of the history takes its place.
     */
    public static void updateMessageHistory(String uid, String chatUid, ChatMessageModel oldMessage) {
        // Must run after MessageHistoryUtil.updateMessageHistory, so that the history already
        // holds the new message.
        ChatMessageModel latest = getLatest(uid, chatUid);
        ChatMessageModel newest = MessageHistoryUtil.getLatestMessage(uid, chatUid);
        // The kept row counts as oldMessage when its sendTime and fromUid match, and having no
        // kept row also takes the newest; an empty history changes nothing.
        if (newest != null && (latest == null || (latest.sendTime == oldMessage.sendTime
                && TextUtils.equals(latest.fromUid, oldMessage.fromUid)))) {
            save(uid, chatUid, newest);
        }
    }

    public static void removeMessageHistory(String uid, String chatUid) {
        MessageHistoryUtil.getDatabase().delete(TABLE, "uid=? AND chatUid=?", new String[]{uid, chatUid});
    }

    /**
     * Brings each row's last message and the kept one together: a later recentMsg from the server
     * is kept, a later kept message becomes the row's recentMsg.
     */
    public static void syncLatestMsgListHistory(String uid, List<MatchUser> matchUsers) {
        // With no list there is nothing to reconcile.
        if (matchUsers == null) {
            return;
        }
        for (MatchUser user : matchUsers) {
            // Rows without a uid have no chat key and are left alone.
            if (TextUtils.isEmpty(user.uid)) {
                continue;
            }
            ChatMessageModel latest = getLatest(uid, user.uid);
            MatchUser.LastMessage recent = user.recentMsg;
            // The server wins when its createTime is positive and at least the kept sendTime:
            // server 120 against kept 100 saves the server message, while server 80 against kept
            // 100 puts the kept message into recentMsg. A createTime of 0 with nothing kept
            // changes nothing.
            if (recent != null && recent.createTime > 0 && (latest == null || recent.createTime >= latest.sendTime)) {
                // The type follows the sender: the account itself gives SEND_SUCCESS, otherwise an
                // unread flag gives UNREAD, otherwise RECEIVE. uid must not be null here.
                ChatMessageModel message = new ChatMessageModel(uid.equals(recent.fuid)
                        ? ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS
                        : recent.isRead == ChatMessageModel.MESSAGE_READ_TYPE_UNREAD
                        ? ChatMessageModel.MESSAGE_TYPE_UNREAD : ChatMessageModel.MESSAGE_TYPE_RECEIVE);
                message.body = recent.msg;
                message.fromUid = recent.fuid;
                message.toUid = recent.tuid;
                message.sendTime = recent.createTime;
                message.msgType = recent.msgType;
                message.isRead = recent.isRead;
                save(uid, user.uid, message);
            } else if (latest != null) {
                // Rewrites the in-memory row so the list shows the kept message.
                user.recentMsg = MatchUser.getRecentMsgFromChatMessage(latest);
            }
        }
    }
}
