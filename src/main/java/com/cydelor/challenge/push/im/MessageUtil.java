/*
 * Converts incoming Firebase data messages into FireBaseMessage objects and fronts chat-history
 * storage. Each storage method hands its work to UIUtils.postToSub, updating MessageHistoryUtil
 * first and LatestMessageHistoryUtil second so the full history and the per-chat latest entry
 * change together. Reads deliver their results through GetMessageListener via UIUtils.postToMain,
 * so callers receive lists in a callback rather than as return values.
 */
package com.cydelor.challenge.push.im;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.database.LatestMessageHistoryUtil;
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class MessageUtil {
    private static final String SP_NAME_MESSAGE_LAST = "late_message_";
    private static final String SP_NAME_MESSAGE_CACHE = "message_cache";
    private static final String SP_KEY_MESSAGE_PRE = "the_last_with_";
    private static final String SP_KEY_MESSAGE_HISTORY_LIST_PAGE_PRE = "message_list_";
    private static final String SP_NAME_MESSAGE_HISTORY_PRE = "message_%s_with_%s";
    private static final String SP_KEY_MESSAGE_CACHE_PRE = "message_%s_from_%s";
    //max 20
    private static final int MESSAGE_MAX_COUNT_IN_PAGE = 20;

    public static String getTableName(){
        return "chathistories";
    }

    /**
     * Returns null when ArrayUtils reports the data map empty; otherwise each field is copied only
     * when its key holds a non-empty value, and absent keys keep the FireBaseMessage defaults.
     */
    public static FireBaseMessage getChatMessageFromRemoteMessage(RemoteMessage message) {
        FireBaseMessage msg = null;
        Map<String, String> data = message.getData();
        if (!ArrayUtils.isEmpty(data)) {
            msg = new FireBaseMessage();
            if (!StringUtils.isEmpty(data.get("msgType"))) {
                // A non-numeric msgType throws NumberFormatException out of this method; only time
                // below has a fallback.
                msg.type = Integer.parseInt(data.get("msgType"));
            }
            if (!StringUtils.isEmpty(data.get("msg"))) {
                // The body arrives URL-encoded; the one-argument decode uses the platform default
                // charset and turns "+" into a space.
                msg.body = URLDecoder.decode(data.get("msg"));
            }
            if (!StringUtils.isEmpty(data.get("time"))) {
                try {
                    // Sender time arrives in milliseconds and is stored in seconds, e.g. "5000"
                    // becomes 5; an unparsable value falls back to the current time, also in
                    // seconds.
                    msg.sendTime = Long.parseLong(data.get("time")) / 1000;
                } catch (NumberFormatException e) {
                    msg.sendTime = System.currentTimeMillis() / 1000;
                }
            }
            if (!StringUtils.isEmpty(data.get("fromId"))) {
                msg.fromUid = data.get("fromId");
            }
            if (!StringUtils.isEmpty(data.get("toUid"))) {
                msg.toUid = data.get("toUid");
            }
            if (!StringUtils.isEmpty(data.get("fromUserName"))) {
                msg.fromUserName = data.get("fromUserName");
            }
            if (!StringUtils.isEmpty(data.get("iconUrl"))) {
                msg.iconUrl = data.get("iconUrl");
            }
        }
        return msg;
    }

    public static void updateMessageHistory(final String uid, final String chatUid, final ChatMessageModel oldMessage, final ChatMessageModel newMessage) {
        if (oldMessage == null || newMessage == null) {
            return;
        }
        LogUtils.d("UfotoMessage", "update message old :" + oldMessage);
        LogUtils.d("UfotoMessage", "update message new :" + newMessage);
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.updateMessageHistory(uid, chatUid, oldMessage, newMessage);
                // The latest-message entry is updated with oldMessage alone, while the full
                // history receives both versions.
                LatestMessageHistoryUtil.updateMessageHistory(uid, chatUid, oldMessage);
            }
        });
    }

    public static void saveMessageHistory(final String uid, final String chatUid, final ChatMessageModel message) {
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                // Same order for single messages and lists: full history first, then the
                // latest-message entry for this uid and chatUid pair.
                MessageHistoryUtil.saveOrUpdateMessageHistory(uid, chatUid, message);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(uid, chatUid, message);
            }
        });

    }

    public static void saveMessageHistory(final String uid, final String chatUid, final List<ChatMessageModel> messages) {
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.saveOrUpdateMessageHistory(uid, chatUid, messages);
                LatestMessageHistoryUtil.saveOrUpdateMessageHistory(uid, chatUid, messages);
            }
        });
    }

    public static void syncLatestMsgListHistory(final String uid, final List<MatchUser> matchUsers, final GetMessageListener listener){
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                LatestMessageHistoryUtil.syncLatestMsgListHistory(uid, matchUsers);
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The sync yields no list, so done receives null here, unlike the read
                            // methods below.
                            listener.done(null);
                        }
                    }
                });
            }
        });
    }

    public static void removeMessageListHistory(final String uid, final String chatUid) {
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                MessageHistoryUtil.removeMessageHistory(uid, chatUid);
                LatestMessageHistoryUtil.removeMessageHistory(uid, chatUid);
            }
        });

    }

    public static void getMessageListByTime(final String uid, final String chatUid, final long time, final GetMessageListener listener) {
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                final List<ChatMessageModel> messages = MessageHistoryUtil.getMessageListByTime(uid, chatUid, time);
                // With a null listener the query still runs, but nothing is posted back.
                if (listener != null) {
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.done(messages);
                        }
                    });
                }
            }
        });
    }

    public static void getMessageListHistory(final Context context, final String uid, final String chatUid, final int page, final GetMessageListener listener) {
        // Invalid arguments return at once with no callback, so a listener passed with an empty
        // uid or chatUid is never called.
        if (context == null || StringUtils.isEmpty(uid) || StringUtils.isEmpty(chatUid) || listener == null) {
            return;
        }
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                LogUtils.startLogTime("getMessageListHistory");
                // page is passed through unchanged; MessageHistoryUtil decides how it maps to
                // stored rows.
                final List<ChatMessageModel> messages = MessageHistoryUtil.getMessageListHistory(uid, chatUid, page);
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(messages);
                    }
                });
            }
        });
    }

    /**
     * Invoked through UIUtils.postToMain by each method here that takes a listener; messages is
     * null after syncLatestMsgListHistory.
     */
    public interface GetMessageListener {
        public void done(List<ChatMessageModel> messages);
    }
}
