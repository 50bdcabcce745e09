/*
 * Reads and writes the module's small settings as ints or longs in one private preferences file.
 * Each accessor fetches the preferences again through sp, so no state is held in this class.
 * Absent keys fall back to a default: most switches read 0 (off), while the permission tips
 * default to 1 (show). Writes use apply, so the new value is visible to later reads at once and
 * reaches disk in the background.
 */
package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The social module's settings, kept in the "challenge_config" preferences.
 */
public class ConfigManager {
    private static final String SP_NAME = "challenge_config";
    public static final String KEY_SHOW_ME_GENDER = "setting_show_me_gender";
    public static final String KEY_PERMISSION_TIPS = "permission_tips";
    /**
     * Remote switches, 1 for on; ChallengeFireBaseUtil stores them.
     */
    public static final String KEY_PROFILE_TEST = "profile_test_enable";
    public static final String KEY_BIRTHDAY = "birthday_enable";
    private static final String KEY_LIKE_DIALOG = "like_dialog_shown";
    /**
     * Formatted with uid then friendUid, e.g. uid "a" and friend "b" give "sync_start_a_b".
     * Swapping the two arguments addresses a different key.
     */
    private static final String KEY_SYNC_START = "sync_start_%s_%s";
    private static final String KEY_SYNC_END = "sync_end_%s_%s";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every int setting passes through this getter and setValue, including the booleans, which are
     * stored as 1 or 0.
     */
    public static int getValue(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * 0 both, 1 male, 2 female.
     */
    public static int getShowMeGender(Context context) {
        return getValue(context, KEY_SHOW_ME_GENDER, 0);
    }

    public static void setShowMeGender(Context context, int gender) {
        setValue(context, KEY_SHOW_ME_GENDER, gender);
    }

    /**
     * The permission tips show once: true until savePermissionTips has run.
     */
    public static boolean showPermissionTips(Context context) {
        // The default of 1 means a fresh install shows the tips. After savePermissionTips stores
        // 0, they stay hidden until the preferences are cleared.
        return getValue(context, KEY_PERMISSION_TIPS, 1) == 1;
    }

    public static void savePermissionTips(Context context) {
        setValue(context, KEY_PERMISSION_TIPS, 0);
    }

    public static boolean hasProfileTestEnable(Context context) {
        // Only a stored 1 counts as on. A missing key or any other number reads as off.
        return getValue(context, KEY_PROFILE_TEST, 0) == 1;
    }

    public static boolean hasBirthdayEnable(Context context) {
        return getValue(context, KEY_BIRTHDAY, 0) == 1;
    }

    /**
     * Whether the tips of the liked number were shown.
     */
    public static boolean hasShownLikeDialog(Context context) {
        return getValue(context, KEY_LIKE_DIALOG, 0) == 1;
    }

    public static void saveLikeDialogState(Context context, boolean shown) {
        // The flag is stored as an int so that hasShownLikeDialog can read it with the same
        // getter.
        setValue(context, KEY_LIKE_DIALOG, shown ? 1 : 0);
    }

    /**
     * The window of the chat of uid and friendUid that the local history holds as the server has
     * it, in seconds; 0 while none was synced.
     */
    public static long getSyncStartTime(Context context, String uid, String friendUid) {
        return sp(context).getLong(String.format(KEY_SYNC_START, uid, friendUid), 0);
    }

    public static void saveSyncStartTime(Context context, String uid, String friendUid, long time) {
        // The time is stored as given, with no check against the end time. Callers keep start and
        // end consistent themselves.
        sp(context).edit().putLong(String.format(KEY_SYNC_START, uid, friendUid), time).apply();
    }

    public static long getSyncEndTime(Context context, String uid, String friendUid) {
        return sp(context).getLong(String.format(KEY_SYNC_END, uid, friendUid), 0);
    }

    public static void saveSyncEndTime(Context context, String uid, String friendUid, long time) {
        sp(context).edit().putLong(String.format(KEY_SYNC_END, uid, friendUid), time).apply();
    }
}
