/*
 * Thin entry points for profile work. Edits and photo uploads are passed to UserInfoEditServer
 * with the caller's listener. The liked count is fetched with an asynchronous Retrofit call, and
 * its result is reduced to a single success or failure callback.
 */
package com.cydelor.challenge.manager;

import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.login.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Saves profile edits of the signed-in account on the server, and reads how many users liked it.
 */
public class UserProfileManager {
    public static void updateUserInfo(UserInfo info, UserInfoEditServer.OnUserInfoServerListener listener) {
        UserInfoEditServer.editUserInfo(info, listener);
    }

    public static void updateHeadImage(UserInfo info, byte[] jpeg, UserInfoEditServer.OnUserInfoServerListener listener) {
        UserInfoEditServer.editHeadImage(info, jpeg, listener);
    }

    /**
     * Asks snsUserApi/beLikedNum for the number of users who liked uid; token is the account's,
     * which UserManager.sign signs with.
     */
    public static void getUserBeLikedNum(String uid, String token, final OnUserInfoLikeNumCallback callback) {
        // The signature is computed from the path and the account that UserManager currently
        // holds, not from the token argument. enqueue returns at once, and the callback runs when
        // the call completes.
        ChallengeRetrofitManager.getInstance().getUserInfoLikeNum(uid, UserManager.sign("/snsUserApi/beLikedNum"))
                .enqueue(new Callback<ResultInfo>() {
                    @Override
                    public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                        // Success needs a body, isSuccess, and data that is a Number. Any numeric
                        // type is turned into a long, so 12.0 becomes 12. A missing body or
                        // non-numeric data goes to onFailure.
                        if (response.body() != null && response.body().isSuccess() && response.body().data instanceof Number) {
                            callback.onSucceed(((Number) response.body().data).longValue());
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultInfo> call, Throwable t) {
                        // Network and parse failures reach the same onFailure as a rejected
                        // answer, so callers cannot tell them apart.
                        callback.onFailure();
                    }
                });
    }

    public interface OnUserInfoLikeNumCallback {
        void onSucceed(long likeNum);

        void onFailure();
    }
}
