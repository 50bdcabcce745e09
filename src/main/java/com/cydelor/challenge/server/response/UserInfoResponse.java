package com.cydelor.challenge.server.response;

import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

/**
 * data holds the account as the server has saved it.
 */
public class UserInfoResponse extends UserBaseModel<UserInfo> {
}
