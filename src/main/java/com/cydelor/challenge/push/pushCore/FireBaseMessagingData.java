/*
 * Holds a static listener registry shared by every chat page. It is fed by the Firebase service's
 * onMessageReceived and by the sending code through onSendSuccess and onError. An arriving push is
 * parsed first. Then, on the main thread, it is saved to the history unless it is a friend-list
 * change, passed to every listener, and turned into a notification when no open chat shows it. The
 * registry is a CopyOnWriteArrayList, so each loop walks a snapshot, and a listener may unregister
 * during a callback without a ConcurrentModificationException.
 */
package com.cydelor.challenge.push.pushCore;

import android.content.Context;

import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.UIUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's messaging service, where pushes arrive, and the listeners of the chat pages: the
 * results of sending and the messages that arrive are handed to each registered listener, on the
 * main thread.
 */
public class FireBaseMessagingData extends FirebaseMessagingService {
    private static final List<OnMessageListener> sListeners = new CopyOnWriteArrayList<OnMessageListener>();

    public static void registerMessageListener(OnMessageListener listener) {
        // Null is ignored and duplicates are skipped, so a page registered twice still gets each
        // event once.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unRegisterMessageListener(OnMessageListener listener) {
        // Removing a listener that was never registered does nothing.
        sListeners.remove(listener);
    }

    public static boolean hasListener() {
        return !sListeners.isEmpty();
    }

    public static void onSendSuccess(ChatMessageModel message) {
        for (OnMessageListener listener : sListeners) {
            listener.onSendSuccess(message);
        }
    }

    public static void onError(int errorCode, ChatMessageModel message) {
        for (OnMessageListener listener : sListeners) {
            listener.onError(errorCode, message);
        }
    }

    /**
     * A push: a chat message is saved to the history, then each listener gets it. A notification
     * is posted unless an open chat is with the sender, and only while the switch of its kind is
     * on: type 3 (the friend list changed) is a match, any other type a message.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Null means the push could not be read as a chat push, and the push is then dropped.
        final FireBaseMessage message = MessageUtil.getChatMessageFromRemoteMessage(remoteMessage);
        if (message == null) {
            return;
        }
        final Context context = getApplicationContext();
        // Everything after parsing runs on the main thread, so listeners may touch views.
        UIUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                boolean isMatch = message.type == 3;
                if (!isMatch) {
                    // Saved before the listeners run, so a listener that reads the history already
                    // finds the message; the arguments are the receiver's uid, then the sender's.
                    MessageUtil.saveMessageHistory(message.toUid, message.fromUid, getChatMessage(message));
                }
                boolean isChatOpen = false;
                for (OnMessageListener listener : sListeners) {
                    // A chat counts as open when any listener's chat uid equals the sender; |=
                    // keeps the flag once set, e.g. pages on uids A and B with a push from B give
                    // true.
                    isChatOpen |= message.fromUid.equals(listener.getChatUid());
                }
                onReceive(message);
                // When a chat with the sender is open, no notification is posted; the message
                // reaches that page through onReceive.
                if (!isChatOpen && (isMatch ? PushManager.getMatchNotificationSwitch(context)
                        : PushManager.getMessageNotificationSwitch(context))) {
                    // Gets the raw remoteMessage rather than the parsed message; the object is not
                    // kept.
                    new NotifyManager(context, remoteMessage);
                }
            }
        });
    }

    /**
     * Hands a message that arrived to each listener.
     */
    public static void onReceive(FireBaseMessage message) {
        for (OnMessageListener listener : sListeners) {
            listener.onReceive(message);
        }
    }

    /**
     * message as an unread received chat message.
     */
    public static ChatMessageModel getChatMessage(FireBaseMessage message) {
        // The push type is copied into msgType; the model's own type marks it unread, which
        // MatchUser.getRecentMsgFromChatMessage turns into an unread last message.
        ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_UNREAD);
        model.body = message.body;
        model.fromUid = message.fromUid;
        model.toUid = message.toUid;
        model.sendTime = message.sendTime;
        model.msgType = message.type;
        return model;
    }
}
