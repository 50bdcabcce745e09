/*
 * Shows the user's matches in a horizontal list and conversations in a vertical list, both backed
 * by MatchUser rows that are sorted into one list or the other by isNew (0 means match, anything
 * else means chat). Rows come from two asynchronous sources: the cached list from UserManager and
 * the server friend list. Whichever arrives is passed through dealChatListData, which syncs the
 * latest messages, splits the rows and calls refreshView to sort them and push them to the
 * adapters. After that, pushed messages, long-press pin and cancel actions, and results returned
 * from ChatActivity through onJumpResult change the two lists in place. saveChatList writes both
 * lists back to UserManager on stop and after removals.
 */
package com.cydelor.challenge.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.push.pushCore.NotifyManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatListFragment extends BaseFragment {
    /**
     * Request code for the login screen opened by gotoLogin. onJumpResult reloads the list and the
     * like count when the login result comes back with this code.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 101;
    /**
     * Request code used when ChatActivity is started from openChatActivity. onJumpResult reads the
     * row's returned state only under this code.
     */
    public static final int ACTIVITY_RESULT_CODE_MATCH = 3;
    public static final int ACTIVITY_RESULT_CODE_OPEN_FIRST = 4;
    /**
     * Placeholder uid. refreshView adds a single row with this uid whenever the match list is
     * empty, so the match adapter always has at least one cell. dealChatListData and saveChatList
     * drop that row, and tapping it at position 0 calls onBackClick(false) instead of opening a
     * chat.
     */
    public static final String MATCH_USER_NO_USER = "-1";

    /**
     * Set in onCreateView, before initViews looks up every child view from it.
     */
    public View mRootView;
    /**
     * May stay null; every call site checks it before use.
     */
    FragmentListener fragmentListener;

    /**
     * Read once in onCreate. The request methods that check it return early while it is null, so
     * no list or like count is loaded without an account.
     */
    private UserInfo mMyAccount;

    /**
     * Replaced on every long press. The button handlers dismiss whichever window is current at
     * click time.
     */
    private PopupWindow mPopWindow;

    private RecyclerView rcvMatchList;
    private RecyclerView rcvChatList;
    private RelativeLayout rlNoData;
    private TextView tvNotify;

    private MatchUserListAdapter mMatchAdapter;
    private ChatUserListAdapter mChatAdapter;

    /**
     * Created in bindListener during onCreateView. It must exist before onStart registers it.
     */
    private OnMessageListener onMessageListener;//消息监听

    /**
     * Holds the rows with isNew == 0, plus the placeholder when no real match exists. The match
     * adapter gets this same list instance, and refreshView hands it over again after each change.
     */
    private List<MatchUser> mMatchUserList = new ArrayList<>();
    /**
     * Holds the rows with a nonzero isNew, kept in the order set by sortChatList: pinned first,
     * then by recency.
     */
    private List<MatchUser> mChatUserList = new ArrayList<>();
    private List<ChatMessageModel> mChatMessageList = new ArrayList<>();

    /**
     * Once true, the cached-list callback in requestChatListFromAssert is ignored, so a late cache
     * read cannot overwrite server data. dealChatListData also saves only while this is true.
     */
    private boolean mServerData = false;//是否已经接受到服务器数据

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the whole fragment life. A later login does not update this field.
        mMyAccount = UserManager.getInstance().getMyAccount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.activity_chat_list, container, false);
        initViews();
        return mRootView;
    }

    protected void initViews() {
        rcvMatchList = (RecyclerView) mRootView.findViewById(R.id.rlv_compare_list);
        rcvChatList = (RecyclerView) mRootView.findViewById(R.id.rlv_chat_list);
        rlNoData = (RelativeLayout) mRootView.findViewById(R.id.rl_background_no_data);
        tvNotify = (TextView) mRootView.findViewById(R.id.tv_no_data_notify);

        // Both adapters are built around the field lists themselves. Clearing and refilling those
        // lists in dealChatListData changes what the adapters show once setData or a notify call
        // follows.
        mMatchAdapter = new MatchUserListAdapter(getActivity(), mMatchUserList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvMatchList.setLayoutManager(linearLayoutManager);
        rcvMatchList.setAdapter(mMatchAdapter);

        mChatAdapter = new ChatUserListAdapter(mChatUserList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvChatList.setLayoutManager(layoutManager);
        rcvChatList.setAdapter(mChatAdapter);

        // Listeners are bound before any data arrives, so the first rows are clickable as soon as
        // they appear.
        bindListener();
        // The server request is enqueued before the cache read. Both finish asynchronously, and
        // mServerData decides which result is kept if the cache answers second.
        requestChatListFromServer();
        requestChatListFromAssert();
    }


    private void bindListener() {
        //匹配列表监听
        mMatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                SelfieRouterInterface.onEvent("social_messagelistpage_newmatch_click");
                // true routes the tap through the match-list branch of openChatActivity, which
                // also handles position -1 and the placeholder at position 0.
                openChatActivity(position, true);
            }
        });

        //聊天列表监听
        mChatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                SelfieRouterInterface.onEvent("social_messagelistpage_chat_click");
                SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "chat");
                openChatActivity(position, false);
            }
        });

        //长按后显示匹配
        mChatAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onClick(int position, float x, float y) {
                SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "long_click");
                // x and y go straight to PopupWindow.showAtLocation as offsets, with rcvChatList
                // as the anchor.
                showPopupWindow(position, x, y);
            }
        });

        //消息监听
        onMessageListener = new OnMessageListener() {
            @Override
            public void onReceive(FireBaseMessage fireBaseMsg) {
                // Runs only while this listener is registered, that is, between onStart and
                // onStop.
                dealReceiveMessage(fireBaseMsg);
            }

            @Override
            public void onError(int errorCode, ChatMessageModel chatMsg) {

            }

            @Override
            public void onSendSuccess(ChatMessageModel chatMsg) {
            }

            @Override
            public String getChatUid() {
                // No single conversation is open in this list, so the placeholder uid is returned
                // instead of a real user's uid.
                return MATCH_USER_NO_USER;
            }
        };
    }

    /**
     * Only message types 1 and 3 are handled; any other type is ignored. For type 1 the sender is
     * looked up first among matches, then among chats. If the sender is in neither list, nothing
     * changes.
     */
    public void dealReceiveMessage(FireBaseMessage fireBaseMsg) {
        ChatMessageModel chatMsg = FireBaseMessagingData.getChatMessage(fireBaseMsg);
        if (fireBaseMsg.type == 1) {
            chatMsg.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
            for (int i = 0; i < mMatchUserList.size(); i++) {
                if (mMatchUserList.get(i).uid.equals(chatMsg.fromUid)) {
                    // A first message from a match turns that match into an unread chat at the top
                    // of the chat list.
                    moveUserToChat(i, chatMsg);
                    return;
                }
            }

            for (int i = 0; i < mChatUserList.size(); i++) {
                if (mChatUserList.get(i).uid.equals(chatMsg.fromUid)) {
                    MatchUser matchUser = mChatUserList.get(i);
                    // The existing LastMessage is overwritten field by field rather than replaced.
                    // The refreshView that follows re-sorts, so an unpinned row moves up by its
                    // new createTime.
                    matchUser.recentMsg.fuid = chatMsg.fromUid;
                    matchUser.recentMsg.tuid = chatMsg.toUid;
                    matchUser.recentMsg.createTime = chatMsg.sendTime;
                    matchUser.recentMsg.msg = chatMsg.body;
                    matchUser.recentMsg.msgType = chatMsg.msgType;
                    matchUser.recentMsg.isRead = ChatMessageModel.MESSAGE_READ_TYPE_UNREAD;
                    refreshView();
                    return;
                }
            }
        } else if (fireBaseMsg.type == 3) {
            // Type 3 does not patch rows locally; it reloads the whole list from the server.
            requestChatListFromServer();
        }
    }

    /**
     * Removes the match at pos and inserts it at index 0 of the chat list with a fresh
     * LastMessage. With a message, the row is unread and shows that message. Either way isNew
     * becomes the current time in seconds, which files the row as a chat on reload and which the
     * sort uses when the message has no createTime. fuid and tuid are always set to the other
     * user and to this account. pos must be a valid index.
     */
    private void moveUserToChat(int pos, ChatMessageModel chatMsg) {
        MatchUser matchUser = mMatchUserList.get(pos);
        mMatchUserList.remove(pos);
        matchUser.recentMsg = new MatchUser.LastMessage();
        if (chatMsg != null) {
            matchUser.recentMsg.isRead = ChatMessageModel.MESSAGE_READ_TYPE_UNREAD;
            matchUser.recentMsg.msg = chatMsg.body;
            matchUser.recentMsg.msgType = chatMsg.msgType;
            matchUser.recentMsg.createTime = chatMsg.sendTime;
        }
        matchUser.isNew = System.currentTimeMillis() / 1000;

        matchUser.recentMsg.fuid = matchUser.uid;
        matchUser.recentMsg.tuid = mMyAccount.uid;
        mChatUserList.add(0, matchUser);
        refreshView();
    }

    /**
     * Loads the list cached by UserManager. It is applied only if the server response has not been
     * handled yet, and because mServerData is still false, dealChatListData does not write it
     * back.
     */
    private void requestChatListFromAssert() {
        if (mMyAccount == null) {
            return;
        }
        UserManager.getInstance().getMatchUserList(new UserManager.OnGetListener() {
            @Override
            public void done(List<MatchUser> matchUsers) {
                if (!mServerData) {
                    dealChatListData(matchUsers);
                }
            }
        });
    }

    /**
     * The hosting activity must forward its results here. Returns true when the request code
     * belongs to this fragment, including non-OK results, and false when the fragment is not added
     * or the code is foreign.
     */
    public boolean onJumpResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return false;
        }

        // A cancelled login still counts as handled; only RESULT_OK triggers the reloads.
        if (requestCode == ACTIVITY_RESULT_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                requestChatListFromServer();
                requestBeLikedNum();
            }
            return true;
        } else if (requestCode == ACTIVITY_RESULT_CODE_MATCH) {
            if (resultCode == Activity.RESULT_OK) {
                // ChatActivity is expected to put an int "type" and a serialized MatchUser "data"
                // into the result extras.
                Bundle bundle = data.getExtras();
                int requestType = bundle.getInt("type");
                MatchUser matchUser = (MatchUser) bundle.getSerializable("data");
                // The row is already a chat. Its pin flag and, when present, its last message are
                // copied from the returned copy before the action named by "type" is applied.
                int position = getPosition(mChatUserList, matchUser.uid);
                if (position >= 0) {
                    MatchUser user = mChatUserList.get(position);
                    user.isTop = matchUser.isTop;
                    if (matchUser.recentMsg != null) {
                        user.recentMsg = matchUser.recentMsg;
                    }

                    mChatAdapter.notifyDataSetChanged();

                    if (requestType == ChatActivity.BACK_TYPE_CANCEL_MATCH) {
                        removeMatch(position);
                    } else if (requestType == ChatActivity.BACK_TYPE_PIN || requestType == ChatActivity.BACK_TYPE_CANCEL_PIN) {//置顶
                        topper(matchUser.uid);
                    }

                    refreshView();
                } else {
                    // The row is not a chat yet. If it is still a match it is promoted; if it is
                    // in neither list the result is dropped.
                    int matchPosition = getPosition(mMatchUserList, matchUser.uid);
                    if (matchPosition < 0) {
                        return true;
                    }

                    // chatMsg stays null when ChatActivity returned no last message.
                    // moveUserToChat then gives the promoted row an empty LastMessage, so the sort
                    // falls back to isNew.
                    ChatMessageModel chatMsg = null;
                    if (matchUser.recentMsg != null) {
                        if (matchUser.recentMsg.fuid.equals(mMyAccount.uid)) {
                            chatMsg = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS);
                        } else {
                            chatMsg = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
                        }

                        chatMsg.body = matchUser.recentMsg.msg;
                        chatMsg.body = matchUser.recentMsg.msg;
                        chatMsg.fromUid = matchUser.recentMsg.fuid;
                        chatMsg.msgType = matchUser.recentMsg.msgType;
                        chatMsg.sendTime = matchUser.recentMsg.createTime;
                        chatMsg.toUid = matchUser.recentMsg.tuid;
                        if (chatMsg.fromUid.equals(mMyAccount.uid)) {
                            chatMsg.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                        } else {
                            chatMsg.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                        }
                    }
                    moveUserToChat(matchPosition, chatMsg);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels the notifications stored at two entries of NotifyManager.NOTIFY_ID. Because
     * refreshView calls this first, every list refresh clears them.
     */
    public void clearNotify() {
        if (getActivity() != null && getActivity().getSystemService(Context.NOTIFICATION_SERVICE) != null) {
            NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(NotifyManager.NOTIFY_ID[1]);
            nMgr.cancel(NotifyManager.NOTIFY_ID[3]);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so pushes change the lists only while the fragment
        // is started.
        FireBaseMessagingData.registerMessageListener(onMessageListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
        // Saves after unregistering, so the stored list reflects every local move made while the
        // fragment was visible.
        saveChatList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The label shows cancel-pin when isTop is 1, otherwise pin. The row is captured at
     * long-press time, and both buttons act on its uid.
     */
    private void showPopupWindow(final int position, float xPos, float yPos) {
        // Resolved once from the long-pressed index. Both buttons then act on this row's uid, even
        // if the list is re-sorted while the window is open.
        final MatchUser matchUser = mChatUserList.get(position);
        View contentView = UIUtils.inflate(getActivity(), R.layout.layout_dialog_cancle_match);
        TextView tvCnacel = (TextView) contentView.findViewById(R.id.tv_cancel_match);
        TextView tvTopper = (TextView) contentView.findViewById(R.id.tv_topper);
        if (matchUser.isTop == 1) {
            tvTopper.setText(UIUtils.getString(getActivity(), R.string.text_dialog_cancel_topper));
        } else {
            tvTopper.setText(UIUtils.getString(getActivity(), R.string.text_dialog_topper));
        }

        tvCnacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelMatchDialog(matchUser.uid);
                mPopWindow.dismiss();
            }
        });

        tvTopper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTopper(matchUser.uid);
                mPopWindow.dismiss();
            }
        });

        // The fourth argument makes the window focusable. Together with the background drawable
        // and outside touch, this lets a tap outside dismiss it.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setBackgroundDrawable(UIUtils.getDrawable(getContext(), R.drawable.backgroud_gray_corner));
        mPopWindow.setOutsideTouchable(true);

        mPopWindow.showAtLocation(rcvChatList, Gravity.TOP | Gravity.START, (int) xPos, (int) yPos);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Rebinds the long-pressed index once the window closes, whichever way it was
                // closed.
                mChatAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Cancel does nothing. OK sends the cancel request and removes the row locally at once,
     * without waiting for the reply. Rows may move while the dialog is open, so the row is found
     * again by uid.
     */
    private void showCancelMatchDialog(final String uId) {
        DialogUtil.showDialog(getActivity(), UIUtils.getString(getActivity(),
                R.string.dialog_message_cancel_match),
                UIUtils.getString(getActivity(), R.string.text_dialog_cancel),
                UIUtils.getString(getActivity(), R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCancelMatch(uId);
                        removeMatch(getPosition(mChatUserList, uId));
                    }
                });
    }

    /**
     * Pins or unpins optimistically. The sent isTop is the opposite of the cached flag from
     * UserManager.getOtherUserInfo: a cached 1 sends 0 and anything else sends 1. The row is
     * toggled locally right after enqueueing, and each error path calls topper again to undo that
     * toggle.
     */
    private void requestTopper(final String uId) {
        MatchUser matchUser = UserManager.getInstance().getOtherUserInfo(uId);
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
        int isTop = 0;
        if (matchUser.isTop == 1) {
            isTop = 0;
        } else {
            isTop = 1;
        }

        // As in requestCancelMatch, fromUid is the other user and toUid is this account.
        String fromUid = matchUser.uid;
        String toUid = UserManager.getInstance().getMyAccount().uid;
        // The signature is built from the endpoint path, so each API call signs its own path.
        String sign = UserManager.sign("/chatApi/topper");
        Call<UserBaseModel<String>> netCall = service.topper(isTop, fromUid, toUid, sign);

        netCall.enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                // Once the activity is gone, the response is dropped and the optimistic toggle is
                // left in place.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(getActivity());
                    topper(uId);
                } else {
                    if (response.body().code == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                        Toast.makeText(getActivity(), UIUtils.getString(getActivity(), R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        // The toggle is undone first, then login is opened. A successful login
                        // reloads the list through onJumpResult.
                        topper(uId);
                        gotoLogin();
                    } else if (response.body().code != ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        // Any other non-success code undoes the toggle and offers a retry. The
                        // retry calls requestTopper again, which re-reads the cached flag and
                        // toggles locally once more.
                        topper(uId);
                        refreshView();
                        DialogUtil.showDialog(getActivity(), UIUtils.getString(getActivity(),
                                R.string.str_login_failed),
                                UIUtils.getString(getActivity(), R.string.text_dialog_cancel),
                                UIUtils.getString(getActivity(), R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestTopper(uId);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    CacheUtil.showNetworkError(getActivity());
                    // The request never reached the server, so the optimistic toggle is undone.
                    topper(uId);
                    refreshView();
                }
            }
        });
        // Retrofit delivers Android callbacks on the main thread, so this local toggle always runs
        // before any callback can undo it.
        topper(uId);
        refreshView();
    }

    /**
     * Ignores null. A lone placeholder is removed before the new row is put at the head. The
     * adapters are not updated here; the row appears on the next refreshView.
     */
    public void addToMatchList(MatchUser matchUser) {
        if (matchUser != null) {
            if (mMatchUserList.size() == 1) {
                if (MATCH_USER_NO_USER.equals(mMatchUserList.get(0).uid)) {
                    mMatchUserList.clear();
                }
            }
            mMatchUserList.add(0, matchUser);
        }
    }

    /**
     * Unlike requestTopper, no branch restores the row, because showCancelMatchDialog has already
     * removed it locally. Only a success code also removes the user from UserManager's store.
     * Other codes offer a retry dialog.
     */
    private void requestCancelMatch(final String uId) {
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
        String uid = uId;
        String toUid = UserManager.getInstance().getMyAccount().uid;
        String sign = UserManager.sign("/chatApi/cancelMatch");
        Call<UserBaseModel<String>> netCall = service.cancelMatch(uid, toUid, sign);

        netCall.enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(getActivity());
                } else {
                    if (response.body().code == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                        Toast.makeText(getActivity(), UIUtils.getString(getActivity(), R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        gotoLogin();
                    } else if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        UserManager.getInstance().removeChatUser(uId);
                    } else {
                        DialogUtil.showDialog(getActivity(), UIUtils.getString(getActivity(),
                                R.string.str_login_failed),
                                UIUtils.getString(getActivity(), R.string.text_dialog_cancel),
                                UIUtils.getString(getActivity(), R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestCancelMatch(uId);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    CacheUtil.showNetworkError(getActivity());
                }
            }
        });
    }

    /**
     * 请求被喜欢数并刷新匹配列表的显示
     */
    public void requestBeLikedNum() {
        // Skipped while offline or without an account. A negative count from the callback is
        // ignored. The value is stored in UserManager first, and the adapter reads it back from
        // there.
        if (CacheUtil.isNetworkDisconnect(getContext()) || mMyAccount == null) {
            return;
        }
        UserProfileManager.getUserBeLikedNum(mMyAccount.uid, mMyAccount.token, new UserProfileManager.OnUserInfoLikeNumCallback() {
            @Override
            public void onSucceed(long likeNum) {
                if (likeNum < 0) {
                    return;
                }
                UserManager.getInstance().setMatchListLikedNum(likeNum);
                mMatchAdapter.setLikeNum(UserManager.getInstance().getMatchListLikedNum());
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Always sent with fType FRIEND_LIST_TYPE_ALL. Code 200 marks server data as received and
     * rebuilds both lists. Code 301 asks for login. Other codes leave the lists unchanged.
     */
    public void requestChatListFromServer() {
        if (mMyAccount == null) {
            return;
        }
        String sign = UserManager.sign("/chatApi/friendList");
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
        int fType = ChallengeAPIService.FRIEND_LIST_TYPE_ALL;
        String uid = UserManager.getInstance().getMyAccount().uid;
        Call<UserBaseModel<List<MatchUser>>> netCall = service.getFriendList(fType, uid, sign);
        netCall.enqueue(new Callback<UserBaseModel<List<MatchUser>>>() {
            @Override
            public void onResponse(Call<UserBaseModel<List<MatchUser>>> call, Response<UserBaseModel<List<MatchUser>>> response) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(getActivity());
                } else {
                    if (response.body().code == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                        Toast.makeText(getActivity(), UIUtils.getString(getActivity(), R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        gotoLogin();
                    } else if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        // Set before dealChatListData runs, so that call saves the server rows and
                        // any later cache callback is ignored.
                        mServerData = true;
                        dealChatListData(response.body().data);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, Throwable t) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    CacheUtil.showNetworkError(getActivity());
                }
            }
        });
    }

    /**
     * Unlike requestChatListFromAssert, this applies the cached list even after server data has
     * arrived.
     */
    public void updateList() {
        UserManager.getInstance().getMatchUserList(new UserManager.OnGetListener() {
            @Override
            public void done(List<MatchUser> matchUsers) {
                dealChatListData(matchUsers);
                refreshView();
            }
        });
    }

    /**
     * Lowers the stored like count by one and never goes below zero: a stored 0 gives -1, which is
     * rejected, so the count stays 0. It also does nothing before the adapter exists.
     */
    public void reduceMatchListLikedNum() {
        long likeNum = UserManager.getInstance().getMatchListLikedNum() - 1;
        if (likeNum >= 0 && mMatchAdapter != null) {
            UserManager.getInstance().setMatchListLikedNum(likeNum);
            mMatchAdapter.setLikeNum(likeNum);
        }
    }


    /**
     * Clears the just-added flag on every match row, the placeholder included, then clears the
     * per-user tips kept by UserManager.
     */
    public void clearMatchListMsgTips() {
        if (!ArrayUtils.isEmpty(mMatchUserList)) {
            for (MatchUser matchUser : mMatchUserList) {
                matchUser.hasJustBeenAdd = false;
            }
            mMatchAdapter.setData(mMatchUserList);
        }
        UserManager.getInstance().clearMatchListMsgTips();
    }

    /**
     * Every change to either list ends here. The empty-chat text is chosen before the placeholder
     * is added, so it reflects the real match state. For example, with no chats and only the
     * placeholder as a match, the text is text_no_match_user. After that the lists are sorted and
     * pushed to both adapters.
     */
    public void refreshView() {
        clearNotify();
        if (ArrayUtils.isEmpty(mChatUserList)) {
            rlNoData.setVisibility(View.VISIBLE);

            if (ArrayUtils.isEmpty(mMatchUserList)
                    || (mMatchUserList.size() == 1 && mMatchUserList.get(0).uid.equals(MATCH_USER_NO_USER))) {
                tvNotify.setText(R.string.text_no_match_user);
            } else {
                tvNotify.setText(R.string.text_no_chat_user);
            }
        } else {
            rlNoData.setVisibility(View.GONE);
        }

        // Added only when the list is empty, so at most one placeholder exists at a time.
        if (ArrayUtils.isEmpty(mMatchUserList)) {
            MatchUser matchUser = new MatchUser();
            matchUser.uid = MATCH_USER_NO_USER;
            mMatchUserList.add(matchUser);
        }
        sortChatList();
        mMatchAdapter.setData(mMatchUserList);
        mChatAdapter.setData(mChatUserList);
    }

    /**
     * Positions outside the list are ignored. Saves before refreshing.
     */
    private synchronized void removeMatch(int position) {
        if (position >= 0 && position < mChatUserList.size()) {
            mChatUserList.remove(position);
            saveChatList();
            refreshView();
        }
    }


    /**
     * Match taps fall into three cases: -1 is the like-count entry, the placeholder at position 0
     * hands control back through onBackClick(false), and any other row is promoted to a chat and
     * opened. Chat taps mark the row read and open it.
     */
    private void openChatActivity(int position, boolean clickMatchList) {
        String uid;
        if (clickMatchList) {
            if (position == -1) {
                SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "like_number");

                // ConfigManager's flag ensures the tips dialog is shown only once. Later taps go
                // straight to onBackClick(true).
                if (ConfigManager.hasShownLikeDialog(getActivity())) {
                    if (fragmentListener != null) {
                        fragmentListener.onBackClick(true);
                    }
                    return;
                }
                long matchListLikedNum = UserManager.getInstance().getMatchListLikedNum();
                // The state is saved before the dialog is shown, so closing it without pressing
                // the button still counts as shown.
                ConfigManager.saveLikeDialogState(getActivity(), true);
                SelfieRouterInterface.onEvent("chat_tips_like_number_pv");

                String emoji = new String(Character.toChars(0x1F618));
                DialogUtil.showTipsDialog(getActivity(),
                        String.format(getString(R.string.sc_guide_tips_like_title), matchListLikedNum),
                        String.format(getString(R.string.sc_guide_swipe_right_tips), matchListLikedNum, emoji),
                        R.drawable.sc_tips_dialog_like_me,
                        false,
                        null,
                        getString(R.string.dialog_button_got_it),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (fragmentListener != null) {
                                    fragmentListener.onBackClick(true);
                                }
                            }
                        });
                return;
            }

            if (position == 0) {
                if (MATCH_USER_NO_USER.equals(mMatchUserList.get(0).uid)) {
                    SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "more");
                    if (fragmentListener != null) {
                        fragmentListener.onBackClick(false);
                    }
                    return;
                }
            }

            SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "match");
            uid = mMatchUserList.get(position).uid;
            // The row is moved to the chat list before ChatActivity opens, so on return
            // onJumpResult finds it in mChatUserList.
            moveUserToChat(position, null);
        } else {
            uid = mChatUserList.get(position).uid;
            // Marked read locally only; the adapter sees the change at the next refreshView.
            mChatUserList.get(position).recentMsg.isRead = ChatMessageModel.MESSAGE_READ_TYPE_READ;
        }

        // The screen's details come from UserManager rather than from the list row. If it returns
        // null, no screen opens, but the row has already been moved or marked read.
        MatchUser matchUser = UserManager.getInstance().getOtherUserInfo(uid);
        if (matchUser != null) {
            UserManager.getInstance().clearMatchListMsgTips(matchUser.uid);

            ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
            bundleInfo.userName = matchUser.userName;
            bundleInfo.uid = matchUser.uid;
            bundleInfo.headImage = matchUser.getHeadImageUrl();
            // true only for match-list taps.
            bundleInfo.isNew = clickMatchList;
            bundleInfo.lastMessage = matchUser.recentMsg;
            ActivityManager.startActivityForResult(getActivity(), ChatActivity.class, bundleInfo, ACTIVITY_RESULT_CODE_MATCH);
        }
    }

    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(getActivity(), ACTIVITY_RESULT_CODE_LOGIN);
    }


    /**
     * The latest messages are synced before the rows are sorted. A null or empty input leaves both
     * lists as they were and only refreshes. Otherwise both lists are cleared and rebuilt,
     * skipping rows with an empty uid or the placeholder uid.
     */
    private void dealChatListData(final List<MatchUser> chatUsers) {
        MessageUtil.syncLatestMsgListHistory(mMyAccount.uid, chatUsers, new MessageUtil.GetMessageListener() {
            @Override
            public void done(List<ChatMessageModel> messages) {
                if (ArrayUtils.isEmpty(chatUsers)) {
                    refreshView();
                } else {
                    mMatchUserList.clear();
                    mChatUserList.clear();
                    for (MatchUser matchUser : chatUsers) {
                        if (StringUtils.isEmpty(matchUser.uid) || MATCH_USER_NO_USER.equals(matchUser.uid)) {
                            continue;
                        }
                        // headImg is replaced with the value from getHeadImageUrl before the row
                        // is shown.
                        matchUser.headImg = matchUser.getHeadImageUrl();

                        if (matchUser.isNew == 0) {
                            mMatchUserList.add(matchUser);
                        } else {
                            mChatUserList.add(matchUser);
                        }
                    }

                    // Only server-origin data is written back, so a cache load never re-saves
                    // itself.
                    if (mServerData) {
                        saveChatList();
                    }
                    refreshView();
                }
            }
        });
    }


    /**
     * Collections.sort is stable, so rows with equal keys keep their current order, such as the
     * head or tail spot given by topper. Match rows are ordered by createTime, newest first. In
     * the chat list, pinned rows come first: isTop 1 against 0 gives o2 - o1 = 1, which places the
     * pinned row ahead.
     */
    private void sortChatList() {
        Collections.sort(mMatchUserList, new Comparator<MatchUser>() {
            @Override
            public int compare(MatchUser o1, MatchUser o2) {
                return (int) (o2.createTime - o1.createTime);
            }
        });

        Collections.sort(mChatUserList, new Comparator<MatchUser>() {
            @Override
            public int compare(MatchUser o1, MatchUser o2) {
                long time1, time2;
                int result;
                if (o1.isTop == o2.isTop) {
                    if (o1.isTop == 1) {
                        //都置顶了
                        result = (int) (o2.isNew - o1.isNew);
                    } else {
                        //都未置顶
                        time1 = o1.recentMsg == null || o1.recentMsg.createTime == Long.MIN_VALUE ? o1.isNew : o1.recentMsg.createTime;
                        time2 = o2.recentMsg == null || o2.recentMsg.createTime == Long.MIN_VALUE ? o2.isNew : o2.recentMsg.createTime;
                        result = (int) (time2 - time1);
                    }
                } else {
                    result = o2.isTop - o1.isTop;
                }
                return result;
            }
        });
    }

    /**
     * Matches and chats are saved as one list. dealChatListData splits them again on reload by
     * isNew. A placeholder-only match list is not saved.
     */
    public void saveChatList() {
        List<MatchUser> userList = new ArrayList<>();
        if (mMatchUserList.size() != 1 || !MATCH_USER_NO_USER.equals(mMatchUserList.get(0).uid)) {
            userList.addAll(mMatchUserList);
        }
        userList.addAll(mChatUserList);
        UserManager.getInstance().saveMatchUserList(userList);
    }

    /**
     * Toggles the pin on the chat row with this uid; an unknown uid does nothing. No adapter
     * refresh happens here, so callers follow with refreshView or a notify. The unpinned isNew of
     * -1 is still nonzero, so the row stays a chat after a reload.
     */
    private synchronized void topper(String uId) {
        int position = getPosition(mChatUserList, uId);
        if (position >= 0) {
            MatchUser user = mChatUserList.get(position);
            mChatUserList.remove(user);
            if (user.isTop == 1) {
                user.isTop = 0;
                user.isNew = -1;//重置Top时间保证在比较中在已经不置顶的用户列表最上面
                mChatUserList.add(user);  //置顶逻辑
            } else {
                user.isTop = 1;
                user.isNew = System.currentTimeMillis() / 1000;//重置Top时间保证第一次置顶就置顶在最上面
                // For example, pinning at time T sets isNew to T, which sorts above every pin made
                // before T.
                mChatUserList.add(0, user);  //置顶逻辑,使用排序算法排列
                rcvChatList.scrollToPosition(0);
            }
        }
    }

    /**
     * Linear search that returns the first index whose uid equals uId, or -1 for a null or empty
     * list or a missing uid. uId itself must not be null.
     */
    private int getPosition(List<MatchUser> userList, String uId) {
        if (!ArrayUtils.isEmpty(userList)) {
            for (int i = 0; i < userList.size(); i++) {
                if (uId.equals(userList.get(i).uid)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public void setmFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public interface FragmentListener {
        /**
         * Called with true from the like-count entry and with false from the placeholder cell.
         */
        void onBackClick(boolean clickMatchList);
    }
}
