/*
 * Keeps one shared Retrofit client built from a static base url and connect timeout. Changing
 * either setting drops the cached client, so the next getInstance builds a new one with the new
 * values. setmBaseUrl must run before the first getInstance, because the client is built from
 * whatever mBaseUrl holds at that moment.
 */
package com.cydelor.common.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the social module. Answers are handed to the main thread, as on
 * a device.
 */
public class RetrofitManager {
    private static String mBaseUrl;
    /**
     * Connect timeout in seconds: 10 until setConnectTimeout changes it, and read again by every
     * newInstance call.
     */
    private static int mConnectTimeout = 10;
    /**
     * The cached client; null means the next getInstance rebuilds it.
     */
    private static Retrofit mInstance;

    /**
     * A Handler on the main Looper, so every callback Retrofit passes to this executor is posted
     * to the UI thread's queue.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    public static synchronized void setmBaseUrl(String baseUrl) {
        // baseUrl must not be null, since equals is called on it. The same url keeps the cached
        // client.
        if (!baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            // Clearing the cache makes getInstance rebuild with the new url on its next call.
            mInstance = null;
        }
    }

    /**
     * In seconds.
     */
    public static synchronized void setConnectTimeout(int seconds) {
        if (seconds != mConnectTimeout) {
            mConnectTimeout = seconds;
            mInstance = null;
        }
    }

    public static synchronized Retrofit getInstance() {
        if (mInstance == null) {
            mInstance = newInstance(mBaseUrl);
        }
        return mInstance;
    }

    /**
     * Builds a new client for any base url with the current timeout, and never touches the cached
     * mInstance.
     */
    public static Retrofit newInstance(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(mConnectTimeout, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
