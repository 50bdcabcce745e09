package com.cydelor.challenge.server.response;

import com.cydelor.login.server.UserBaseModel;

import java.util.List;

/**
 * data holds the image urls.
 */
public class ResultImageList extends UserBaseModel<List<String>> {
}
