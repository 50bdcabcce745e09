/*
 * Names UserBaseModel for answers whose data is of type T.
 */
package com.cydelor.challenge.server.response;

import com.cydelor.login.server.UserBaseModel;

public class CommonResponse<T> extends UserBaseModel<T> {
}
