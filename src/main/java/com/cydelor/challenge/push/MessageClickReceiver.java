/*
 * Relays a tap on a push notification: logs the carried message id, then launches the activity
 * intent stored under "realIntent", if present, and swallows any launch failure.
 */
package com.cydelor.challenge.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.utils.LogUtils;

public class MessageClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String messageId = intent.getStringExtra("messageId");
        LogUtils.d("message", "messageId:" + messageId);
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null) {
            realIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A receiver's context is not an Activity, so the launch needs NEW_TASK; CLEAR_TOP
            // closes activities above the target if it is already in the task.
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(realIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
