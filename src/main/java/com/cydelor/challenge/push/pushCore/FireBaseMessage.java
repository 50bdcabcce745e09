/*
 * Plain holder for one chat push. The string fields default to empty strings, so code such as the
 * sender comparison in FireBaseMessagingData needs no null check.
 */
package com.cydelor.challenge.push.pushCore;

/**
 * A chat push as MessageUtil.getChatMessageFromRemoteMessage reads it. type is the push's msgType,
 * which the chat list reads as 1 for a message and 3 for a change of the friend list; sendTime is
 * in seconds.
 */
public class FireBaseMessage {
    public int type;
    public String body = "";
    /**
     * Defaults to the object's creation time in whole seconds, e.g. 12999 ms gives 12.
     */
    public long sendTime = System.currentTimeMillis() / 1000;
    public String fromUid = "";
    public String toUid = "";
    public String fromUserName = "";
    public String iconUrl = "";
}
