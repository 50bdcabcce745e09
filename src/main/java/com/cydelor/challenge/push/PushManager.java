/*
 * Holds push setup in static fields and wraps three separate services: registering the
 * notification-click receiver, forwarding analytics events and user properties to
 * SelfieRouterInterface, and storing per-type notification switches in the "notify_config"
 * preferences file. init stores the context that getmPackageName and receiver registration depend
 * on, and also initialises ChallengeFireBaseUtil.
 */
package com.cydelor.challenge.push;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.cydelor.challenge.utils.ChallengeFireBaseUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.LogUtils;

import java.util.Map;

public class PushManager {
    /**
     * Set only by init; while null, getmPackageName returns an empty string and no receiver is
     * registered.
     */
    public static Context mContext;
    public static int mIconID;
    /**
     * Written only by setmSmallIconID; init stores its icon in mIconID instead.
     */
    public static int mSmallIconID = -1;
    public static final String SP_NAME_CONFIG = "notify_config";
    public static final String SP_KEY_SWITCH_MATCH = "notify_match_switch";
    public static final String SP_KEY_SWITCH_MESSAGE = "notify_message_switch";
    public static final String SP_KEY_SWITCH_SUPER_LIKE = "notify_super_switch";
    /**
     * Local copies of the not-exported receiver flag and the API level from which the flagged
     * registerReceiver overload is used.
     */
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    private static final int SDK_INT_RECEIVER_EXPORT_FLAGS = 33;

    public static String getmPackageName(){
        if (mContext == null) {
            return "";
        } else {
            return mContext.getPackageName();
        }
    }

    public static void init(Context context, int smallIconID) {
        mContext = context;
        mIconID = smallIconID;
        // The receiver is registered before Firebase setup; a repeated init registers another
        // receiver, so one click broadcast would then be handled once per registration.
        registerPushClickReceiver();
        ChallengeFireBaseUtil.getInstance().init(context);
    }
    public static void setmSmallIconID(int smallIconID) {
        PushManager.mSmallIconID = smallIconID;
    }

    private static void registerPushClickReceiver() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            // The package name gets "click.action" appended with no dot, so package "a.b" gives
            // "a.bclick.action"; the broadcast must carry exactly this action to reach the
            // receiver.
            filter.addAction(mContext.getPackageName() + "click.action");
            MessageClickReceiver receiver = new MessageClickReceiver();
            if (Build.VERSION.SDK_INT >= SDK_INT_RECEIVER_EXPORT_FLAGS) {
                mContext.registerReceiver(receiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
            } else {
                // Earlier versions take no flags: only senders holding this app's signature
                // permission reach the receiver, so other apps cannot have it start their intent.
                mContext.registerReceiver(receiver, filter, mContext.getPackageName()
                        + ".permission.PUSH_CLICK", null);
            }
        }
    }

    public static void onEvent(Context context, String key, Map<String, String> kvs) {
        // An empty map is dropped without logging or forwarding; a null map throws here.
        if (kvs.size() > 0) {
            LogUtils.v("UfotoAdSdk", "onEvent key:"+key + " param:" + kvs.toString());
            SelfieRouterInterface.onEvent(key, kvs);
        }
    }

    public static void onEvent(Context context, String key) {
        LogUtils.v("UfotoAdSdk", "onEvent key:"+key);
        SelfieRouterInterface.onEvent(key);
    }

    public static void setUserProperty(Context context, String name, String value) {
        SelfieRouterInterface.setUserProperty(name, value);
        LogUtils.v("UfotoAdSdk", "property :" + name + " value :" + value);
    }

    /**
     * 获取配置的消息推送信息
     */
    public static boolean getMessageNotificationSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE);
        // Each switch reads as on until a value has been saved for it.
        return sp.getBoolean(SP_KEY_SWITCH_MESSAGE, true);
    }

    public static boolean getMatchNotificationSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_SWITCH_MATCH, true);
    }

    public static boolean getSuperLikeNotificationSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_SWITCH_SUPER_LIKE, true);
    }

    /**
     * 缓存消息推送信息
     */
    public static void saveMessageNotificationSwitch(Context context, boolean on) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_SWITCH_MESSAGE, on);
        // apply writes to disk asynchronously, but the getters above see the new value at once
        // within this process.
        editor.apply();
    }

    public static void saveMatchNotificationSwitch(Context context, boolean on) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_SWITCH_MATCH, on);
        editor.apply();
    }

    public static void saveSuperLikeNotificationSwitch(Context context, boolean on) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_SWITCH_SUPER_LIKE, on);
        editor.apply();
    }

}
