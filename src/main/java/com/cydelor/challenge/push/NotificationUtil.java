/*
 * Builds and posts status-bar notifications and removes them again. Every doNotify overload ends
 * in the seven-argument version, which uses Notification.Builder with channel "1" from API 26 and
 * NotificationCompat.Builder below it, filling both the same way. The small icon and colour set
 * through setSmallIcon and setColor sit in static fields and apply to every later notification.
 * Notifications are keyed by id plus an optional tag; the short overloads use the shared id 1,
 * which cancel(Context) also clears.
 */
package com.cydelor.challenge.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

public class NotificationUtil {
    /**
     * Default id for the overloads that take no id; posting again under it with no tag replaces
     * the earlier notification instead of adding one.
     */
    private static final int sNotifyId = 0x01;
    /**
     * -1 means not configured. The matching builder call is skipped while the value is -1, or
     * for the colour, while it is Notification.COLOR_DEFAULT, since -1 is opaque white.
     */
    private static int sSmallIconRes = -1;
    private static int sBackGroundColor = Notification.COLOR_DEFAULT;

    /**
     * 组装通知栏内容
     */
    public static void doNotify(Context context, PendingIntent pendingIntent, Bitmap bitmap, String title, String text, String tag, int notify_id) {
        // Notification channels exist only from API 26, and there each notification must name one,
        // here channel "1" at high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Running this again for an id that already exists does not create a second channel.
            NotificationChannel channel = new NotificationChannel("1", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
            Notification.Builder notification = new Notification.Builder(context, "1");
            if (sSmallIconRes != -1) {
                notification.setSmallIcon(sSmallIconRes);
            }
            if (sBackGroundColor != Notification.COLOR_DEFAULT) {
                notification.setColor(sBackGroundColor);
            }
            // A recycled bitmap can no longer be drawn, so it is skipped like null and no large
            // icon is shown.
            if (bitmap != null && !bitmap.isRecycled()) {
                notification.setLargeIcon(bitmap);
            }
            if (!TextUtils.isEmpty(title)) {
                notification.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                notification.setContentText(text);
            }
            notification.setWhen(System.currentTimeMillis());
            // Auto-cancel removes the notification once the user taps it and the content intent is
            // sent.
            notification.setAutoCancel(true);
            notification.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tag and id together key the notification: a null or empty tag posts under the id
            // alone, so tag "chat" with id 1 and no tag with id 1 are two separate entries.
            if(TextUtils.isEmpty(tag)){
                manager.notify(notify_id, notification.build());
            }else{
                manager.notify(tag, notify_id, notification.build());
            }
        } else {
            // Pre-26 path: the compat constructor takes no channel, and the same optional fields
            // follow in the same order.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
            if (sSmallIconRes != -1) {
                notification.setSmallIcon(sSmallIconRes);
            }
            if (sBackGroundColor != Notification.COLOR_DEFAULT) {
                notification.setColor(sBackGroundColor);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                notification.setLargeIcon(bitmap);
            }
            if (!TextUtils.isEmpty(title)) {
                notification.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                notification.setContentText(text);
            }
            notification.setWhen(System.currentTimeMillis());
            notification.setAutoCancel(true);
            notification.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(TextUtils.isEmpty(tag)){
                manager.notify(notify_id, notification.build());
            }else{
                manager.notify(tag, notify_id, notification.build());
            }
        }
    }

    public static void doNotify(Context context, PendingIntent pendingIntent, Bitmap bitmap, String title, String text, int notify_id) {
        doNotify(context, pendingIntent, bitmap, title, text, null, notify_id);
    }

    /**
     * Untagged post under the shared default id, so each call replaces the previous one from this
     * overload.
     */
    public static void doNotify(Context context, PendingIntent pendingIntent, Bitmap bitmap, String title, String text) {
        doNotify(context, pendingIntent, bitmap, title, text, null, sNotifyId);
    }


    /**
     * 删除所有通知栏
     *
     * @param context 上下文
     */
    public static void cancelAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }


    /**
     * 删除通知栏
     *
     * @param context 上下文
     */
    public static void cancel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears only the untagged default-id entry; a notification posted with a tag is removed
        // only by cancel with that same tag and id.
        manager.cancel(sNotifyId);
    }

    /**
     * 删除通知栏
     *
     * @param context 上下文
     */
    public static void cancel(Context context, int notification_id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notification_id);
    }

    /**
     * 删除通知栏
     *
     * @param context 上下文
     */
    public static void cancel(Context context, String tag, int notification_id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both values must equal those given to doNotify for the entry to be removed.
        manager.cancel(tag, notification_id);
    }

    public static void setSmallIcon(int smallIconRes) {
        sSmallIconRes = smallIconRes;
    }

    public static void setColor(int backGroundColor) {
        sBackGroundColor = backGroundColor;
    }
}
