package com.cydelor.challenge.manager;

import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.login.UserInfo;

/**
 * Saves profile edits of the signed-in account on the server.
 */
public class UserProfileManager {
    public static void updateUserInfo(UserInfo info, UserInfoEditServer.OnUserInfoServerListener listener) {
        UserInfoEditServer.editUserInfo(info, listener);
    }

    public static void updateHeadImage(UserInfo info, byte[] jpeg, UserInfoEditServer.OnUserInfoServerListener listener) {
        UserInfoEditServer.editHeadImage(info, jpeg, listener);
    }
}
