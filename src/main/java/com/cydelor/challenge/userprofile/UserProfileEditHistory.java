/*
 * Lazily created singleton that holds one edit copy of the account for every profile step, plus
 * the flag for a refused head image. The copy is made from the signed-in account on first read and
 * remade after each saved step. clear drops both, so the next read starts again from the account.
 * The validity checks read the copy, not the account.
 */
package com.cydelor.challenge.userprofile;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

/**
 * The copy of the account that the profile screens edit before it is sent to the server.
 */
public class UserProfileEditHistory {
    /**
     * 13 years (4748 days) in milliseconds: the youngest allowed age.
     */
    private static final long MIN_AGE_TIME = 410227200000L;
    private static UserProfileEditHistory mInstance;
    private UserInfo mEditUserInfo;
    private boolean mHeadImageIllegal;

    public static synchronized UserProfileEditHistory getInstance() {
        if (mInstance == null) {
            mInstance = new UserProfileEditHistory();
        }
        return mInstance;
    }

    /**
     * Starts the edit copy afresh from the signed-in account.
     */
    public synchronized void updateUserInfo() {
        UserInfo account = UserManager.getInstance().getMyAccount();
        // Without a signed-in account, an empty UserInfo is used.
        mEditUserInfo = account == null ? new UserInfo() : account.copy();
    }

    public synchronized UserInfo getEditUserInfo() {
        if (mEditUserInfo == null) {
            updateUserInfo();
        }
        return mEditUserInfo;
    }

    public boolean isGenderInfoValid() {
        int gender = getEditUserInfo().gender;
        // Only 1 or 2 pass; any other value, such as an unset one, fails.
        return gender == 1 || gender == 2;
    }

    public boolean isHeadImageValid() {
        String url = getEditUserInfo().getHeadImageUrl(0);
        return url != null && url.length() > 0;
    }

    /**
     * True after the server refused the last head image upload.
     */
    public boolean isHeadImageIllegal() {
        return mHeadImageIllegal;
    }

    public void setHeadImageIllegal(boolean illegal) {
        mHeadImageIllegal = illegal;
    }

    public boolean isBirthTimeInfoValid() {
        long birthTime = getEditUserInfo().birthTime;
        // An unset birth time fails; otherwise the birth must lie at least MIN_AGE_TIME before
        // now, e.g. exactly now minus MIN_AGE_TIME passes, one millisecond later fails.
        return birthTime != Long.MIN_VALUE && birthTime <= System.currentTimeMillis() - MIN_AGE_TIME;
    }

    public synchronized void clear() {
        mEditUserInfo = null;
        mHeadImageIllegal = false;
    }
}
