/*
 * Sends user reports and appeals against a rejected head image to the server through
 * ChallengeRetrofitManager. Both methods stop at once when the network is down. Otherwise they
 * sign the request path with UserManager.sign, enqueue the call asynchronously and only log the
 * outcome. Both then show a success toast right after enqueueing, before any response arrives.
 */
package com.cydelor.challenge.manager;

import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.response.ResultInfo;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportManager {

    /**
     * When offline, this returns with no request and no toast. Without an account, uid and sign
     * stay null and the report is still sent.
     */
    public static void report(final Context context, String uid, int reportType, String content) {
        if (CacheUtil.isNetworkDisconnect(context)) {
            return;
        }
        UserInfo info = UserManager.getInstance().getMyAccount();
        String sign = null;
        String myUid = null;
        if (info != null) {
            myUid = info.uid;
            sign = UserManager.sign("/userApi/report");
        }
        ChallengeRetrofitManager.getInstance()
                .report(reportType, uid, content, myUid, sign)
                .enqueue(new Callback<UserBaseModel<String>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<String>> call,
                            Response<UserBaseModel<String>> response) {
                        // Only the returned data is logged; the response has no other effect.
                        if (response.body() != null) {
                            LogUtils.d("ReportManager", String.format("report onResponse:%s",
                                    response.body().data));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                        LogUtils.d("ReportManager", "report Failure");
                    }
                });

        // The toast does not wait for the request, so it shows even when the call later fails.
        ToastUtils
                .showShortToast(context, context.getResources().getString(R.string.dialog_report_success_msg));
    }

    public static void appealIllegalPic(final Context context, int position) {
        if (CacheUtil.isNetworkDisconnect(context)) {
            return;
        }
        // info is dereferenced directly, so this needs a signed-in account. The url sent is the
        // head image at position in that account's list.
        UserInfo info = UserManager.getInstance().getMyAccount();
        String myUid = info.uid;
        String url = info.getHeadImageList().get(position);
        String sign = UserManager.sign("/snsUserApi/sueHeadImg");
        ChallengeRetrofitManager.getInstance()
                .sueHeadImg(myUid, url, sign)
                .enqueue(new Callback<ResultInfo>() {
                    @Override
                    public void onResponse(Call<ResultInfo> call,
                            Response<ResultInfo> response) {
                        if (response.body() != null) {
                            LogUtils.d("ReportManager", String.format("appealIllegalPic onResponse:%s",
                                    response.body().isSuccess()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultInfo> call, Throwable t) {
                        LogUtils.d("ReportManager", "appealIllegalPic Failure");
                    }
                });

        ToastUtils
                .showLongToast(context, R.string.illegal_pic_report_succeed);
    }
}
