package com.cydelor.challenge.push.pushCore;

import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the chat pages: the results of sending and the messages that arrive are handed
 * to each registered listener, on the main thread.
 */
public class FireBaseMessagingData {
    private static final List<OnMessageListener> sListeners = new CopyOnWriteArrayList<OnMessageListener>();

    public static void registerMessageListener(OnMessageListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unRegisterMessageListener(OnMessageListener listener) {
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
        ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_UNREAD);
        model.body = message.body;
        model.fromUid = message.fromUid;
        model.toUid = message.toUid;
        model.sendTime = message.sendTime;
        model.msgType = message.type;
        return model;
    }
}
