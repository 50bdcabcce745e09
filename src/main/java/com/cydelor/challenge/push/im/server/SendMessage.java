/*
 * Sends chat messages to the server through Retrofit and reports outcomes to FireBaseMessagingData
 * listeners. sendMessage posts the message, and on the asynchronous reply it moves type from
 * sending to success or fail, adopts the server time when one is given, and updates the message
 * history. sendImage and sendVoice first upload a local file. Only when the upload succeeds do
 * they put the returned data into the body and pass the same message to sendMessage, so upload
 * failures reach listeners but not the history. Every callback changes the caller's message object
 * in place.
 */
package com.cydelor.challenge.push.im.server;

import android.content.Context;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.UserBaseModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessage {

    public static void sendMessage(Context context, ChatMessageModel message, String token) {
        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
        // The snapshot is taken after type is set to sending, so m keeps the pre-reply state, with
        // the local sendTime. It is passed to updateMessageHistory next to the changed message, so
        // the history gets both the state before the reply and the state after it.
        final ChatMessageModel m = message.copy();
        ChallengeAPIService serviceChat = ChallengeRetrofitManager.getInstance();
        // The request reads the message's fields now, and the signature covers this endpoint's
        // path.
        Call<UserBaseModel<String>> call = serviceChat.sendMessage(message.fromUid, message.toUid, message.body,message.msgType, UserManager.getInstance().sign("/chatApi/sendMsg"));
        call.enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                // A missing response or body is reported with code 500, the same code onFailure
                // uses for transport errors.
                if (response != null && response.body() != null) {
                    if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        try {
                            // Empty data skips parsing and keeps the local sendTime. Otherwise
                            // "time" from the JSON becomes the send time, so {"time":"42"} sets
                            // sendTime to 42, and the fallback "0" would set it to 0.
                            if (!StringUtils.isEmpty(response.body().data)) {
                                JSONObject jOBJ = new JSONObject(response.body().data);
                                message.sendTime = Long.parseLong(JsonUtils.getStringFromJSON(jOBJ, "time", "0"));
                            }
                        } catch (NumberFormatException e) {
                            // keep the local send time
                        } catch (JSONException e) {
                            // keep the local send time
                        }
                        // The history receives the message as sent, whether or not a page
                        // listens.
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                        // Listeners are optional. Each notification first checks hasListener,
                        // while the state change above happens regardless.
                        if (FireBaseMessagingData.hasListener()) {
                            FireBaseMessagingData.onSendSuccess(message);
                        }

                    } else {
                        // A server rejection passes the server's own code to listeners, unlike the
                        // fixed 500 used when no body arrives.
                        message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                        if (FireBaseMessagingData.hasListener()) {
                            FireBaseMessagingData.onError(response.body().code, message);
                        }
                    }
                } else {
                    message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onError(500, message);
                    }
                }
                // Runs on every response path, so the history always sees the final state, success
                // or failure.
                MessageUtil.updateMessageHistory(message.fromUid, message.toUid, m, message);
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                // Network errors and exceptions land here. The message is marked failed and the
                // history is updated just as in onResponse.
                message.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                if (FireBaseMessagingData.hasListener()) {
                    FireBaseMessagingData.onError(500, message);
                }
                MessageUtil.updateMessageHistory(message.fromUid, message.toUid, m, message);
            }
        });

    }

    public static void sendImage(final Context context, final ChatMessageModel message, final String token, String filePath) {

        File file = new File(filePath);
        // A missing file stops before any request. Listeners get code 100, and the message's type
        // and history stay untouched.
        if (!file.exists()) {
            if (FireBaseMessagingData.hasListener()) {
                FireBaseMessagingData.onError(100, message);
            }

            return;
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        // This signature covers the upload path; the chat send is signed separately inside
        // sendMessage.
        Call<UserBaseModel<String>> call = service.uploadChatImg(body, message.fromUid, UserManager.getInstance().sign("/chatApi/uploadChatImg"));
        call.enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        // The upload reply's data replaces the body, and then the same object goes
                        // through the normal send, which sets its type and history.
                        message.body = response.body().data;
                        sendMessage(context, message, token);
                    } else {
                        // Any upload failure reports 500 and leaves type as it was, because only
                        // sendMessage changes type and history.
                        if (FireBaseMessagingData.hasListener()) {
                            FireBaseMessagingData.onError(500, message);
                        }
                    }
                } else {
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onError(500, message);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.e("network", t.getMessage());

                if (FireBaseMessagingData.hasListener()) {
                    FireBaseMessagingData.onError(500, message);
                }
            }
        });
    }


    public static void sendVoice(final Context context, final ChatMessageModel message, final String token, String filePath, final int length) {
        File file = new File(filePath);
        if (!file.exists()) {
            if (FireBaseMessagingData.hasListener()) {
                FireBaseMessagingData.onError(100, message);
            }

            return;
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
        // The voice part is named "file", where the image upload uses "image".
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        Call<UserBaseModel<String>> call = service.uploadChatVoice(body, message.fromUid, UserManager.getInstance().sign("/chatApi/uploadChatVoice"));
        call.enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        message.msgType = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                        // The body becomes a JSON object with the uploaded data under "url" and
                        // the duration as a string under "length". Data "a" with length 12 gives
                        // {"url":"a","length":"12"}, though HashMap does not fix the key order.
                        Map<String, String> map = new HashMap<>();
                        map.put("url", response.body().data);
                        map.put("length", "" + length);
                        message.body = new JSONObject(map).toString();
                        sendMessage(context, message, token);
                    } else {
                        if (FireBaseMessagingData.hasListener()) {
                            FireBaseMessagingData.onError(500, message);
                        }
                    }
                } else {
                    if (FireBaseMessagingData.hasListener()) {
                        FireBaseMessagingData.onError(500, message);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.e("network", t.getMessage());

                // As with images, a failed voice upload only notifies listeners; nothing is sent
                // and no history is written.
                if (FireBaseMessagingData.hasListener()) {
                    FireBaseMessagingData.onError(500, message);
                }
            }
        });
    }

}
