/*
 * Runs a one-to-one chat screen: it resolves the partner and the signed-in account, shows the
 * conversation in a RecyclerView, sends text, image and voice messages, takes in pushed ones, and
 * returns a summary of the chat to the caller when it closes. prepareChatUser checks whether the
 * partner is already known locally. If not, it builds a placeholder partner and requests the
 * friend list, and that answer reruns initData as for a known chat. History comes in pages that
 * dealMessageHistory reverses onto the top of mShowMessageList, while addMessage appends live rows
 * at the bottom. The adapter, the paging code, onPause and backForResult all share that one list,
 * and its last row becomes the recent message handed back. The push listener is registered in
 * onStart and removed in onStop.
 */
package com.cydelor.challenge.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.MessageManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.emoji.EmotionEditFragment;
import com.cydelor.challenge.push.im.record.RecordManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.im.server.SendMessage;
import com.cydelor.challenge.push.im.ui.ChatListAdapter;
import com.cydelor.challenge.push.im.ui.OnListListener;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.userprofile.fragment.ChatPageProfileFragment;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.BitmapStorageUtil;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一对一聊天页面
 */
public class ChatActivity extends BaseActivity<ChatActivity.ActivityBundleInfo> {

    //每10分钟显示一条本地时间
    public static final long SHOW_TIME_DISTANCE = 10 * 60;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 1;
    public static final int ACTIVITY_RESULT_CODE_GET_IMAGE = 2;
    /**
     * Values written under BACK_TYPE_KEY in the result intent so the caller can tell how the chat
     * was left; backForResult writes 1 or 2 itself, or mPIn when that is not -1.
     */
    public static final int BACK_TYPE_NORMAL = 1;
    public static final int BACK_TYPE_CANCEL_MATCH = 2;
    public static final int BACK_TYPE_PIN = 3;
    public static final int BACK_TYPE_CANCEL_PIN = 4;
    /**
     * Upper bound in pixels for both sides of a picked image before it is cached and sent, so a
     * large photo is decoded at no more than 960 by 960.
     */
    private static final int MAX_PICTURE_SIZE = 960;
    /**
     * Extra keys under which backForResult stores the leave type and the summarising MatchUser.
     */
    public static final String BACK_TYPE_KEY = "type";
    public static final String BACK_DATA_STRING = "data";
    //聊天对象的个人信息
    private MatchUser mChatUser;
    private RecyclerView rvMessageList;
    private SwipeRefreshLayout srlMessageLayout;
    private ImageView ivBack, ivMenu;
    private TextView tvTitle, tvCancelMatch, tvReport;
    private TextView tvRecorderLastTime;
    /**
     * Created with the activity, so it exists before initViews wires its fragment manager and
     * unmatch callback.
     */
    private ChatPageProfileFragment matcherProfileFragment = new ChatPageProfileFragment();
    private EmotionEditFragment mInput;
    /**
     * The only list of shown rows; the adapter, time-marker logic, onPause and backForResult all
     * read it, so rows must only be added through addMessage, moveToBottom or dealMessageHistory.
     */
    private List<ChatMessageModel> mShowMessageList = new ArrayList<>();
    private ChatListAdapter mAdapter;
    //录音dialog
    private Dialog mRecorderDialog;
    private ImageView ivRecorder, ivRecording;
    private TextView tvRecorderTips;

    private Dialog mLoadingDialog;
    //查看大图
    private ImageView ivImage;
    private FrameLayout flImage;
    private TextView tvImageFail;

    private FrameLayout flMenu;

    /**
     * Set once a history request returns nothing, or for a brand-new chat; after that,
     * pull-to-refresh just stops its spinner instead of asking for another page.
     */
    private boolean mIsServerEmpty = false;

    private OnMessageListener onMessageListener;

    /**
     * Path of the most recent recording, kept so replaceFileCache can rename it once the server
     * confirms the voice message.
     */
    private String cacheVoiceFile = null;
    /**
     *  下一页开始拉取的时间，默认为拉取本页时的最后一条数据的时间
     */
    private long startRequestTime;

    private LinearLayoutManager layoutManager;
    /**
     * Leave type chosen in backForResult when it is not -1 and the leave was not an unmatch.
     */
    private int mPIn = -1;
    private UserInfo myAccount;

