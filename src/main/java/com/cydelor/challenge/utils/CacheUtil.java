/*
 * Stateless static helpers for the chat screens: a network check that inverts CommonUtil's
 * availability test, short toasts for network and token errors, a formatter for message times
 * given in seconds, and a debug dump of a message list. None of them keep state, so any page
 * holding a Context can call them in any order.
 */
package com.cydelor.challenge.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ToastUtils;
import com.melnetor.util.CommonUtil;

import java.util.List;

/**
 * Small helpers of the chat pages: network state, their error toasts and message times.
 */
public class CacheUtil {
    public static boolean isNetworkDisconnect(Context context) {
        return !CommonUtil.isNetworkAvailable(context);
    }

    public static void showNetworkError(Context context) {
        ToastUtils.showShortToast(context, R.string.text_network_error);
    }

    public static void showTokenInvalid(Context context) {
        ToastUtils.showShortToast(context, R.string.text_token_invalid);
    }

    /**
     * The date and time of a message; time is in seconds.
     */
    public static String getTimeDes(Context context, long time) {
        // Multiplying by 1000 turns seconds into the milliseconds DateUtils expects, e.g. 60
        // becomes 60000.
        return DateUtils.formatDateTime(context, time * 1000,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public static void logChatList(List<ChatMessageModel> list) {
        // A null list logs nothing instead of throwing.
        if (list != null) {
            for (ChatMessageModel model : list) {
                LogUtils.d("UfotoMessage", model);
            }
        }
    }
}
