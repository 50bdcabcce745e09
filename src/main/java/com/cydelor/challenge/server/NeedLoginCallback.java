/*
 * A base Retrofit callback that routes each response by the code in its UserBaseModel body to one
 * of four abstract hooks: onSuccess, onError, onEmptyResponse and onTokenInvalid. Subclasses
 * implement only those hooks. Transport failures and unrecognised codes both reach onError.
 */
package com.cydelor.challenge.server;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class NeedLoginCallback<T extends UserBaseModel> implements Callback<T> {

    private static final int RESPONSE_CODE_SUCCESS = 200;
    private static final int RESPONSE_CODE_TOKEN_INVALID = 301;
    private static final String ERROR_MSG_TOKEN_INVALID = "token 失效";

    /**
     * Code 0 counts as success alongside 200, so both reach onSuccess.
     */
    private static final int RESPONSE_CODE_DEFAULT = 0;

    @Override
    public void onResponse(Call call, Response response) {

        //Log
        LogUtils.d("netWork","=====================================");
        LogUtils.d("netWork",response.raw().request().url().uri().toString());
        LogUtils.d("netWork",response.body());
        LogUtils.d("netWork","=====================================");

        if (response != null && response.body() != null) {
            UserBaseModel model = (UserBaseModel) response.body();
            // Code 301 is checked first and gets its own hook, so subclasses handle it apart from
            // other errors.
            if (model.code == RESPONSE_CODE_TOKEN_INVALID) {
                onTokenInvalid();
            } else if (model.code == RESPONSE_CODE_DEFAULT || model.code == RESPONSE_CODE_SUCCESS) {
                onSuccess((T) model);
            } else {
                // Any other code passes the server's message to onError; for example, code 1002
                // becomes onError(model.message).
                onError(model.message);
            }
        } else {
            // Covers a missing body, including HTTP error statuses, for which Retrofit's body()
            // returns null.
            onEmptyResponse("response is empty");
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Network and conversion failures pass the Throwable's message, which can be null.
        onError(t.getMessage());
    }

    protected abstract void onSuccess(T response);

    protected abstract void onError(String errorMsg);

    protected abstract void onEmptyResponse(String errorMsg);

    protected abstract void onTokenInvalid();
}
