/*
 * Holds the signed-in account in memory as a lazily created singleton and mirrors it as JSON in
 * the "challenge_user" preferences. init must run first, because it binds the application context
 * and preferences and loads the saved account. The match rows are stored per account under
 * "match_users_" plus the uid and cached in memory after the first read. Every public method is
 * synchronized on the instance, and each one that changes a row writes the whole list back. sign
 * derives a request signature from the in-memory account.
 */
package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * The signed-in account and its match and chat rows, kept in the "challenge_user" preferences so
 * that they survive restarts.
 */
public class UserManager {
    private static final String SP_NAME = "challenge_user";
    private static final String SP_KEY_ACCOUNT = "my_account";
    private static final String SP_KEY_MATCH_USERS = "match_users_";
    private static final String SP_KEY_LIKED_NUM = "match_liked_num";
    /**
     * Created on first getInstance and never replaced, so the whole process shares one account and
     * one row cache.
     */
    private static UserManager mInstance;

    private Context mContext;
    private SharedPreferences mPreferences;
    private UserInfo mMyAccount;
    /**
     * The cached rows, or null until matchUsers loads them. mMatchUsersUid names the account they
     * belong to, and saveMatchUsers writes them under that uid.
     */
    private List<MatchUser> mMatchUsers;
    private String mMatchUsersUid;

    public static synchronized UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * Reads the saved account of the application that context belongs to.
     */
    public synchronized void init(Context context) {
        // Repeated calls with the same application, for example from several activities, do
        // nothing. A different application context reloads the account and drops the cached rows.
        if (mContext != context.getApplicationContext()) {
            mContext = context.getApplicationContext();
            mPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String json = mPreferences.getString(SP_KEY_ACCOUNT, null);
            mMyAccount = json == null ? null : new Gson().fromJson(json, UserInfo.class);
            // Setting this to null makes the next matchUsers call read the rows again from the new
            // preferences.
            mMatchUsers = null;
        }
    }

    /**
     * The application context init was given.
     */
    public synchronized Context getContext() {
        return mContext;
    }

    public synchronized UserInfo getMyAccount() {
        return mMyAccount;
    }

    public synchronized boolean isLogin() {
        // An account object that has no uid does not count as signed in.
        return mMyAccount != null && !StringUtils.isEmpty(mMyAccount.uid);
    }

    /**
     * An answer without a token keeps the token of the account it updates.
     */
    public synchronized void updateMyAccount(UserInfo info) {
        // The old token is carried over only when the uid matches. A different account, or a first
        // sign-in, takes info exactly as given.
        if (StringUtils.isEmpty(info.token) && mMyAccount != null && TextUtils.equals(info.uid, mMyAccount.uid)) {
            info.token = mMyAccount.token;
        }
        mMyAccount = info;
        // Before init the account changes only in memory and is lost on restart.
        if (mPreferences != null) {
            mPreferences.edit().putString(SP_KEY_ACCOUNT, JsonUtils.toJsonString(info)).apply();
        }
    }

    public synchronized void logout(Context context) {
        // Running init here means mPreferences is set even if init was never called, so the remove
        // below has something to work on.
        init(context);
        mMyAccount = null;
        mPreferences.edit().remove(SP_KEY_ACCOUNT).apply();
    }

    /**
     * The sign header of a request to path: the hex MD5 of path, uid and token of the account.
     */
    public static String sign(String path) {
        UserInfo account = getInstance().getMyAccount();
        // With no account, uid and token are empty and only the path is hashed. For path "/p", uid
        // "u" and token "t", the MD5 is taken over "/put".
        String uid = account == null ? "" : account.uid;
        String token = account == null ? "" : account.token;
        return ByteString.encodeUtf8(path + uid + token).md5().hex();
    }

