/*
 * Callbacks that chat list rows use to hand their clicks to the page; the implementer decides what
 * each action does.
 */
package com.cydelor.challenge.push.im.ui;

import com.cydelor.challenge.push.im.server.ChatMessageModel;

/**
 * What the rows of a chat open: the partner's or one's own profile, a big photo, and the resend
 * of a failed message.
 */
public interface OnListListener {
    void openOtherPage();

    void openMyPage();

    void retrySend(ChatMessageModel item);

    void openBigPhoto(String url);
}