    /**
     * The page does its own account check in prepareChatUser, so it doesn't ask for a login up
     * front.
     */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * setStatusBarColor exists only from API 21, hence the version check before tinting the status
     * bar.
     */
    @Override
    protected void setupContentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏底色颜色
            getWindow().setStatusBarColor(Color.parseColor("#ff7290"));
        }
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected boolean prepareChatUser() {
        // A push opens the page with the partner uid under "activity_data"; this replaces any
        // passed bundle with a fresh one that carries only that uid.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            //push过来的
            SelfieRouterInterface.onEvent("social_push_chat_click");
            bundleInfo = new ActivityBundleInfo();
            bundleInfo.uid = getIntent().getStringExtra("activity_data");
        }

        //校验用户合法性
        boolean result = false;
        // do/while(false) lets each failed check break out with result still false.
        do {
            //校验目标用户
            if (bundleInfo == null || StringUtils.isEmpty(bundleInfo.uid)) {
                // With no partner uid the method returns false before touching mChatUser or
                // myAccount.
                LogUtils.e("chat", "chat user is null");
                break;
            }
            //准备目标用户
            if (UserManager.getInstance().getOtherUserInfo(bundleInfo.uid) == null) {
                // The friend-list request must be issued before mChatUser is assigned below,
                // because requestChatListFromServer returns early once mChatUser is non-null.
                showLoadingDialog();
                requestChatListFromServer();

                // The placeholder partner is filled from whatever the caller passed; missing name
                // or avatar become "" in the bundle and stay unset on mChatUser.
                bundleInfo.isNew = true;
                mChatUser = new MatchUser();
                mChatUser.uid = bundleInfo.uid;
                if (StringUtils.isEmpty(bundleInfo.headImage)) {
                    bundleInfo.headImage = "";
                } else {
                    mChatUser.headImg = bundleInfo.headImage;
                }
                if (StringUtils.isEmpty(bundleInfo.userName)) {
                    bundleInfo.userName = "";
                } else {
                    mChatUser.userName = bundleInfo.userName;
                }
                // Message times in this class are Unix seconds, so the placeholder match time is
                // the current time in seconds, for example 1700000000123 ms becomes 1700000000.
                mChatUser.createTime = System.currentTimeMillis() / 1000; // to seconds
            } else {
                // A known partner comes from the cached match list, and the bundle's name and
                // avatar are overwritten from it so the title and fallbacks agree with the cache.
                mChatUser = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
                bundleInfo.headImage = mChatUser.headImg;
                bundleInfo.userName = mChatUser.userName;
            }
            //校验自己的账号
            myAccount = UserManager.getInstance().getMyAccount();
            // The own account is needed for every send and history call; without a uid the method
            // returns false.
            if (myAccount == null || StringUtils.isEmpty(myAccount.uid)) {
                LogUtils.e("chat", "please login first");
                break;
            }
            // Reached only when both the partner uid and a signed-in account with a uid were
            // found.
            result = true;
        } while (false);

        return result;
    }

    @Override
    protected void initViews() {
        // Clicking unmatch inside the profile fragment replays the menu's cancel-match click, so
        // both paths show the same confirmation dialog.
        matcherProfileFragment.setFragmentManager(getSupportFragmentManager());
        matcherProfileFragment.setOnClickListener(new ChatPageProfileFragment.OnClickListener() {
            @Override
            public void onUnMatchClick() {
                tvCancelMatch.callOnClick();
            }
        });

        srlMessageLayout = (SwipeRefreshLayout) findViewById(R.id.srl_message_list);

        rvMessageList = (RecyclerView) findViewById(R.id.rv_message_list);

        ivBack = (ImageView) findViewById(R.id.iv_back_btn);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        ivMenu = (ImageView) findViewById(R.id.iv_menu_btn);

        flMenu = (FrameLayout) findViewById(R.id.fl_menu);

        tvCancelMatch = (TextView) findViewById(R.id.tv_cancel_match_in_menu);

        tvReport = (TextView) findViewById(R.id.tv_report_in_menu);

        flImage = (FrameLayout) findViewById(R.id.fl_image);

        ivImage = (ImageView) findViewById(R.id.iv_image_big);
        tvImageFail = (TextView) findViewById(R.id.tv_image_big_fail);
        flImage.setVisibility(View.GONE);

        mAdapter = new ChatListAdapter(this, mShowMessageList);

        rvMessageList.setAdapter(mAdapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        rvMessageList.setLayoutManager(layoutManager);

        // The input fragment is tied to the swipe layout and given the own uid as its file tag;
        // myAccount is assigned only in prepareChatUser, so that check must have passed before
        // this runs.
        mInput = (EmotionEditFragment)EmotionEditFragment.newInstance(EmotionEditFragment.class,
            new Bundle());
        mInput.bindToContentView(srlMessageLayout);
        mInput.setFileTag(myAccount.uid);

        new LinearScrollHelper(rvMessageList);

        // The input fragment is placed in fl_edit_input, and listeners are attached last because
        // initClickListener touches every view and mInput found above.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_edit_input, mInput);
        transaction.commit();
        initClickListener();
    }

    /**
     * Wires every click, input, recording, adapter and push callback; each one shares
     * mShowMessageList, mAdapter and layoutManager.
     */
    private void initClickListener() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The more button first gives the input fragment its back-press handling (closing whatever
        // it has open), then shows the report or unmatch dialog; unmatch asks for confirmation
        // before requestCancelMatch.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("chat_chat_user_click", "from", "more");
                mInput.isInterceptBackPress();
                DialogUtil.showChatMatchMoreDialog(ChatActivity.this,
                    new DialogUtil.OnDialogMatchMoreListener() {
                        @Override
                        public void onReportClick() {
                            openReportPage();
                        }

                        @Override
                        public void onUnMatchClick() {
                            DialogUtil.showDialog(ChatActivity.this,
                            UIUtils.getString(ChatActivity.this, R.string.dialog_message_cancel_match),
                            UIUtils.getString(ChatActivity.this, R.string.text_dialog_cancel),
                            UIUtils.getString(ChatActivity.this, R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCancelMatch();
                                }
                            });
                        }
                    });
            }
        });

        // Tapping the dimmed menu backdrop only hides it.
        flMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flMenu.getVisibility() == View.VISIBLE) {
                    flMenu.setVisibility(View.GONE);
                }
            }
        });


        tvCancelMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flMenu.setVisibility(View.GONE);
                //取消匹配弹窗
                DialogUtil.showDialog(ChatActivity.this,
                    UIUtils.getString(ChatActivity.this, R.string.dialog_message_cancel_match),
                    UIUtils.getString(ChatActivity.this, R.string.text_dialog_cancel),
                    UIUtils.getString(ChatActivity.this, R.string.text_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCancelMatch();
                        }
                    });
            }
        });

        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportPage();
            }
        });

        // Callbacks from the push and send layer; messages arrive here only between onStart and
        // onStop, while the listener is registered.
        onMessageListener = new OnMessageListener() {
            @Override
            public void onReceive(FireBaseMessage message) {
                // A pushed message is turned into a ChatMessageModel and routed through
                // dealReceiveMessage, which filters by sender and duplicates.
                ChatMessageModel model = FireBaseMessagingData.getChatMessage(message);
                dealReceiveMessage(model);
            }

            @Override
            public void onError(int errorCode, ChatMessageModel model) {
                // Only the not-friends and token-invalid codes change the row type; any other
                // error code leaves the model as it was and just redraws.
                if (errorCode == ChallengeAPIService.RESPONSE_CODE_NOT_FRIENDS) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS;
                } else if (errorCode == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                    CacheUtil.showTokenInvalid(ChatActivity.this);
                    model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                }
                // The model is the same object shown in the list, so changing its type and
                // notifying is enough to redraw its status.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSendSuccess(ChatMessageModel model) {
                // A confirmed voice message gets its cached recording renamed before the row
                // redraws.
                replaceFileCache(model);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public String getChatUid() {
                // Gives the listener the current partner uid from the bundle.
                return bundleInfo.uid;
            }
        };

        mInput.setListener(new EmotionEditFragment.OnEditFragmentListener() {
            @Override
            public void onSend(String text) {
                // A text message starts as sending, with msgType 1 and the send time in seconds.
                ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
                model.fromUid = myAccount.uid;
                model.toUid = bundleInfo.uid;
                model.msgType = 1;
                model.body = text;
                model.sendTime = System.currentTimeMillis() / 1000;
                model.imageUrl = myAccount.getHeadImageUrl(0);
                // 无网络时标记为发送失败，否则发送消息；之后显示在页面上
                if (CacheUtil.isNetworkDisconnect(ChatActivity.this)) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                } else {
                    // With no network the message is only marked failed and never sent, but it is
                    // still shown and saved below so it can be retried from the list.
                    SendMessage.sendMessage(ChatActivity.this, model, myAccount.token);
                    SelfieRouterInterface.onEvent("social_chat_message_send");
                }
                // Appended at the bottom and saved to local history.
                addMessage(model, true, false);
            }

            @Override
            public void onImageClick() {
                SelfieRouterInterface.onEvent("chat_chat_user_click", "from", "image");
                jumpToGallery();
            }

            @Override
            public void onEditTextTouch() {
                // 等待键盘出来后再滑动到底部
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms later so the keyboard has opened and the last row is
                        // scrolled into view above it.
                        layoutManager.scrollToPosition(mShowMessageList.size() - 1);
                    }
                }, 500);

            }

            @Override
            public void onEmojiClick() {
                SelfieRouterInterface.onEvent("chat_chat_user_click", "from", "emotion");
            }

            @Override
            public void onRecordCreate() {
                // Recording callbacks drive the dialog through its states: loading spinner,
                // recording animation, countdown, cancel hint and dismissal.
                LogUtils.d("Recorder", "onRecordCreate");
                showRecordDialog();
            }

            @Override
            public void onRecordStart() {
                LogUtils.d("Recorder", "onRecordStart");
                tvRecorderTips.setText(R.string.dialog_slide_up_to_cancel);
                tvRecorderTips.setTextColor(UIUtils.getColor(ChatActivity.this, R.color.text_color_white));
                tvRecorderTips.setVisibility(View.VISIBLE);
                ivRecorder.clearAnimation();
                ivRecorder.setVisibility(View.GONE);
                ivRecording.setVisibility(View.VISIBLE);
                ivRecording.setImageResource(R.drawable.animation_recording);
                AnimationDrawable anim = (AnimationDrawable) ivRecording.getDrawable();
                anim.start();
            }

            @Override
            public void onRecording(int time, boolean isCancel) {
                LogUtils.d("Recorder", "onRecording" + "time : " + time + "cancel" + isCancel);
                // Negative times are ignored and leave the dialog unchanged.
                if (time < 0) {
                    return;
                }
                // 最长录音30秒，剩余时间
                int distance = RecordManager.MAX_TIME - time;
                // distance is the seconds left before RecordManager.MAX_TIME; at 5 or fewer the
                // countdown number replaces both icons, for example time = MAX_TIME - 3 shows "3".
                // From then on the cancel state is no longer drawn.
                if (distance <= 5) {
                    ivRecording.setVisibility(View.GONE);
                    ivRecorder.setVisibility(View.GONE);
                    tvRecorderLastTime.setVisibility(View.VISIBLE);
                    tvRecorderLastTime.setText("" + distance);
                } else {
                    // Sliding up to cancel shows the cancel icon with a red tip; otherwise the
                    // recording animation restarts with the white slide-up tip.
                    if (isCancel) {
                        ivRecorder.clearAnimation();
                        ivRecorder.setImageResource(R.drawable.image_recorade_cancel);
                        ivRecording.setVisibility(View.GONE);
                        ivRecorder.setVisibility(View.VISIBLE);
                        tvRecorderTips.setText(R.string.dialog_release_up_to_cancel);
                        tvRecorderTips.setTextColor(
                            UIUtils.getColor(ChatActivity.this, R.color.text_color_red));
                    } else {
                        ivRecorder.clearAnimation();
                        ivRecorder.setVisibility(View.GONE);
                        ivRecording.setVisibility(View.VISIBLE);
                        AnimationDrawable anim = (AnimationDrawable) ivRecording.getDrawable();
                        anim.start();
                        tvRecorderTips.setText(R.string.dialog_slide_up_to_cancel);
                        tvRecorderTips.setTextColor(
                            UIUtils.getColor(ChatActivity.this, R.color.text_color_white));
                    }
                }
            }

            @Override
            public void onRecordFail(int error) {
                LogUtils.d("Recorder", "onRecordFail" + "code : " + error);
                // The failure code picks the tip shown before the delayed dismiss.
                dismissRecordDialog(error);
            }

            @Override
            public void onRecordCanceled() {
                LogUtils.d("Recorder", "onRecordCanceled");
                // 4 is the code dismissRecordDialog treats as a user cancel.
                dismissRecordDialog(4);

            }

            @Override
            public void onRecordEnd(int time, String file) {
                LogUtils.d("Recorder", "onRecordEnd");
                // The voice message is built and queued first, then -1 closes the dialog at once.
                sendVoice(time, file);
                dismissRecordDialog(-1);
            }
        });

        // Adapter callbacks for avatar taps, retrying a failed row and opening a photo.
        mAdapter.setOnOPenPageListener(new OnListListener() {
            @Override
            public void openOtherPage() {
                mInput.isInterceptBackPress();
                openFriendPage();
            }

            @Override
            public void openMyPage() {
                mInput.isInterceptBackPress();
                openMyCenter();
            }

            @Override
            public void retrySend(ChatMessageModel item) {
                // The untouched copy is needed to find the stored record, because item itself is
                // changed to sending with a new time before the history is updated from old to
                // item.
                ChatMessageModel old = item.copy();
                item.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
                item.sendTime = System.currentTimeMillis() / 1000;
                SendMessage.sendMessage(ChatActivity.this, item, myAccount.token);
                SelfieRouterInterface.onEvent("social_chat_message_send");
                // The retried row moves to the bottom because its send time is now the newest.
                moveToBottom(item);
                MessageUtil.updateMessageHistory(myAccount.uid, mChatUser.uid, old, item);
            }

            @Override
            public void openBigPhoto(String url) {
                mInput.isInterceptBackPress();
                showImage(url);
            }
        });

        // Pull-to-refresh loads the next older page unless the server has already run out.
        srlMessageLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mIsServerEmpty) {
                    srlMessageLayout.setRefreshing(false);
                } else {
                    requestMessageHistoryFromAssert(false);
                    srlMessageLayout.setRefreshing(true);
                }
            }
        });

        // A touch on the list first gives the input fragment its back-press handling; returning
        // false lets the RecyclerView scroll as usual.
        rvMessageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInput.isInterceptBackPress();
                return false;
            }
        });
    }

    /**
     * 语音消息发送成功后，将缓存的录音文件重命名为消息对应的文件名
     */
    private void replaceFileCache(ChatMessageModel model) {
        // Only voice rows (msgType 6) with a cached path are renamed; any error during the rename
        // is ignored, so the old file stays.
        if (model.msgType == 6 && !StringUtils.isEmpty(cacheVoiceFile)) {
            File file = new File(cacheVoiceFile);
            if (file.exists()) {
                try {
                    file.renameTo(new File(RecordManager.getFileFullName(model)));
                } catch (Exception e) {
                    //异常情况不处理
                }
            }
        }
    }

    /**
     * An empty path sends nothing and adds no row.
     */
    private void sendVoice(final int time, final String file) {
        if (!StringUtils.isEmpty(file)) {
            cacheVoiceFile = file;
            final ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
            // Voice rows use msgType 6, and the body is JSON holding the local file under "url"
            // and the length under "length". The length is stored as a string, for example a
            // 12-second recording gives "12".
            model.msgType = 6;
            model.fromUid = myAccount.uid;
            model.toUid = bundleInfo.uid;
            model.sendTime = System.currentTimeMillis() / 1000;
            model.imageUrl = myAccount.getHeadImageUrl(0);
            Map<String, String> data = new HashMap<>();
            data.put("url", file);
            data.put("length", time + "");
            model.body = new JSONObject(data).toString();
            if (CacheUtil.isNetworkDisconnect(this)) {
                model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
            } else {
                // The actual upload starts 1000 ms later on the main thread; the row itself is
                // shown and saved straight away below.
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        SendMessage.sendVoice(ChatActivity.this, model, myAccount.token, file, time);
                    }
                }, 1000);
                SelfieRouterInterface.onEvent("social_chat_message_send");
            }
            addMessage(model, true, false);
        }
    }

    /**
     * The dialog and its four views are looked up once and reused, and each new recording resets
     * them to the rotating loading icon.
     */
    private void showRecordDialog() {
        if (mRecorderDialog == null) {
            mRecorderDialog = DialogUtil.getRecordeDialog(this);
            ivRecording = (ImageView) mRecorderDialog.findViewById(R.id.iv_dialog_recording);
            ivRecorder = (ImageView) mRecorderDialog.findViewById(R.id.iv_dialog_recorder);
            tvRecorderTips = (TextView) mRecorderDialog.findViewById(R.id.tv_dialog_recorder_tips);
            tvRecorderLastTime = (TextView) mRecorderDialog.findViewById(R.id.tv_dialog_last_time);
        }
        tvRecorderTips.setText("");
        tvRecorderLastTime.setVisibility(View.GONE);
        ivRecorder.setImageResource(R.drawable.image_loading_white);
        ivRecorder.setVisibility(View.VISIBLE);
        ivRecording.setVisibility(View.GONE);
        AnimUtil.rotateAnimation(ivRecorder);
        mRecorderDialog.show();
    }

    /**
     * Does nothing if no recording dialog was ever created.
     */
    private void dismissRecordDialog(int error) {
        if (mRecorderDialog != null) {
            // Too-short and no-audio results show the too-short image and tip, while code 4 shows
            // the cancel image; other codes keep the current icons.
            if (error == RecordManager.ERROR_TOO_SHORT || error == RecordManager.ERROR_NO_AUDIO) {
                tvRecorderTips.setText(R.string.dialog_recorde_too_short);
                ivRecording.clearAnimation();
                ivRecording.setVisibility(View.GONE);
                ivRecorder.setVisibility(View.VISIBLE);
                ivRecorder.clearAnimation();
                ivRecorder.setImageResource(R.drawable.image_recorade_too_short);
            } else if (error == 4) {
                tvRecorderTips.setText(R.string.dialog_release_up_to_cancel);
                ivRecorder.setImageResource(R.drawable.image_recorade_cancel);
            }
            // -1 means a normal end, so the dialog closes at once and the recording animation
            // stops; any other code leaves the tip visible for 1000 ms before dismissing.
            if (error == -1) {
                mRecorderDialog.dismiss();
                AnimationDrawable anim = (AnimationDrawable) ivRecording.getDrawable();
                anim.stop();
            } else {
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        mRecorderDialog.dismiss();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Removes and re-appends the same object, so a retried row ends up last without a new time
     * marker.
     */
    private void moveToBottom(ChatMessageModel item) {
        mShowMessageList.remove(item);
        mShowMessageList.add(item);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the full-screen photo overlay; a tap on it hides the image and the overlay.
     */
    private void showImage(final String url) {
        flImage.setVisibility(View.VISIBLE);
        flImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivImage.setVisibility(View.INVISIBLE);
                flImage.setVisibility(View.GONE);
            }
        });
        tvImageFail.setVisibility(View.GONE);
        showLoadingDialog();
        GlideUtil.getInstance(this)
            .setImageUrl(url)
            .addListener(new GlideUtil.Callback() {
                @Override
                public void onResourceReady(Bitmap resource, String imageUrl) {
                    // The bitmap is applied only if the callback URL matches the one requested
                    // here; the loading dialog is dismissed either way.
                    if (imageUrl.equals(url)) {
                        ivImage.setImageBitmap(resource);
                        ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ivImage.setVisibility(View.VISIBLE);
                    }
                    dismissLoadingDialog();
                }

                @Override
                public void onLoadFailed() {
                    // On failure the overlay stays open and shows a centred error icon and text.
                    tvImageFail.setVisibility(View.VISIBLE);
                    ivImage.setScaleType(ImageView.ScaleType.CENTER);
                    ivImage.setImageResource(R.drawable.icon_download_image_fail);
                    ivImage.setVisibility(View.VISIBLE);
                    dismissLoadingDialog();
                }
            })
            .download();
    }

    /**
     * Sets up the first rows and the paging start time; it also runs again from
     * requestChatListFromServer once a placeholder partner is replaced by the real one.
     */
    protected void initData() {
        // A new chat tells the server the chat started, adds and saves the matched intro row, and
        // turns paging off, since there is no history yet.
        if (bundleInfo.isNew) {
            requestReportChat();
            if (mChatUser != null) {
                addMessage(addSayHelloMessage(true), true, true);
            }
            mIsServerEmpty = true;
        } else {
            if (bundleInfo.lastMessage != null) {
                // A negative last-message time falls back to the match creation time from the
                // cached user, so paging starts there.
                if (bundleInfo.lastMessage.createTime < 0) {
                    startRequestTime = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid).createTime;
                } else {
                    startRequestTime = bundleInfo.lastMessage.createTime;
                }
                List<MatchUser> list = new ArrayList<>();
                list.add(mChatUser);
                // Recent messages for this one partner are synced first; if the newest synced row
                // is later than the start time, paging starts from it, and the first page is
                // loaded only after that sync completes.
                MessageUtil.syncLatestMsgListHistory(myAccount.uid, list, new MessageUtil.GetMessageListener() {
                    @Override
                    public void done(List<ChatMessageModel> list) {
                        if (!ArrayUtils.isEmpty(list) && startRequestTime < list.get(0).sendTime) {
                            startRequestTime = list.get(0).sendTime;
                        }
                        requestMessageHistoryFromAssert(true);
                    }
                });
            } else {
                // Without a last message, paging starts from the match creation time.
                startRequestTime = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid).createTime;
                requestMessageHistoryFromAssert(true);
            }
        }
        // likeState 2 is passed to the adapter as a boolean status flag.
        if (mChatUser != null) {
            mAdapter.setUserStatus(mChatUser.likeState == 2);
        }
    }

    /**
     * Builds the matched intro row as if sent by the partner at the match time; with isSave it is
     * stored and the sync start time is set to that match time.
     */
    private ChatMessageModel addSayHelloMessage(boolean isSave) {
        ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_INTRODUCE);
        model.bigPhoto = mChatUser.headImg;
        model.fromUid = mChatUser.uid;
        model.toUid = myAccount.uid;
        model.sendTime = mChatUser.createTime;
        model.body = String.format(UIUtils.getString(this, R.string.sc_tips_match_success_default),
            mChatUser.userName);
        if (isSave) {
            MessageUtil.saveMessageHistory(myAccount.uid, mChatUser.uid, model);
            LogUtils.d("UfotoMessage", "save sync end time  " + myAccount.uid + "  whit "
                + mChatUser.uid + " : " + mChatUser.createTime);
            ConfigManager.saveSyncStartTime(this, myAccount.uid, mChatUser.uid, mChatUser.createTime);
        }
        return model;
    }

    /**
     * 分页请求消息历史
     */
    private void requestMessageHistoryFromAssert(boolean isFirstLoad) {
        // Loads one history page older than startRequestTime, newest first, and prepends it.
        MessageManager.getMessageHistory(this, myAccount.uid,
            bundleInfo.uid, startRequestTime, new MessageUtil.GetMessageListener() {
          @Override
          public void done(List<ChatMessageModel> list) {
              // The spinner stops whatever the result is.
              srlMessageLayout.setRefreshing(false);
              if (!ArrayUtils.isEmpty(list)) {
                  dealMessageHistory(list);
                  // The next page starts at this page's last, oldest, send time.
                  startRequestTime = list.get(list.size() - 1).sendTime;
              } else {
                  // An empty page ends paging and makes sure an intro row exists at the top. It is
                  // added when the list is empty, or when neither index 0 nor index 1 is an intro.
                  // A single non-intro row gets no intro.
                  mIsServerEmpty = true;
                  //若前方没有消息，则需要显示"你们已经匹配"的消息
                  if (ArrayUtils.isEmpty(mShowMessageList)) {
                      addMessage(addSayHelloMessage(false), false, true);
                  } else if (mShowMessageList.get(0).type != ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                      if (mShowMessageList.size() > 1
                          && mShowMessageList.get(1).type != ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                          addMessage(addSayHelloMessage(false), false, true);
                      }
                  }
              }

          }
        }, isFirstLoad);
    }

    /**
     * Only RESULT_OK results are handled; a cancelled login or image pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After login the friend list is requested again.
                case ACTIVITY_RESULT_CODE_LOGIN:
                    requestChatListFromServer();
                    break;
                case ACTIVITY_RESULT_CODE_GET_IMAGE:
                    if (data != null) {
                        Uri selectImageUri = data.getData();
                        if (selectImageUri != null) {
                            try {
                                // The picked URI is resolved to a file path; an empty path does
                                // nothing, and any exception shows the image-failed toast.
                                String path = FileUtils.getPath(this, selectImageUri);
                                if (!StringUtils.isEmpty(path)) {
                                    File file = new File(path);
                                    if (file != null) {
                                        sendImage(file.getPath());
                                    }
                                }
                            } catch (Exception e) {
                                ToastUtils.showShortToast(this, R.string.chat_image_failed);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Scales the picked image into at most MAX_PICTURE_SIZE on each side, caches it as a file and
     * sends that file as msgType 4.
     */
    private void sendImage(String url) {
        if (!StringUtils.isEmpty(url)) {
            BitmapFactory.Options opts= new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapUtils.getBitmap(url, MAX_PICTURE_SIZE, MAX_PICTURE_SIZE);
            String actualFile = BitmapStorageUtil.cacheBitmap(bitmap);
            ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
            model.msgType = 4;
            model.fromUid = myAccount.uid;
            model.toUid = bundleInfo.uid;
            model.sendTime = System.currentTimeMillis() / 1000;
            model.imageUrl = myAccount.getHeadImageUrl(0);
            // bigPhoto holds the local cached file, so the row can show the image before the
            // upload finishes.
            model.bigPhoto = actualFile;

            // Offline sends are marked failed without uploading, but they are still shown and
            // saved.
            if (CacheUtil.isNetworkDisconnect(this)) {
                model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
            } else {
                SendMessage.sendImage(this, model, myAccount.token, actualFile);
                SelfieRouterInterface.onEvent("social_chat_message_send");
            }

            addMessage(model, true, false);
        }
    }

    @Override
    protected void onResume() {
        // The Firebase Performance start-trace hooks in onCreate, onStart and onResume record
        // timing for this activity before calling super.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.chat.ChatActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.chat.ChatActivity");
        super.onStart();
        // Pushed messages reach this page only while it is started.
        FireBaseMessagingData.registerMessageListener(onMessageListener);

        // Marks the partner's conversation state false in UserManager each time the page becomes
        // visible.
        UserManager.getInstance().changeMessageState(bundleInfo.uid, false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The last shown row, even an intro or time row, is stored as the partner's recent
        // message, so the chat list stays current when the page is covered.
        if (!ArrayUtils.isEmpty(mShowMessageList)) {
            UserManager.getInstance().changeMessage(bundleInfo.uid,  MatchUser.getRecentMsgFromChatMessage(mShowMessageList.get(mShowMessageList.size() - 1)));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back closes one layer at a time, in this order: profile fragment, menu, input fragment,
     * photo overlay; only when none is open does the page finish.
     */
    @Override
    public void onBackPressed() {
        if (!matcherProfileFragment.onBackClick()) {
            if (flMenu.getVisibility() == View.VISIBLE) {
                flMenu.setVisibility(View.GONE);
            } else if (!mInput.isInterceptBackPress()) {
                if (flImage.getVisibility() == View.VISIBLE) {
                    flImage.setVisibility(View.GONE);
                } else {
                    // The result is set and the page finishes before the read receipt is sent.
                    backForResult(BACK_TYPE_NORMAL);
                    reportMessageRead();
                }
            }
        }
    }

    /**
     * Reports the last shown row's send time as the read point for this partner; an empty list
     * sends nothing.
     */
    private void reportMessageRead() {
        if (!ArrayUtils.isEmpty(mShowMessageList)) {
            String sign = UserManager.sign("/chatApi/msgRead");
            ChatMessageModel model = mShowMessageList.get(mShowMessageList.size() - 1);
            ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
            // The request is signed with the API path and runs on Retrofit's queue; a success is
            // only logged.
            service.reportMsgRead(mChatUser.uid, model.sendTime, myAccount.uid, sign)
                .enqueue(new Callback<UserBaseModel<String>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<String>> call,
                        Response<UserBaseModel<String>> response) {
                        // 不用做任何操作
                        LogUtils.logNetData(response);
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    }
                });
        }
    }

    /**
     * May show an empty title for a placeholder partner until the friend list fills the name in.
     */
    @Override
    protected void setTitleText() {
        tvTitle.setText(bundleInfo.userName);
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.getLoadingDialog(this);
            // Created once and reused; the user can cancel it with back.
            mLoadingDialog.setCancelable(true);
        }
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void openMyCenter() {
        Intent intent = new Intent(ChatActivity.this, CurrentUserProfileActivity.class);
        startActivity(intent);
    }

    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(this, ACTIVITY_RESULT_CODE_LOGIN);
    }

    /**
     * Uses the cached partner when present, otherwise a MatchUser built from the bundle's uid,
     * avatar and name, and shows it in fl_other.
     */
    private void openFriendPage() {
        MatchUser matchUser = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
        if (matchUser == null) {
            matchUser = new MatchUser();
            matchUser.uid = bundleInfo.uid;
            matchUser.headImg = bundleInfo.headImage;
            matchUser.userName = bundleInfo.userName;
        }
        matcherProfileFragment.setMatcherInfo(getApplicationContext(), matchUser);
        matcherProfileFragment.show(R.id.fl_other);

    }

    /**
     * Hides the menu before opening the report dialog for this partner.
     */
    private void openReportPage() {
        flMenu.setVisibility(View.GONE);
        DialogUtil.showReportDialog(ChatActivity.this, bundleInfo.uid);
    }

    private void showMenu() {
        flMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches every friend and, if the partner is among them, swaps the placeholder for the real
     * data and reloads the chat.
     */
    private void requestChatListFromServer() {
        // Signed out, nothing is asked: the page then closes on its own account check.
        if (mChatUser != null || UserManager.getInstance().getMyAccount() == null) {
            return;
        }
        String sign = UserManager.sign("/chatApi/friendList");
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
        Call<UserBaseModel<List<MatchUser>>> call = service.getFriendList(ChallengeAPIService.FRIEND_LIST_TYPE_ALL, UserManager.getInstance().getMyAccount().uid, sign);
        call.enqueue(new Callback<UserBaseModel<List<MatchUser>>>() {
            @Override
            public void onResponse(Call<UserBaseModel<List<MatchUser>>> call,
                Response<UserBaseModel<List<MatchUser>>> response) {
                // Responses that arrive after the page started finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                LogUtils.logNetData(response);
                dismissLoadingDialog();
                if (response != null && response.body() != null) {
                    // A token-invalid code shows a toast and opens login, whose RESULT_OK comes
                    // back through onActivityResult.
                    if (response.body().code == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                        Toast.makeText(ChatActivity.this, UIUtils.getString(ChatActivity.this, R.string.text_token_invalid),
                            Toast.LENGTH_SHORT).show();
                        gotoLogin();
                    } else if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        // The whole list is cached first, so getOtherUserInfo can find the
                        // partner; if the partner is not in it the page closes.
                        UserManager.getInstance().saveMatchUserList(response.body().data);
                        mChatUser = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
                        if (mChatUser == null) {
                            finish();
                        } else {
                            bundleInfo.userName = mChatUser.userName;
                            bundleInfo.headImage = mChatUser.headImg;
                            // The chat was already started for the placeholder partner, so the
                            // shown rows load again from the history, as for a known chat.
                            bundleInfo.isNew = false;
                            // Clearing the rows before initData avoids duplicating the intro row
                            // added for the placeholder.
                            mShowMessageList.clear();
                            initData();
                        }
                    }
                } else {
                    // A missing body counts as a network error; the loading dialog is already gone
                    // by then.
                    CacheUtil.showNetworkError(ChatActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                CacheUtil.showNetworkError(ChatActivity.this);
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Sets the avatar URL first: the partner's avatar when known, otherwise a 100 by 100 WebP
     * resize of the bundle avatar.
     */
    private void dealReceiveMessage(ChatMessageModel model) {
        if (mChatUser != null) {
            model.imageUrl = mChatUser.getHeadImageUrl();
        } else {
            model.imageUrl = BitmapServerUtil.getResizeBitmapUri(bundleInfo.headImage, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
        }
        // Only messages from this partner, and only after the base page is prepared, are shown;
        // anything else is marked unread and not added.
        if (model.fromUid.equals(bundleInfo.uid) && isPrepared) {
            boolean hasAddBefore = false;
            // A row counts as a duplicate when a received row has the same send time, sender and
            // receiver, so the same push delivered twice is shown once.
            for (ChatMessageModel m : mShowMessageList) {
                if (m.type == ChatMessageModel.MESSAGE_TYPE_RECEIVE
                    && m.sendTime == model.sendTime
                    && m.fromUid.equals(model.fromUid)
                    && m.toUid.equals(model.toUid)) {
                    hasAddBefore = true;
                    break;
                }
            }
            if (!hasAddBefore) {
                addMessage(model, false, false);
                // The type is set after adding, on the same object held in the list, so the
                // duplicate check finds it next time.
                model.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
            }
        } else {
            model.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
        }
    }

    /**
     * Appends a row at the bottom, or with isTop inserts it at index 0; with isSave it also stores
     * it under the own and partner uids, so mChatUser must be non-null then.
     */
    private void addMessage(ChatMessageModel model, boolean isSave, boolean isTop) {
        if (mShowMessageList.size() > 1) {
            // A time marker is considered only when the list already holds at least two rows and
            // sendTime is positive. It is added when the gap to the current last row exceeds
            // SHOW_TIME_DISTANCE seconds: last at 1000 and new at 1700 differ by 700, which is
            // over 600. A marker made for an isTop insert is not added.
            if (Math.abs(model.sendTime - mShowMessageList.get(mShowMessageList.size() - 1).sendTime) > SHOW_TIME_DISTANCE && model.sendTime > 0) {
                ChatMessageModel markedTimeModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                markedTimeModel.body = CacheUtil.getTimeDes(this, model.sendTime);
                if (!isTop) {
                    mShowMessageList.add(markedTimeModel);
                }
            }
        }
        if (isTop) {
            mShowMessageList.add(0, model);
            mAdapter.setData(mShowMessageList);
            // Scrolls to whichever end the row went to.
            layoutManager.scrollToPosition(0);
        } else {
            mShowMessageList.add(model);
            mAdapter.setData(mShowMessageList);
            layoutManager.scrollToPosition(mShowMessageList.size() - 1);
        }

        if (isSave) {
            MessageUtil.saveMessageHistory(myAccount.uid, mChatUser.uid, model);
        }
    }

    /**
     * Opens an image picker; before API 23 no runtime permission is asked, and a refused
     * permission shows a toast and stops.
     */
    private void jumpToGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PackageUtils.requestPermission(ChatActivity.this,
                "android.permission.READ_EXTERNAL_STORAGE",1)) {
                ToastUtils.showShortToast(ChatActivity.this, R.string.toast_request_permission);
                return;
            }
        }

        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picker is first looked for inside this app's own package; if nothing there handles
        // it, the package is cleared so any gallery can answer.
        intent.setPackage(getPackageName());
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setPackage(null);
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, ACTIVITY_RESULT_CODE_GET_IMAGE);
        } else {
            // If no app can pick an image, the page closes.
            DebugUtils.Assert(true);
            finish();
        }
    }

    /**
     * Asks the server to cancel the match; success removes the partner from UserManager and leaves
     * with BACK_TYPE_CANCEL_MATCH.
     */
    private void requestCancelMatch() {
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
        service.cancelMatch(bundleInfo.uid, myAccount.uid,
            UserManager.sign("/chatApi/cancelMatch"))
            .enqueue(new Callback<UserBaseModel<String>>() {
                @Override
                public void onResponse(Call<UserBaseModel<String>> call,
                    Response<UserBaseModel<String>> response) {
                    if (isFinishing()) {
                        return;
                    }
                    LogUtils.logNetData(response);
                    if (response != null && response.body() != null) {
                        if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                            UserManager.getInstance().removeChatUser(bundleInfo.uid);
                            backForResult(BACK_TYPE_CANCEL_MATCH);
                        } else {
                            // Any other result code shows a dialog whose confirm button calls this
                            // method again, so the user can retry without limit.
                            DialogUtil.showDialog(ChatActivity.this,
                                UIUtils.getString(ChatActivity.this, R.string.str_login_failed),
                                UIUtils.getString(ChatActivity.this, R.string.text_dialog_cancel),
                                UIUtils.getString(ChatActivity.this, R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestCancelMatch();
                                    }
                                });
                        }
                    } else {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                    if (isFinishing()) {
                        return;
                    }
                    CacheUtil.showNetworkError(ChatActivity.this);
                }
            });
    }

    /**
     * 进入聊天时上报服务器
     */
    private void requestReportChat() {
        // Tells the server a new chat was opened; the result is only logged.
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
        service.startChat(bundleInfo.uid, myAccount.uid, UserManager.sign("/chatApi/inform"))
            .enqueue(new Callback<UserBaseModel<String>>() {
                @Override
                public void onResponse(Call<UserBaseModel<String>> call,
                    Response<UserBaseModel<String>> response) {
                    if (isFinishing()) {
                        return;
                    }
                    LogUtils.logNetData(response);
                }

                @Override
                public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                    if (isFinishing()) {
                        return;
                    }
                    LogUtils.e("chat", t.getMessage());
                }
            });
    }

    /**
     * 将历史消息逐条插入列表头部，并按时间间隔插入时间标记
     * @param list
     */
    private void dealMessageHistory(List<ChatMessageModel> list) {
        // The page holds newest rows first, and inserting each at index 0 reverses it. Page times
        // [5000, 4800, 4000] give, from the top: marker, 4000, marker, 4800, 5000, then the old
        // rows. The 4800 to 4000 gap of 800 is over 600, and the oldest row always gets a marker.
        int dealSize = list.size();
        // The visible span is measured before inserting so the view can be put back near the rows
        // the user was reading.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // The index is the old row count minus the visible span. With nothing shown both positions
        // are equal, the index is 0, and the scroll below goes to the last row.
        int lastCurrentMessageIndex = mShowMessageList.size() - (lastVisibleItem - firstVisibleItem);
        for (int i = 0; i < dealSize; i++) {
            ChatMessageModel item = list.get(i);
            item = item.copy();
            // Avatars are set on each row: the partner's for received rows and the own for sent
            // ones.
            if (item.isReceiveMessage()) {
                if (mChatUser != null) {
                    item.imageUrl = mChatUser.getHeadImageUrl();
                } else {
                    item.imageUrl = BitmapServerUtil.getResizeBitmapUri(bundleInfo.headImage, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
                }
            } else if (item.isSendMessage()) {
                item.imageUrl = myAccount.getHeadImageUrl(0);
            }
            mShowMessageList.add(0, item);

            // The oldest item of the page always gets a time marker above it when its sendTime is
            // positive. Any other item gets a marker above it when it is more than
            // SHOW_TIME_DISTANCE seconds from the older item just above it. The first item of the
            // page is never compared with what was already shown.
            if (i == dealSize - 1) {
                if (item.sendTime > 0) {
                    ChatMessageModel markedTimeModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                    markedTimeModel.body = CacheUtil.getTimeDes(this, item.sendTime);
                    mShowMessageList.add(0, markedTimeModel);
                }
            } else {
                if (Math.abs(item.sendTime - list.get(i + 1).sendTime) > SHOW_TIME_DISTANCE && item.sendTime > 0) {
                    ChatMessageModel markedTimeModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                    markedTimeModel.body = CacheUtil.getTimeDes(this, item.sendTime);
                    mShowMessageList.add(0, markedTimeModel);
                }
            }
        }

        // After inserting, the adapter gets the list and the view scrolls to size minus the saved
        // index minus 1. For example, 20 old rows with positions 12 to 19 visible give an index of
        // 13; after 5 new rows, size 25 scrolls to 11.
        mAdapter.setData(mShowMessageList);
        LogUtils.d("UfotoMessage", "=========result : show=========");
        CacheUtil.logChatList(mShowMessageList);
        LogUtils.d("UfotoMessage", "=========result : show======end===");
        if (!ArrayUtils.isEmpty(mShowMessageList)) {
            layoutManager.scrollToPosition(mShowMessageList.size() - lastCurrentMessageIndex - 1);
        }
    }

    /**
     * Builds the result for the caller: the leave type plus a MatchUser with the uid, the pin
     * state and the last real message.
     */
    private void backForResult(int type) {
        // Closes the profile fragment first, in case it is still open.
        matcherProfileFragment.onBackClick();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        //三种情况，1. 点击取消匹配 2. 点击普通back 3. 头像列表进入从头像点入
        if (type == BACK_TYPE_CANCEL_MATCH) {
            // Unmatch wins over any pin state; otherwise mPIn is used when set, else the normal
            // leave type.
            bundle.putInt(BACK_TYPE_KEY, type);
        } else if (mPIn != -1){ //从头像出进入
            bundle.putInt(BACK_TYPE_KEY, mPIn);
        } else {
            bundle.putInt(BACK_TYPE_KEY, BACK_TYPE_NORMAL);
        }
        MatchUser matchUser = new MatchUser();
        matchUser.uid = bundleInfo.uid;
        // Without a partner no result is set and the page just finishes.
        if (mChatUser == null) {
            finish();
            return;
        }
        matchUser.isTop = mChatUser.isTop;
        if (!ArrayUtils.isEmpty(mShowMessageList)) {
            ChatMessageModel last = mShowMessageList.get(mShowMessageList.size() - 1);
            // An intro row is not reported as a recent message, and it is marked read because the
            // user has seen it here.
            if (last.type != ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                matchUser.recentMsg = new MatchUser.LastMessage();
                matchUser.recentMsg.msg = last.body;
                matchUser.recentMsg.fuid = last.fromUid;
                matchUser.recentMsg.tuid = last.toUid;
                matchUser.recentMsg.createTime = last.sendTime;
                matchUser.recentMsg.isRead = ChatMessageModel.MESSAGE_READ_TYPE_READ;
                matchUser.recentMsg.msgType = last.msgType;


            }
        } else {
            // An empty chat hands back no recent message.
            matchUser.recentMsg = null;
        }
        bundle.putSerializable(BACK_DATA_STRING, matchUser);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // Calls the base back handling directly, skipping this class's layered onBackPressed.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.chat.ChatActivity");
        super.onCreate(savedInstanceState);
    }


    /**
     * Serializable launch data for the page: partner uid, name, avatar, the last message for
     * paging and whether the chat is new.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        /**
         * True for a partner not found in the local match list; cleared again once the friend list
         * supplies the partner.
         */
        public boolean isNew = false;
        public MatchUser.LastMessage lastMessage; // 最后一条消息
        public String userName = ""; // 对方用户名
        public String uid = ""; // 对方id
        public String headImage = ""; // 对方头像
    }


}
