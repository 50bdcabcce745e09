/*
 * Receives chat send results, error codes and incoming push messages, and reports which chat uid
 * it is attached to.
 */
package com.cydelor.challenge.push.im;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;

public interface OnMessageListener {
    public void onSendSuccess(ChatMessageModel message);

    public void onReceive(FireBaseMessage msg);

    public void onError(int errCode, ChatMessageModel message);

    public String getChatUid();

}
