/*
 * Receives Firebase instance-id token refreshes, keeps the newest non-empty token in a static
 * field, and reports the token to the chat server for the logged-in user. onTokenRefresh reads the
 * token, updates firebaseToken, then calls sendRegistrationToServer. That method builds a signed
 * Retrofit call and logs the result asynchronously. Nothing is sent unless stored user info has
 * both a uid and a session token.
 */
package com.cydelor.challenge.push.pushCore;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FireBasePushInstanceIdService extends FirebaseInstanceIdService {

	private final static String TAG = "appPush";

	/**
	 * Shared by the whole process. It starts as an empty string so equals is never called on null,
	 * and it is only replaced by a non-empty token that differs from the stored one.
	 */
	public static String firebaseToken = "";

	@Override
	public void onTokenRefresh() {

		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		LogUtils.d(TAG, "Refreshed token: " + refreshedToken);

		if (!StringUtils.isEmpty(refreshedToken) && !firebaseToken.equals(refreshedToken)) {
			firebaseToken = refreshedToken;
		}

		// Runs on every refresh, not only when firebaseToken changed, and sends the value just
		// read.
		sendRegistrationToServer(refreshedToken);
	}

	private void sendRegistrationToServer(String refreshedToken) {
		UserInfo userInfo = UfotoLoginManager.getUserInfoFromAsset(getApplicationContext());
		// Without a stored uid and session token there is no user to bind the push token to, so
		// the method returns quietly.
		if (userInfo == null || StringUtils.isEmpty(userInfo.uid) || StringUtils.isEmpty(userInfo.token)) {
			return;
		}
		String uid = userInfo.uid;
		// This string is signed by UserManager.sign, and the result travels in the refreshToken
		// call's sign header.
		String path = "/chatApi/refreshChatToken";
		ChallengeAPIService service = ChallengeRetrofitManager.getInstance();
		// enqueue returns at once and the callbacks run later; they only log, and nothing retries.
		service.refreshToken(uid, refreshedToken, UserManager.getInstance().sign(path)).enqueue(
				new Callback<UserBaseModel<String>>() {
					@Override
					public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
						LogUtils.logNetData(response);
						if (response != null && response.body() != null) {
							UserBaseModel<String> model = response.body();
							// A body whose code is not RESPONSE_CODE_SUCCESS (200) is logged as a
							// failure even though the HTTP exchange worked.
							if (model.code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
								LogUtils.d("message", "refresh token success");
							} else {
								LogUtils.d("message", "refresh token fail");
							}
						} else {
							LogUtils.d("message", "refresh token fail");
						}
					}

					@Override
					public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
						LogUtils.d("message", "refresh token fail");
					}
				}
		);
	}
}
