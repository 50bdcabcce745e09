/*
 * Sets up the app-wide singletons once per process, before any activity runs, so pages and push
 * code find settings and the signed-in account ready.
 */
package com.melnetor.selfie;

import android.app.Application;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.PushManager;
import com.melnetor.util.CommonConfig;

/**
 * The app's start: the settings and the signed-in account that pages and push services read, and
 * the push module (click receiver, Firebase) with the app icon as the notifications' icon, and the
 * country code that the config server is sent.
 */
public class SelfieApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Settings and the account are set up before push, and the country-code request then runs
        // in the background without holding up start-up.
        AppConfig.getInstance().init(this);
        UserManager.getInstance().init(this);
        PushManager.init(this, R.drawable.ic_launcher);
        CommonConfig.getInstance(this).updateCountryCode();
    }
}
