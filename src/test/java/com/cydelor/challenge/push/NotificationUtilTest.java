/*
 * Checks, under Robolectric, that NotificationUtil posts on channel "1" and cancels notifications
 * either by id alone or by tag plus id. It also checks that MessageClickReceiver starts only the
 * intent carried in its "realIntent" extra. The first test runs the static helpers in order: set
 * the small icon, post two notifications, then cancel, while the shadow manager counts what
 * remains.
 */
package com.cydelor.challenge.push;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void postsOnChannelOneAndCancelsByTagAndId() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        PendingIntent intent = PendingIntent.getBroadcast(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // Called before any doNotify, the order this test keeps for the posted notifications.
        NotificationUtil.setSmallIcon(R.drawable.ic_launcher);
        NotificationUtil.doNotify(mContext, intent, null, "Anna", "hello");
        // The seven-argument form adds tag "chat" and id 7; the five-argument form takes neither.
        NotificationUtil.doNotify(mContext, intent, null, "Ben", "hi", "chat", 7);
        assertNotNull(manager.getNotificationChannel("1"));
        assertEquals(2, shadow.size());
        // The five-argument post is found untagged at id 0x01, so that is the id it falls back to.
        assertEquals("1", shadow.getNotification(null, 0x01).getChannelId());

        // The untagged cancel leaves the tagged notification, which only its tag removes.
        NotificationUtil.cancel(mContext);
        NotificationUtil.cancel(mContext, 7);
        // Of the two, only the tagged "chat"/7 notification is left, so cancel with id 7 alone did
        // not reach it.
        assertEquals(1, shadow.size());
        NotificationUtil.cancel(mContext, "chat", 7);
        assertEquals(0, shadow.size());
    }

    @Test
    public void clickReceiverStartsTheWrappedIntentOnly() {
        MessageClickReceiver receiver = new MessageClickReceiver();
        // With no "realIntent" extra the receiver starts no activity.
        receiver.onReceive(mContext, new Intent());
        assertNull(shadowOf(mContext).getNextStartedActivity());

        Intent real = new Intent(Intent.ACTION_VIEW);
        receiver.onReceive(mContext, new Intent().putExtra("realIntent", real));
        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The wrapped intent is started with NEW_TASK, which a start from a non-activity context
        // needs, and with CLEAR_TOP.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
