/*
 * Answer with untyped data; isSuccess compares code with the API's success code, and any other
 * code means failure.
 */
package com.cydelor.challenge.server.response;

import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.login.server.UserBaseModel;

public class ResultInfo extends UserBaseModel<Object> {
    public boolean isSuccess() {
        return code == ChallengeAPIService.RESPONSE_CODE_SUCCESS;
    }
}
