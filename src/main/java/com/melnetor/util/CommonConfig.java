/*
 * Keeps device-wide settings in a private preferences file behind a singleton and fills in the
 * country code from a server answer. updateCountryCode sends the app's versionCode and the
 * locale's country, and its callback writes the code to the preferences only on a good answer.
 * getCountryCode reads it back and gives null until one has been stored.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelor.service.BaseServer;
import com.cydelor.service.country.CountryCodeService;
import com.cydelor.service.country.CountryResponse;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * App-wide settings kept on the device. The country code comes from the country-code server.
 */
public class CommonConfig {
    private static final String TAG = "CommonConfig";
    private static final String PREFS_NAME = "common_config";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String COUNTRY_HOST = "app.service.example";
    private static CommonConfig sInstance;
    /**
     * Always the application context, so the singleton keeps no activity alive.
     */
    private Context mContext;
    private SharedPreferences mPreferences;

    private CommonConfig(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CommonConfig getInstance(Context context) {
        // A different application context makes a new instance; it opens the same preferences
        // file, so stored values carry over.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new CommonConfig(context);
        }
        return sInstance;
    }

    public String getCountryCode() {
        return mPreferences.getString(KEY_COUNTRY_CODE, null);
    }

    /**
     * A new Retrofit client is built on every call, with its base URL from BaseServer for the
     * COUNTRY_HOST name.
     */
    private CountryCodeService getCountryCodeService() {
        return new Retrofit.Builder()
                .baseUrl(BaseServer.getBaseUrl(COUNTRY_HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CountryCodeService.class);
    }

    /**
     * Asks the server for this device's country and stores the answer.
     */
    public void updateCountryCode() {
        getCountryCodeService().getCountryCode(ManifestUtil.getVersionCode(mContext), Locale.getDefault().getCountry())
                .enqueue(new Callback<CountryResponse>() {
                    @Override
                    public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                        CountryResponse body = response.body();
                        // An answer with no body, a nonzero code or an empty countryCode leaves
                        // the stored code as it was; apply writes in the background.
                        if (body != null && body.code == 0 && !TextUtils.isEmpty(body.countryCode)) {
                            mPreferences.edit().putString(KEY_COUNTRY_CODE, body.countryCode).apply();
                        }
                    }

                    @Override
                    public void onFailure(Call<CountryResponse> call, Throwable t) {
                        LogUtil.e(TAG, "getCountryCode failed: " + t);
                    }
                });
    }
}
