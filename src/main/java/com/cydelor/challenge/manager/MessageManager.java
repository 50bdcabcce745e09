/*
 * Loads the chat history between the current user and one friend, filling gaps from the server and
 * recording which time span is already stored. getMessageHistory checks its inputs, reads local
 * messages (or a list by time when local is false) and passes them to syncLocalData. syncLocalData
 * compares their time span with the per-pair sync window kept in ConfigManager, then either
 * answers from local data or asks the server for the missing range. Server results go through
 * mergeMessageList, which tags them and drops duplicates against local ones; they are saved
 * through MessageUtil, and saveSyncTime then widens the stored window. The code reads index 0 of a
 * list as the newest message and the last index as the oldest.
 */
package com.cydelor.challenge.manager;

import android.content.Context;

import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageManager {

    public static final String TAG = "UfotoMessage";
    /**
     * Keys are fromUid and toUid joined with no separator, so the order of the two ids matters.
     */
    static Map<String, List<ChatMessageModel>> messageCache = new HashMap<>();

    public static List<ChatMessageModel> getMessageList(
            Context context, String fromUid, String toUid) {
        return null;
    }

    public static void addLastTenMessageCache(final Context context, final String fromUid,
            final String toUid, final ChatMessageModel model) {
        // Only appends when a list already exists for the key; a missing key leaves the map
        // unchanged, because no entry is created here. The put stores the same list object back.
        List<ChatMessageModel> userCache = new ArrayList<>();
        if (messageCache.get(fromUid + toUid) != null) {
            userCache = messageCache.get(fromUid + toUid);
            userCache.add(model);
            messageCache.put(fromUid + toUid, userCache);
        }
    }


    public static void getMessageHistory(final Context context, final String uidMe,
            final String uidFriend, final long time, final MessageUtil.GetMessageListener listener,
            final boolean local) {
        // Bad input is answered with an empty list rather than an error, and time must be
        // positive. When listener itself is null, nothing is called.
        if (context == null || StringUtils.isEmpty(uidMe)
                || StringUtils.isEmpty(uidFriend) || listener == null || time <= 0) {
            if (listener != null) {
                listener.done(new ArrayList<ChatMessageModel>());
            }
            return;
        }

        LogUtils.startLogTime("getMessageHistory local");
        if (local) {
            MessageUtil.getMessageListHistory(context, uidMe, uidFriend, 0,
                    new MessageUtil.GetMessageListener() {
                        @Override
                        public void done(List<ChatMessageModel> result) {
                            // Local history is loaded from offset 0. If its newest message is
                            // later than time, the range end moves up to it: time 1000 and newest
                            // local 1200 give endTime 1200.
                            long endTime = time;
                            if (!ArrayUtils.isEmpty(result)
                                    && result.get(0).sendTime > time) {
                                endTime = result.get(0).sendTime;
                            }
                            syncLocalData(context, uidMe, uidFriend, endTime, listener, local,
                                    result);

                        }
                    });

        } else {
            // Ends the range one unit before time, so a message sent exactly at time is not asked
            // for again. syncLocalData takes that unit off the server's range itself.
            final long endTime = time;
            MessageUtil.getMessageListByTime(uidMe, uidFriend, endTime - 1,
                    new MessageUtil.GetMessageListener() {
                        @Override
                        public void done(List<ChatMessageModel> result) {
                            syncLocalData(context, uidMe, uidFriend, endTime, listener, local,
                                    result);
                        }
                    });
        }
    }

    private static void syncLocalData(final Context context, final String uidMe,
            final String uidFriend, final long endTime, final MessageUtil.GetMessageListener listener,
            final boolean local, final List<ChatMessageModel> localResult) {
        LogUtils.d(TAG, "get local end time :" + endTime);
        LogUtils.stopLogTime("getMessageHistory local");
        LogUtils.d(TAG, "=========result : local====start=====");
        CacheUtil.logChatList(localResult);
        LogUtils.d(TAG, "=========result : local=====end====");

        // The sync window is the span already fetched from the server and stored locally for this
        // pair of users.
        final long syncStartTime = ConfigManager.getSyncStartTime(context, uidMe, uidFriend);
        final long syncEndTime = ConfigManager.getSyncEndTime(context, uidMe, uidFriend);
        LogUtils.d(TAG, "sync start time :" + syncStartTime);
        LogUtils.d(TAG, "sync end time :" + syncEndTime);
        long start;
        long end = endTime;
        if (!ArrayUtils.isEmpty(localResult)) {
            // start is the oldest local message and localEnd the newest; end becomes the later of
            // endTime and localEnd.
            start = localResult.get(localResult.size() - 1).sendTime;
            long localEnd = localResult.get(0).sendTime;

            if (localEnd >= end) {
                end = localEnd;
            }

            MatchUser friend = UserManager.getInstance().getOtherUserInfo(uidFriend);
            // Local data is enough when its newest message lies inside the synced window and its
            // oldest either reaches the window start or equals the friend's createTime. In that
            // case no request is made.
            if (end <= syncEndTime &&
                    ((friend != null && start == friend.createTime) ||
                            start >= syncStartTime)) {
                listener.done(localResult);
                return;
            }

            // Otherwise the request is cut to the part not yet synced. With window 100..500, local
            // 150..600 gives start 500 and end 600, while local 50..300 keeps start 50 and sets
            // end to 100.
            if (start >= syncStartTime) {
                start = syncEndTime;
            }
            if (end <= syncEndTime) {
                end = syncStartTime;
            }
        } else {
            // With no local data, the request starts at 0 and runs to end.
            start = 0;
        }

        LogUtils.startLogTime("getMessageHistory server");

        if (!local) {
            end -= 1;
        }
        final long requestStart = start;
        final long comparesTime = end;
        LogUtils.d(TAG, "request message from " + requestStart + " to " + comparesTime);
        ChallengeRetrofitManager.getInstance().getMessageListByTime(
                uidMe,
                UserManager.sign("/chatApi/listChatMsgByTime"),
                uidFriend,
                requestStart,
                comparesTime,
                uidMe).enqueue(new Callback<UserBaseModel<List<ChatMessageModel>>>() {
            @Override
            public void onResponse(Call<UserBaseModel<List<ChatMessageModel>>> call,
                    Response<UserBaseModel<List<ChatMessageModel>>> response) {
                LogUtils.logNetData(response);
                LogUtils.stopLogTime("getMessageHistory server");
                // A missing body or a non-success code falls back to the local list, and the sync
                // window is left untouched.
                if (response == null || response.body() == null) {
                    listener.done(localResult);
                    return;
                }

                if (response.body().code != ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                    listener.done(localResult);
                    return;
                }

                LogUtils.d(TAG, "=========result : server=====start====");
                CacheUtil.logChatList(response.body().data);
                LogUtils.d(TAG, "=========result : server=====end====");

                List<ChatMessageModel> result = mergeMessageList(context, uidMe, uidFriend, requestStart,
                        localResult, response.body().data);

                long lastLocalSave = 0;
                if (!ArrayUtils.isEmpty(result)) {
                    LogUtils.d(TAG, "=========save to SQLite : end time ");
                    LogUtils.d(TAG, "=========save to SQLite :====start=====");
                    CacheUtil.logChatList(result);
                    LogUtils.d(TAG, "=========save to SQLite======end=====");

                    // lastLocalSave is the sendTime of the merged list's last entry, which is the
                    // oldest after the descending sort in mergeMessageList. It stays 0 when
                    // nothing was merged.
                    lastLocalSave = result.get(result.size() - 1).sendTime;

                    MessageUtil.saveMessageHistory(uidMe, uidFriend, result);
                }

                saveSyncTime(context, uidMe, uidFriend, syncStartTime, syncEndTime, requestStart,
                        comparesTime, lastLocalSave);

                listener.done(result);
            }

            @Override
            public void onFailure(Call<UserBaseModel<List<ChatMessageModel>>> call, Throwable t) {
                // A network failure also returns the local list and keeps the sync window as it
                // was.
                listener.done(localResult);
            }
        });
    }

    private static void saveSyncTime(Context context, String uidMe, String uidFriend, long starTime,
            long endTime, long start, long end, long lastLocalSave) {
        // The stored end only moves forward: it is replaced when the requested end is at least the
        // stored one.
        if (end >= endTime) {
            ConfigManager.saveSyncEndTime(context, uidMe, uidFriend, end);
            LogUtils.d(TAG, "save sync end time  " + uidMe + "  whit " + uidFriend + " : " + end);
        }

        // When no start was stored or the request began at 0, the oldest merged sendTime becomes
        // the start, if there is one. Otherwise the start only moves back: with 100 stored, a
        // request start of 50 saves 50, while 150 saves nothing.
        if (starTime == 0 || start == 0) {
            if (lastLocalSave != 0) {
                ConfigManager.saveSyncStartTime(context, uidMe, uidFriend, lastLocalSave);
                LogUtils.d(TAG, "save sync start time  " + uidMe + "  whit " + uidFriend + " : " + lastLocalSave);
            }
        } else if (start < starTime) {
            ConfigManager.saveSyncStartTime(context, uidMe, uidFriend, start);
            LogUtils.d(TAG, "save sync start time " + uidMe + "  whit " + uidFriend + " : " + start);
        }
    }

    public static List<ChatMessageModel> mergeMessageList(final Context context,
            String uidMe, String uidFriend, long start, List<ChatMessageModel> local,
            List<ChatMessageModel> server) {

        // Each server message is tagged as sent or received by comparing fromUid with the
        // signed-in account, and gets the matching avatar. A received message keeps its existing
        // imageUrl when the sender's info is not known.
        for (ChatMessageModel m : server) {
            if (m.fromUid.equals(UserManager.getInstance().getMyAccount().uid)) {
                // message sent by the current user
                m.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                m.imageUrl = UserManager.getInstance().getMyAccount().getHeadImageUrl(
                        0);
            } else {
                // message received from the other user
                m.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                if (UserManager.getInstance().getOtherUserInfo(m.fromUid) != null) {
                    m.imageUrl = UserManager.getInstance().getOtherUserInfo(
                            m.fromUid).headImg;
                }
            }
        }

        // A request from 0 that brings back fewer than 20 messages stores the friend's createTime
        // as the sync start. saveSyncTime runs afterwards and, when the merged list is non-empty,
        // replaces this value with the oldest merged sendTime.
        if (start == 0 && (ArrayUtils.isEmpty(server) || server.size() < 20)
                && UserManager.getInstance().getOtherUserInfo(uidFriend) != null) {
            LogUtils.d(TAG, "save sync start time  " + uidMe + "  whit " + uidFriend + " : " +
                    UserManager.getInstance().getOtherUserInfo(uidFriend).createTime);
            ConfigManager.saveSyncStartTime(context, uidMe, uidFriend,
                    UserManager.getInstance().getOtherUserInfo(uidFriend).createTime);
        }

        // If either list is empty, the other is returned as it is, without the descending sort
        // below.
        if (ArrayUtils.isEmpty(local)) {
            return server;
        }

        if (ArrayUtils.isEmpty(server)) {
            return local;
        }

        List<ChatMessageModel> result = new ArrayList<>();
        int i = 0;
        int j = 0;
        // Walks both lists by sendTime. A local and a server message with the same time, sender
        // and receiver count as one, and the local copy is kept; the same time with other users
        // keeps both.
        while (i < local.size() || j < server.size()) {
            // Once one list runs out, the rest of the other is appended through addToHistory.
            if (i >= local.size()) {
                result = addToHistory(server, j, result);
                break;
            }

            if (j >= server.size()) {
                result = addToHistory(local, i, result);
                break;
            }

            ChatMessageModel localModel = local.get(i);
            ChatMessageModel serverModel = server.get(j);
            if (localModel.sendTime < serverModel.sendTime) {
                result.add(localModel);
                i++;
            } else if (localModel.sendTime > serverModel.sendTime){
                result.add(serverModel);
                j++;
            } else if (localModel.fromUid.equals(serverModel.fromUid) && localModel.toUid.equals(serverModel.toUid)) {
                result.add(localModel);
                i++;
                j++;
            } else {
                result.add(serverModel);
                result.add(localModel);
                i++;
                j++;
            }
        }

        // The final sort puts the newest message first. Because Collections.sort is stable,
        // messages with equal sendTime keep the order in which they were added above.
        Collections.sort(result, new Comparator<ChatMessageModel>() {
            @Override
            public int compare(ChatMessageModel o1, ChatMessageModel o2) {
                return Long.compare(o2.sendTime, o1.sendTime);
            }
        });

        return result;
    }


    /**
     * Returns a new list holding result plus each entry of resources, from index start on, that
     * does not match an entry of result on fromUid, toUid, sendTime and body. Matches are checked
     * against result as passed in, not against entries appended during this call.
     */
    private static List<ChatMessageModel> addToHistory(List<ChatMessageModel> resources,
            int start, List<ChatMessageModel> result) {
        List<ChatMessageModel> temp = new ArrayList<>();
        temp.addAll(result);

        for (int i = start; i < resources.size(); i++) {
            ChatMessageModel localModel = resources.get(i);
            boolean isHave = false;
            for (int j = 0; j < result.size(); j ++) {
                ChatMessageModel serverModel = result.get(j);
                if (localModel.fromUid.equals(serverModel.fromUid)
                        && localModel.toUid.equals(serverModel.toUid)
                        && localModel.sendTime == serverModel.sendTime
                        && localModel.body.equals(serverModel.body)) {
                    isHave = true;
                    break;
                }
            }

            if (!isHave) {
                temp.add(resources.get(i));
            }
       }

        return temp;
    }
}
