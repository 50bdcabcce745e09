/*
 * Builds multipart requests for the profile endpoints and reports their outcome through
 * OnUserInfoServerListener. Each request begins with the uid and a signature over the endpoint
 * path from signedParts, then adds its own fields. It is sent through ChallengeRetrofitManager
 * with a NeedLoginCallback. Every failure path of that callback (an error, an empty answer or an
 * invalid token) ends in onUserInfoUpdateFailure; onCancel is never called here.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.response.ResultImageList;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.userprofile.UserProfileEditHistory;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends profile edits (snsUserApi/edit) and head images (snsUserApi/editHeadImage) as multipart
 * forms signed with the account's uid.
 */
public class UserInfoEditServer {
    /**
     * These paths are only the input to UserManager.sign; the request itself goes through
     * ChallengeRetrofitManager.
     */
    private static final String PATH_EDIT = "/snsUserApi/edit";
    private static final String PATH_EDIT_HEAD_IMAGE = "/snsUserApi/editHeadImage";

    public interface OnUserInfoServerListener {
        void onUserInfoUpdateSuccess(UserInfo info);

        /**
         * info is the account the server answered with, if any; response the failed answer, if
         * any.
         */
        void onUserInfoUpdateFailure(UserInfo info, UserInfoResponse response);

        void onCancel();
    }

    /**
     * On success the listener gets the account from the server's answer, not info.
     */
    public static void editUserInfo(UserInfo info, final OnUserInfoServerListener listener) {
        List<MultipartBody.Part> parts = signedParts(info.uid, PATH_EDIT);
        // A null name is left out rather than sent empty, and birthTime is left out while it holds
        // Long.MIN_VALUE; gender is always sent, whatever its value.
        if (info.userName != null) {
            parts.add(MultipartBody.Part.createFormData("userName", info.userName));
        }
        parts.add(MultipartBody.Part.createFormData("gender", String.valueOf(info.gender)));
        if (info.birthTime != Long.MIN_VALUE) {
            parts.add(MultipartBody.Part.createFormData("birthTime", String.valueOf(info.birthTime)));
        }
        ChallengeRetrofitManager.getInstance().editUserInfo(parts).enqueue(new NeedLoginCallback<UserInfoResponse>() {
            // Kept from onResponse so the failure callbacks, which get only a message, can still
            // pass the answer on.
            private UserInfoResponse mResponse;

            @Override
            public void onResponse(Call call, Response response) {
                mResponse = (UserInfoResponse) response.body();
                // The body is stored before super.onResponse runs, so mResponse is already set for
                // whichever callback follows.
                super.onResponse(call, response);
            }

            @Override
            protected void onSuccess(UserInfoResponse response) {
                listener.onUserInfoUpdateSuccess(response.data);
            }

            @Override
            protected void onError(String errorMsg) {
                // An error answer may still carry an account in data; a missing body gives null
                // for both arguments.
                listener.onUserInfoUpdateFailure(mResponse == null ? null : mResponse.data, mResponse);
            }

            @Override
            protected void onEmptyResponse(String errorMsg) {
                listener.onUserInfoUpdateFailure(null, null);
            }

            @Override
            protected void onTokenInvalid() {
                // An invalid token is reported as an ordinary failure, with whatever answer
                // arrived.
                listener.onUserInfoUpdateFailure(null, mResponse);
            }
        });
    }

    /**
     * Uploads a JPEG as the account's head image; on success the account gets the image list the
     * server answers with.
     */
    public static void editHeadImage(final UserInfo info, byte[] jpeg, final OnUserInfoServerListener listener) {
        List<MultipartBody.Part> parts = signedParts(info.uid, PATH_EDIT_HEAD_IMAGE);
        // The bytes are sent as a form file named head.jpg with type image/jpeg, whatever format
        // the picked image has.
        parts.add(MultipartBody.Part.createFormData("file", "head.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), jpeg)));
        ChallengeRetrofitManager.getInstance().editHeadImage(parts).enqueue(new NeedLoginCallback<ResultImageList>() {
            @Override
            public void onResponse(Call call, Response response) {
                ResultImageList body = (ResultImageList) response.body();
                // The illegal-picture flag is set or cleared on every answer, before success or
                // failure is handled, so it reflects only the latest upload; a null body clears
                // it.
                UserProfileEditHistory.getInstance().setHeadImageIllegal(body != null
                        && body.code == ChallengeAPIService.RESPONSE_CODE_ILLEGAL_PIC);
                super.onResponse(call, response);
            }

            @Override
            protected void onSuccess(ResultImageList response) {
                // The list is written into the caller's info, and that same info object is what
                // success hands back.
                info.headImg = new ArrayList<String>(response.data);
                listener.onUserInfoUpdateSuccess(info);
            }

            @Override
            protected void onError(String errorMsg) {
                // Unlike editUserInfo, every failure here passes nulls; a refused picture is known
                // only through UserProfileEditHistory.isHeadImageIllegal.
                listener.onUserInfoUpdateFailure(null, null);
            }

            @Override
            protected void onEmptyResponse(String errorMsg) {
                listener.onUserInfoUpdateFailure(null, null);
            }

            @Override
            protected void onTokenInvalid() {
                listener.onUserInfoUpdateFailure(null, null);
            }
        });
    }

    private static List<MultipartBody.Part> signedParts(String uid, String path) {
        List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
        // A null uid is sent as an empty field rather than left out.
        parts.add(MultipartBody.Part.createFormData("uid", uid == null ? "" : uid));
        parts.add(MultipartBody.Part.createFormData("sign", UserManager.sign(path)));
        return parts;
    }
}
