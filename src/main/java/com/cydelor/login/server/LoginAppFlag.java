/*
 * Maps each app variant to a fixed int code. The code is kept apart from the ordinal, so
 * reordering the constants keeps the codes.
 */
package com.cydelor.login.server;

/**
 * The app a sign-in is made for; config.json names it by appFlag.
 */
public enum LoginAppFlag {
    OTHER(0),
    APP_SOCIAL(1),
    APP_SWEET_SOCIAL(2),
    APP_SWEET_CHL(3);

    public final int appFlag;

    LoginAppFlag(int appFlag) {
        this.appFlag = appFlag;
    }
}
