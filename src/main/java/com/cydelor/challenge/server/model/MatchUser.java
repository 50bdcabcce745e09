/*
 * Serializable model of a friend-list entry and its last message, used by the match and chat
 * lists. getRecentMsgFromChatMessage maps a chat message model onto LastMessage, the form
 * recentMsg holds.
 */
package com.cydelor.challenge.server.model;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.io.Serializable;

/**
 * A user of the match and chat lists, as chatApi/friendList answers it. Times are in seconds.
 */
public class MatchUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid;
    public String userName;
    public String headImg;
    /**
     * When the two users matched.
     */
    public long createTime;
    /**
     * 0 while the match is new, no chat begun; otherwise the time the chat list sorts a pinned
     * row by.
     */
    public long isNew;
    /**
     * 1 when pinned to the top of the chat list.
     */
    public int isTop;
    public int likeState;
    public LastMessage recentMsg;
    /**
     * Set while a new match has not been looked at.
     */
    public boolean hasJustBeenAdd;

    /**
     * The head image in the size of the lists.
     */
    public String getHeadImageUrl() {
        // Asks BitmapServerUtil for the C_100_100 scale in WebP; headImg itself is left unchanged.
        return BitmapServerUtil.getResizeBitmapUri(headImg, BitmapServerUtil.Scale.C_100_100,
                BitmapServerUtil.Type.WEBP);
    }

    /**
     * model as the last message of its chat; it is unread while model is an unread received one.
     */
    public static LastMessage getRecentMsgFromChatMessage(ChatMessageModel model) {
        LastMessage message = new LastMessage();
        message.msg = model.body;
        message.fuid = model.fromUid;
        message.tuid = model.toUid;
        // sendTime is copied as is, so createTime keeps the model's unit.
        message.createTime = model.sendTime;
        message.msgType = model.msgType;
        // Only MESSAGE_TYPE_UNREAD yields unread; every other model type yields read.
        message.isRead = model.type == ChatMessageModel.MESSAGE_TYPE_UNREAD
                ? ChatMessageModel.MESSAGE_READ_TYPE_UNREAD : ChatMessageModel.MESSAGE_READ_TYPE_READ;
        return message;
    }

    public static class LastMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        public String msg;
        public String fuid;
        public String tuid;
        /**
         * Long.MIN_VALUE while the message has no time.
         */
        public long createTime = Long.MIN_VALUE;
        public int isRead;
        public int msgType;
    }
}
