/*
 * Retrofit interface for the sign-in endpoint. Each call posts a form to userApi/login, resolved
 * against the client's base url, and the answer is converted into a UserBaseModel wrapping a
 * LoginResultModel.
 */
package com.cydelor.login.server;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginServiceAPI {
    /**
     * The body is form-urlencoded with one pair per Field. Retrofit leaves out a Field whose value
     * is null, while the int fields are always sent. The path has no leading slash, so it is
     * appended to the base url's path, which Retrofit requires to end in a slash.
     */
    @FormUrlEncoded
    @POST("userApi/login")
    Call<UserBaseModel<LoginResultModel>> login(@Field("loginType") int loginType,
                                                @Field("openId") String openId,
                                                @Field("accessToken") String accessToken,
                                                @Field("userName") String userName,
                                                @Field("headImg") String headImg,
                                                @Field("email") String email,
                                                @Field("gender") int gender,
                                                @Field("countryCode") String countryCode,
                                                @Field("lang") String lang,
                                                @Field("deviceId") String deviceId,
                                                @Field("birthday") String birthday,
                                                @Field("pushToken") String pushToken,
                                                @Field("platform") int platform,
                                                @Field("appVersion") String appVersion,
                                                @Field("packageName") String packageName,
                                                @Field("channel") String channel,
                                                @Field("appFlag") int appFlag);
}