    /**
     * The rows of the signed-in account, read from the preferences once per account. The lists and
     * the chat page share these objects.
     */
    private List<MatchUser> matchUsers() {
        String uid = mMyAccount == null ? "" : mMyAccount.uid;
        // The rows are reloaded when none are cached or the signed-in uid has changed. With no
        // account the uid is "", so the key is plain "match_users_".
        if (mMatchUsers == null || !TextUtils.equals(uid, mMatchUsersUid)) {
            mMatchUsersUid = uid;
            String json = mPreferences == null ? null : mPreferences.getString(SP_KEY_MATCH_USERS + uid, null);
            mMatchUsers = json == null ? null
                    : new Gson().<List<MatchUser>>fromJson(json, new TypeToken<List<MatchUser>>() {}.getType());
            // A missing key, missing preferences or a parse that yields null all fall back to an
            // empty list, so callers never get null.
            if (mMatchUsers == null) {
                mMatchUsers = new ArrayList<MatchUser>();
            }
        }
        return mMatchUsers;
    }

    private void saveMatchUsers() {
        if (mPreferences != null) {
            // The rows are saved under the uid they were loaded for, which matters if the account
            // changed since the last matchUsers call.
            mPreferences.edit().putString(SP_KEY_MATCH_USERS + mMatchUsersUid, JsonUtils.toJsonString(mMatchUsers)).apply();
        }
    }

    /**
     * Answers at once with a copy of the saved list.
     */
    public synchronized void getMatchUserList(OnGetListener listener) {
        // The list is copied, so the listener may add or remove entries without touching the
        // cache. The MatchUser objects inside are still shared.
        listener.done(new ArrayList<MatchUser>(matchUsers()));
    }

    public synchronized void saveMatchUserList(List<MatchUser> users) {
        // Calling matchUsers first points mMatchUsers at the current account's list before addAll
        // uses the field directly. A null users argument leaves the saved list empty.
        matchUsers().clear();
        if (users != null) {
            mMatchUsers.addAll(users);
        }
        saveMatchUsers();
    }

    /**
     * The saved row of uid, null when there is none.
     */
    public synchronized MatchUser getOtherUserInfo(String uid) {
        // This is a linear scan and the first row with a matching uid wins.
        for (MatchUser user : matchUsers()) {
            if (TextUtils.equals(uid, user.uid)) {
                return user;
            }
        }
        return null;
    }

    public synchronized void removeChatUser(String uid) {
        MatchUser user = getOtherUserInfo(uid);
        if (user != null) {
            // Only the first row found for uid is removed. If uid has no row, nothing is written.
            mMatchUsers.remove(user);
            saveMatchUsers();
        }
    }

    /**
     * Marks the last message of the chat with uid unread or read.
     */
    public synchronized void changeMessageState(String uid, boolean unread) {
        MatchUser user = getOtherUserInfo(uid);
        // A row without a recent message is left unchanged and nothing is saved.
        if (user != null && user.recentMsg != null) {
            user.recentMsg.isRead = unread ? ChatMessageModel.MESSAGE_READ_TYPE_UNREAD : ChatMessageModel.MESSAGE_READ_TYPE_READ;
            saveMatchUsers();
        }
    }

    public synchronized void changeMessage(String uid, MatchUser.LastMessage message) {
        MatchUser user = getOtherUserInfo(uid);
        if (user != null) {
            user.recentMsg = message;
            saveMatchUsers();
        }
    }

    /**
     * How many users liked the signed-in account, as the match list shows it.
     */
    public synchronized long getMatchListLikedNum() {
        // The key does not include the uid, so all accounts share one count. It reads 0 before
        // init.
        return mPreferences == null ? 0 : mPreferences.getLong(SP_KEY_LIKED_NUM, 0);
    }

    public synchronized void setMatchListLikedNum(long likedNum) {
        // init must have run, or mPreferences is null here.
        mPreferences.edit().putLong(SP_KEY_LIKED_NUM, likedNum).apply();
    }

    /**
     * Marks every new match as looked at.
     */
    public synchronized void clearMatchListMsgTips() {
        // Every row is cleared first and the list is written once at the end.
        for (MatchUser user : matchUsers()) {
            user.hasJustBeenAdd = false;
        }
        saveMatchUsers();
    }

    public synchronized void clearMatchListMsgTips(String uid) {
        MatchUser user = getOtherUserInfo(uid);
        if (user != null) {
            user.hasJustBeenAdd = false;
            saveMatchUsers();
        }
    }

    public interface OnGetListener {
        void done(List<MatchUser> matchUsers);
    }
}
