package com.melnetor.selfie;

import android.app.Application;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.PushManager;

/**
 * The app's start: the settings and the signed-in account that pages and push services read, and
 * the push module (click receiver, Firebase) with the app icon as the notifications' icon.
 */
public class SelfieApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().init(this);
        UserManager.getInstance().init(this);
        PushManager.init(this, R.drawable.ic_launcher);
    }
}
