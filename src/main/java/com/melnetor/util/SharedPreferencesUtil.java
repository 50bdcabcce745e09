/*
 * Wraps one private preferences file with a put and a get that switch on the value's runtime type.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the app kept in one preferences file; the default's type picks the stored type.
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "selfie_pref";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Anything other than a Boolean or an Integer, Long and Float included, is stored as
            // its string form.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defValue) {
        SharedPreferences sp = sp(context);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        }
        // Any other default is cast to String, so get must be called with the same kind of default
        // as the value that was put.
        return sp.getString(key, (String) defValue);
    }
}
