package com.cydelor.challenge.server.response;

import com.cydelor.login.server.UserBaseModel;

public class ResultInfo extends UserBaseModel<Object> {
}
