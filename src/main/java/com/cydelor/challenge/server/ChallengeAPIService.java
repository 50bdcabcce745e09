/*
 * Declares the Retrofit contract for the profile, matching, chat, report and purchase endpoints.
 * Each method maps to a relative path with query, form, multipart or header parameters, and
 * returns a Call that the caller must execute or enqueue. Instances come from
 * ChallengeRetrofitManager.getInstance, which sets the base URL these paths resolve against.
 * Nearly every call takes the caller's uid and a "sign" header value;
 * FireBasePushInstanceIdService gets that value from UserManager.sign over the endpoint path.
 * Bodies are UserBaseModel, CommonResponse or result classes, and a UserBaseModel's code field is
 * compared with the RESPONSE_CODE_* constants, as NeedLoginCallback does.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.CommonResponse;
import com.cydelor.challenge.server.response.ResultImageList;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.login.model.Hobbies;
import com.cydelor.login.server.UserBaseModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ChallengeAPIService {

    /**
     * These codes are read from the body's code field, not the HTTP status, and NeedLoginCallback
     * also accepts code 0 as success.
     */
    public static final int RESPONSE_CODE_SUCCESS = 200;

    /**
     * NeedLoginCallback declares its own copies of 200 and 301 instead of referencing these
     * constants, so editing a value here does not change how it routes responses.
     */
    public static final int RESPONSE_CODE_TOKEN_INVALID = 301;

    /**
     * The business codes are not declared in numeric order: 1001 comes after 1002 to 1004, so
     * compare against the constants rather than ranges.
     */
    public static final int RESPONSE_CODE_NOT_FRIENDS = 401;

    public static final int RESPONSE_CODE_HAS_LIKED = 1002;
    //点赞 重复点赞，错误码为1002

    public static final int RESPONSE_CODE_INCOMPLETE_INFO = 1003;

    public static final int RESPONSE_CODE_ILLEGAL_PIC = 1004;

    public static final int RESPONSE_CODE_OUT_OF_USE = 1001;

    /**
     * 上传照片
     *
     * multipart/form-data
     *
     * /snsUserApi/editHeadImage
     */
    @Multipart
    @POST            (   "snsUserApi/editHeadImage"           )
    Call<ResultImageList> editHeadImage(@Part List<MultipartBody.Part> parts);

    /**
     * 编辑用户信息
     *
     * multipart/form-data
     *
     * /snsUserApi/edit
     */
    @Multipart
    @POST            (   "snsUserApi/edit"           )
    Call<UserInfoResponse> editUserInfo(@Part List<MultipartBody.Part> parts);

    /**
     * 获取某用户的挑战图片
     *
     * @param targetId 目标用户ID
     *
     * /snsUserApi/listChallengeThumb/{targetUserId}
     */
    @GET   ("snsUserApi/listChallengeThumb/{targetUserId}")
    Call<ResultImageList> getGalleryImgList(@Path("targetUserId") String targetId,
                                            @Query("uid")String uid,
                                            @Header("sign")String sign);

    /**
     * 获取用户头像
     */
    @GET   ("snsUserApi/listHeadImg/{targetUserId}")
    Call<ResultImageList> getHeadImgList(@Path("targetUserId") String targetId,
                                            @Query("uid")String uid,
                                            @Header("sign")String sign);

    /**
     * Sends every map entry as a query parameter and declares no sign header. The overload below
     * sends uid and sign explicitly, and both hit the same path.
     */
    @GET   ("snsUserApi/beLikedNum")
    Call<ResultInfo> getUserInfoLikeNum(@QueryMap Map<String, String> params);

    /**
     * Same endpoint as the map variant, with the parameters fixed at uid plus the signed header.
     */
    @GET   ("snsUserApi/beLikedNum")
    Call<ResultInfo> getUserInfoLikeNum(@Query("uid") String uid, @Header("sign") String sign);

    /**
     * 举报头像
     */
    @GET   ("snsUserApi/sueHeadImg")
    Call<ResultInfo> sueHeadImg(@Query("uid")String uid,
                                  @Query("url")String url,
                                  @Header("sign")String sign);


    /**
     * 初始化喜欢统计数据
     */
    @GET("snsActApi/likeStat")
    Call<UserBaseModel<ChallengeInitResult>> initData(@Query("uid") String uid, @Header("sign") String sign);

    /**
     * 刷新消息 token
     */
    @GET    ("chatApi/refreshChatToken")
    Call<UserBaseModel<String>> refreshToken(@Query("uid")String  uid,
                                             @Query("token")String  token,
                                             @Header("sign")String  sign);

    /**
     * getRecommend is the only endpoint here with an api-version header, and its value comes from
     * the apiVersion argument, for example this constant. The same method also takes the age
     * range, gender, country code and distance as query parameters alongside page and pageSize.
     */
    String RECOMMOND_API_VERSION = "v1";

    /**
     * 获取推荐列表
     */
    @GET("snsActApi/recommend")
    Call<UserBaseModel<List<MatchUser>>> getRecommend(@Query("uid") String uid,
                                                      @Query("page") int page, @Query("pageSize") int pageSize,
                                                      @Query("longitude") String longitude, @Query("latitude") String latitude,
                                                      @Query("startAge") int startAge, @Query("endAge") int endAge,
                                                      @Query("gender") int gender, @Query("countryCode") String countryCode,
                                                      @Query("distance") int distance,
                                                      @Header("sign") String sign,
                                                      @Header("api-version") String apiVersion);

    /**
     * Values for like()'s type query; superLike also takes a type, but no constants are declared
     * for it.
     */
    int LIKE_TYPE_LIKE = 1;
    int LIKE_TYPE_UNLIKE = 2;

    /**
     *  点赞、点踩
     *  type 1 点赞，2 点踩
     */
    @GET("snsActApi/like")
    Call<UserBaseModel<LikeResult>> like(@Query("type") int type, @Query("fUid") String fUid,
                                       @Query("uid") String uid, @Header("sign") String sign);

    //type 1赞 2踩 3超级赞
    int CANCEL_TYPE_LIKE = 1;
    /**
     * CANCEL_TYPE_* belong to cancel(). They share 1 and 2 with LIKE_TYPE_*, but the two sets are
     * separate, and 3 exists only here.
     */
    int CANCEL_TYPE_DISLIKE = 2;
    int CANCEL_TYPE_SUPERLIKE = 3;
    /**
     * type 1赞 2踩 3超级赞
     * 取消喜欢
     */
    @GET("snsActApi/cancel")
    Call<UserBaseModel<LikeResult>> cancel(@Query("type") int type, @Query("fUid") String fUid,
                                         @Query("uid") String uid, @Header("sign") String sign);

    /**
     * 超级赞
     */
    @GET("snsActApi/superLike")
    Call<UserBaseModel<LikeResult>> superLike(@Query("type") int type, @Query("fUid") String fUid,
                                              @Query("uid") String uid, @Header("sign") String sign);

    /**
     * 拉取好友列表
     *
     * @param fType 见 FRIEND_LIST_TYPE_*
     */
    @GET("chatApi/friendList")
    Call<UserBaseModel<List<MatchUser>>> getFriendList(@Query("fType") int fType,
                                        @Query("uid")String  uid,
                                        @Header("sign")String  sign);

    /**
     * 上传聊天图片
     * multipart/form-data
     * /chatApi/uploadChatImg
     */
    @Multipart
    @POST("chatApi/uploadChatImg")
    Call<UserBaseModel<String>> uploadChatImg(@Part MultipartBody.Part file,
                                                                  @Header("uid")String uid,
                                                                  @Header("sign")String sign);
    /**
     * Pages one conversation by toUid with page and pageSize. getMessageListByTime instead filters
     * by a startTime and endTime range and sends uid both as a header and as a query parameter.
     */
    @GET("chatApi/listChatMsg")
    Call<UserBaseModel<List<ChatMessageModel>>> getMessageList(@Query("toUid") String toUid,
                                                               @Query("page")int page,
                                                               @Query("pageSize")int pageSize,
                                                               @Query("uid")String uid,
                                                               @Header("sign")String sign);

    /**
     * FRIEND_LIST_TYPE_* are the fType values accepted by getFriendList.
     */
    int FRIEND_LIST_TYPE_ALL = 0;
    //fType => 0 获取全部，1 获取新匹配，2 获取历史聊天

    int FRIEND_LIST_TYPE_IS_NEW = 1;

    int FRIEND_LIST_TYPE_CHAT_LIST = 2;

    /**
     * REPORT_TYPE_* go into report()'s type form field; the reason text travels separately in
     * detail.
     */
    int REPORT_TYPE_ILLEGAL = 0;
    int REPORT_TYPE_BAD = 1;
    int REPORT_TYPE_OTHER = 2;

    /**
     * 开始聊天
     */
    @GET("chatApi/inform")
    Call<UserBaseModel<String>> startChat(@Query("fUid") String  fUid,
                                          @Query("uid")String  uid,
                                          @Header("sign")String  sign);

    /**
     * 举报
     * type 0非法举报，1恶意举报，2其他举报
     * @param detail 举报原因描述
     */
    @FormUrlEncoded
    @POST("userApi/report")
    Call<UserBaseModel<String>> report(@Field("type") int type, @Field("reportUid") String reportUid,
                                       @Field("detail") String detail,
                                       @Field("uid") String uid, @Header("sign") String sign);

    /**
     * 发送消息
     */
    @FormUrlEncoded
    @POST("chatApi/sendMsg")
    Call<UserBaseModel<String>> sendMessage(@Field("uid") String fromUid,
                                            @Field("toUid") String toUid,
                                            @Field("msg") String msg,
                                            @Field("msgType") int msgType,
                                            @Header("sign") String  sign);

    /**
     * 根据时间查询消息用
     */
    @GET("chatApi/listChatMsgByTime")
    Call<UserBaseModel<List<ChatMessageModel>>> getMessageListByTime(@Header("uid")String  uid1,
                                                                    @Header("sign")String  sign,
                                                                    @Query("toUid") String  toUid,
                                                                    @Query("startTime") long  startTime,
                                                                    @Query("endTime")  long  endTime,
                                                                    @Query("uid")  String uid);

    /**
     * 上传聊天语音
     * chatApi/uploadChatVoice
     */
    @Multipart
    @POST("chatApi/uploadChatVoice")
    Call<UserBaseModel<String>> uploadChatVoice(@Part MultipartBody.Part file,
                                              @Header("uid")String uid,
                                              @Header("sign")String sign);

    /**
     * chatApi/cancelMatch
     * 取消匹配
     */
    @GET("chatApi/cancelMatch")
    Call<UserBaseModel<String>> cancelMatch(@Query("fUid") String fUid,
                                          @Query("uid") String uid,
                                          @Header("sign") String sign);

    /**
     * 已读标识
     * fid 好友ID
     * msgTime 消息的时间戳
     */
    @FormUrlEncoded
    @POST("chatApi/msgRead")
    Call<UserBaseModel<String>> reportMsgRead(@Field("fid") String  fid,
                                                @Field("msgTime") long  msgTime,
                                              @Field("uid") String uid,
                                              @Header("sign") String  sign);

    /**
     * TOPPER_TYPE_* are the only two type values declared for topper(); the int goes out
     * unchecked, so any other value is left to the server.
     */
    int TOPPER_TYPE_CANCEL = 0;
    int TOPPER_TYPE_TOP = 1;

    /**
     * 置顶 / 取消置顶
     * type 见 TOPPER_TYPE_*
     */
    @GET("chatApi/topper")
    Call<UserBaseModel<String>> topper(@Query("type") int type, @Query("fUid") String fUid,
                                       @Query("uid") String uid, @Header("sign") String sign);

    /**
     * Sends the package name, product id and purchase token as query parameters along with uid and
     * sign, and wraps a Boolean result in UserBaseModel.
     */
    @GET("snsActApi/buyLike")
    Call<UserBaseModel<Boolean>> buyLike(@Query("packageName") String packageName, @Query("productId") String productId,
                                  @Query("token") String token, @Query("uid") String uid, @Header("sign") String sign);

    /**
     * Same parameter shape and Boolean result as buyLike, on the super-like purchase path.
     */
    @GET("snsActApi/buySuperLike")
    Call<UserBaseModel<Boolean>> buySuperLike(@Query("packageName") String packageName, @Query("productId") String productId,
                                      @Query("token") String token, @Query("uid") String uid, @Header("sign") String sign);

    /**
     * Same parameter shape and Boolean result as buyLike, on the cancel purchase path.
     */
    @GET("snsActApi/buyCancel")
    Call<UserBaseModel<Boolean>> buyCancel(@Query("packageName") String packageName, @Query("productId") String productId,
                                     @Query("token") String token, @Query("uid") String uid, @Header("sign") String sign);

    /**
     * 获取全部兴趣标签
     */
    @GET("snsUserApi/interest/categoryTags")
    Call<CommonResponse<List<Hobbies>>> getAllHobbies(@Query("uid") String uid,
                                        @Header("sign") String sign);
}
