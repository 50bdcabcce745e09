package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;

import okio.ByteString;

/**
 * The signed-in account, kept in the "challenge_user" preferences so that it survives restarts.
 */
public class UserManager {
    private static final String SP_NAME = "challenge_user";
    private static final String SP_KEY_ACCOUNT = "my_account";
    private static UserManager mInstance;

    private Context mContext;
    private SharedPreferences mPreferences;
    private UserInfo mMyAccount;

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
        if (mContext != context.getApplicationContext()) {
            mContext = context.getApplicationContext();
            mPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String json = mPreferences.getString(SP_KEY_ACCOUNT, null);
            mMyAccount = json == null ? null : new Gson().fromJson(json, UserInfo.class);
        }
    }

    public synchronized UserInfo getMyAccount() {
        return mMyAccount;
    }

    public synchronized boolean isLogin() {
        return mMyAccount != null && !StringUtils.isEmpty(mMyAccount.uid);
    }

    /**
     * An answer without a token keeps the token of the account it updates.
     */
    public synchronized void updateMyAccount(UserInfo info) {
        if (StringUtils.isEmpty(info.token) && mMyAccount != null && TextUtils.equals(info.uid, mMyAccount.uid)) {
            info.token = mMyAccount.token;
        }
        mMyAccount = info;
        if (mPreferences != null) {
            mPreferences.edit().putString(SP_KEY_ACCOUNT, JsonUtils.toJsonString(info)).apply();
        }
    }

    public synchronized void logout(Context context) {
        init(context);
        mMyAccount = null;
        mPreferences.edit().remove(SP_KEY_ACCOUNT).apply();
    }

    /**
     * The sign header of a request to path: the hex MD5 of path, uid and token of the account.
     */
    public static String sign(String path) {
        UserInfo account = getInstance().getMyAccount();
        String uid = account == null ? "" : account.uid;
        String token = account == null ? "" : account.token;
        return ByteString.encodeUtf8(path + uid + token).md5().hex();
    }
}
