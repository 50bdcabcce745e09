/*
 * Decides the host by a prefix test on the running package name, so any package name that begins
 * with the constant counts, longer ones included.
 */
package com.cydelor.challenge.utils;

import android.content.Context;

/**
 * Tells the selfie app, which hosts the social module, from a stand-alone social app.
 */
public class VersionManager {
    private static final String SELFIE_PACKAGE = "com.melnetor.selfie";

    public static boolean isSelfie(Context context) {
        return context.getPackageName().startsWith(SELFIE_PACKAGE);
    }
}
