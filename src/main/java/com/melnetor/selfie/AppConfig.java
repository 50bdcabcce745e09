package com.melnetor.selfie;

import com.melnetor.util.ScreenSizeUtil;

public class AppConfig {
    private static AppConfig sInstance;

    public int screenWidth = ScreenSizeUtil.getScreenWidth();

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }
}
