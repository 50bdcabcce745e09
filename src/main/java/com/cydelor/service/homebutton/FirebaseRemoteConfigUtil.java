/*
 * Wraps Firebase Remote Config behind a shared, lazily created instance. getRemoteConfigData
 * initializes Firebase and fetches with a one-day cache. It activates the fetched values only on
 * success and reports the outcome through RemoteConfigFetchCallBack. getConfig then reads string
 * values by key, returning null until getRemoteConfigData has been called at least once.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Firebase 配置接口类
 * FirebaseRemoteConfig
 */

public class FirebaseRemoteConfigUtil {
	private static final String TAG = "FirebaseRemoteConfig";
	private static FirebaseRemoteConfigUtil mConfig = null;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	// Default config cache to one day
	private final long REMOTE_CONFIG_CACHE_TIME = 86400;

	/**
	 * Creates the instance on the first call and returns that same one afterwards; the public
	 * constructor can still make separate instances.
	 */
	public static FirebaseRemoteConfigUtil getInstance() {
		if (mConfig == null) {
			mConfig = new FirebaseRemoteConfigUtil();
		}
		return mConfig;
	}

	public FirebaseRemoteConfigUtil() {
	}

	/**
	 * Returns null for an empty key, or before getRemoteConfigData has set mFirebaseRemoteConfig;
	 * otherwise returns whatever Firebase currently holds for the key, logged at debug level.
	 */
	public String getConfig(String key) {
		String value = null;
		if (mFirebaseRemoteConfig != null
				&& !TextUtils.isEmpty(key)) {
			value = mFirebaseRemoteConfig.getString(key);
			Log.d(TAG, key + ":" + value);
		}
		return value;
	}

	/**
	 * Get configuration file
	 * 获取远程配置文件
	 * @param context
	 * @param callBack result of fetch data; true or false
     */
	public void getRemoteConfigData(Context context, final RemoteConfigFetchCallBack callBack){
		// Runs on every call and assigns mFirebaseRemoteConfig before the fetch starts, so
		// getConfig works from here on, returning the previously active values until the fetch
		// completes.
		FirebaseApp.initializeApp(context);
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false).build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		//fetch data from firebase server;
		mFirebaseRemoteConfig.fetch(REMOTE_CONFIG_CACHE_TIME).addOnCompleteListener(
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						// Fetched values become visible to getConfig only through the activation
						// in this branch; a failed fetch leaves the previously active values in
						// place.
						if (task.isSuccessful()) {
							Log.d(TAG, "fetch onComplete success");
							mFirebaseRemoteConfig.activateFetched();
							if (callBack != null) {
								callBack.fetchCallBackResult(true);
							}
						} else if (callBack != null) {
							// Reports false for a failed fetch; with a null callback the outcome
							// is dropped.
							callBack.fetchCallBackResult(false);
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						// The complete listener above already reports a failed fetch, so the
						// callback gets false once.
					}
		});
	}



	public interface RemoteConfigFetchCallBack {
		void fetchCallBackResult(boolean isSuccess);
	}
}
