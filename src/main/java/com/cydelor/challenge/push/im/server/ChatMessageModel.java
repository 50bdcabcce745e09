/*
 * Holds one chat message as it is exchanged with the server and kept locally. Gson maps the
 * annotated fields to and from JSON, while the plain type field tracks local send and receive
 * state. isSendMessage and isReceiveMessage classify type, getOtherUid uses them to pick the
 * conversation partner, and copy gives callers a snapshot before the message is changed.
 */
package com.cydelor.challenge.push.im.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Chat message model
 */
public class ChatMessageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Values for type; the send values 1, 2 and 3 move a message from pending to its final
     * outcome.
     */
    public static final int MESSAGE_TYPE_INTRODUCE = 0;
    public static final int MESSAGE_TYPE_SEND_ING = 1;
    public static final int MESSAGE_TYPE_SEND_SUCCESS = 2;

    public static final int MESSAGE_TYPE_SEND_FAIL = 3;

    /**
     * Values for isRead, which starts at -1, neither of these.
     */
    public static final int MESSAGE_READ_TYPE_UNREAD = 0;    //未读
    public static final int MESSAGE_READ_TYPE_READ = 1;        //已读
    public static final int MESSAGE_TYPE_UNREAD = 5;

    public static final int MESSAGE_TYPE_RECEIVE = 6;
    public static final int MESSAGE_TYPE_TIME = 7;
    public static final int MESSAGE_TYPE_UNKNOW_MESSAGE_TYPE = 8;
    public static final int MESSAGE_TYPE_NOTIFY = 4;
    public static final int MESSAGE_TYPE_NOT_FRIENDS = 8;

    /**
     * Gson writes the first name and also accepts the alternate when reading, so both key
     * spellings parse into the same field.
     */
    @SerializedName(value = "msg", alternate = {"body"})
    public String body = "";

    @SerializedName(value = "fuid", alternate = {"fromUid"})
    public String fromUid = "";            //from who

    @SerializedName(value = "tuid", alternate = {"toUid"})
    public String toUid = "";                //to who

    /**
     * Seconds, not milliseconds, since the epoch, so the default is the current time divided by
     * 1000.
     */
    @SerializedName(value = "createTime", alternate = {"sendTime"})
    public long sendTime = System.currentTimeMillis() / 1000;

    @SerializedName(value = "msgType")
    public int msgType;

    @SerializedName(value = "isRead")
    public int isRead = -1;

    /**
     * message state, one of the MESSAGE_TYPE_* values
     */
    public int type;

    /**
     * image url
     */
    public String imageUrl = "";
    /**
     * big photo url
     */
    public String bigPhoto = "";

    public ChatMessageModel(int type) {
        super();
        this.type = type;
    }

    public boolean isSendMessage() {
        return type == MESSAGE_TYPE_SEND_ING
                || type == MESSAGE_TYPE_SEND_SUCCESS
                || type == MESSAGE_TYPE_SEND_FAIL
                || type == MESSAGE_TYPE_NOT_FRIENDS;
    }

    public boolean isReceiveMessage() {
        return type == MESSAGE_TYPE_UNREAD || type == MESSAGE_TYPE_RECEIVE;
    }

    /**
     * Every field except isRead is carried over, so the copy's isRead stays at -1.
     */
    public ChatMessageModel copy() {
        ChatMessageModel m = new ChatMessageModel(type);
        m.body = body;
        m.fromUid = fromUid;
        m.toUid = toUid;
        m.sendTime = sendTime;
        m.imageUrl = imageUrl;
        m.bigPhoto = bigPhoto;
        m.msgType = msgType;
        return m;

    }

    /**
     * Send types return toUid, so type 2 gives toUid; every other type falls back to fromUid,
     * whether or not it counts as received.
     */
    public String getOtherUid() {
        if(isSendMessage()) {
            return toUid;
        }else if(isReceiveMessage()){
            return fromUid;
        }
        return fromUid;
    }

    @Override
    public String toString() {
        return sendTime +" from " + fromUid + " to " + toUid  + "type = " + type + " msgType = " + msgType + " body = " + body;
    }
}
