/*
 * Drives the app's push path end to end under Robolectric. Before each test, a test social server
 * is started, Ann is signed in and matched with Bob. Each push is handed straight to a new
 * FireBaseMessagingData service as a RemoteMessage data map, and the main looper is then drained
 * so the work it posted runs. Assertions read the shadow notification manager, started activities,
 * saved chat history and the requests the server received. The tests cover startup wiring,
 * delivery to an open chat versus a notification, icon download, slot fallback, per-kind switches,
 * tap routing through MatchActivity and token refresh.
 */
package com.cydelor.challenge.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.SocialTestSupport;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.push.pushCore.FireBasePushInstanceIdService;
import com.cydelor.challenge.push.pushCore.NotifyManager;
import com.cydelor.challenge.server.SocialServerStandIn;
import com.cydelor.challenge.setting.SettingActivity;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.UserInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.SelfieApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static com.cydelor.challenge.SocialTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes delivered to the app's messaging service as the Firebase client would: Ann (u1) is
 * signed in and matched with Bob (u2).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    private SocialServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = SocialTestSupport.startServer();
        SocialTestSupport.signIn(mServer, user("u1"));
        mServer.addAccount(user("u2"));
        // The match time is in seconds since the epoch, a minute in the past, so the pair are
        // already matched when a test begins.
        mServer.match("u1", "u2", System.currentTimeMillis() / 1000 - 60);
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    private static UserInfo user(String uid) {
        UserInfo info = new UserInfo();
        info.uid = uid;
        // The token is "t" plus the uid, for example "tu1", and the uid doubles as the user name.
        info.token = "t" + uid;
        info.userName = uid;
        return info;
    }

    /** A push of msgType type from Bob to Ann, tapped kind messageType, in notify slot notifyId. */
    private static Map<String, String> push(String type, String msg, String notifyId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("msgType", type);
        data.put("msg", msg);
        data.put("fromId", "u2");
        data.put("toUid", "u1");
        // This time is in milliseconds, unlike the seconds used for the match time.
        data.put("time", "" + System.currentTimeMillis());
        data.put("title", "u2");
        data.put("description", msg);
        // notifyId is an index into NotifyManager.NOTIFY_ID, not an id itself; notification(int)
        // reads it the same way.
        data.put("notifyId", notifyId);
        data.put("messageType", type);
        data.put("userUid", "u2");
        return data;
    }

    private void deliver(Map<String, String> data) throws Exception {
        // A fresh service is built and created for every push, so no service instance is shared
        // between deliveries.
        Robolectric.buildService(FireBaseMessagingData.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Draining the main looper runs what the service posted there before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int slot) {
        // Lookup uses a null tag, so the notification must be posted untagged under the slot's id.
        return mNotifications.getNotification(null, NotifyManager.NOTIFY_ID[slot]);
    }

    @Test
    public void appStartsPushAndDeclaresItsServices() {
        assertTrue(mApp instanceof SelfieApplication);
        // At startup the application passes itself to the config and user singletons.
        assertEquals(mApp, AppConfig.getInstance().getContext());
        assertEquals(mApp, UserManager.getInstance().getContext());
        // Push init records the launcher icon as the notification icon.
        assertEquals(R.drawable.ic_launcher, PushManager.mIconID);
        for (String[] service : new String[][]{{"com.google.firebase.MESSAGING_EVENT", FireBaseMessagingData.class.getName()},
                {"com.google.firebase.INSTANCE_ID_EVENT", FireBasePushInstanceIdService.class.getName()}}) {
            Intent intent = new Intent(service[0]).setPackage(mApp.getPackageName());
            // Each Firebase action must resolve, within the app's own package, to its handling
            // service. resolveService returns null when nothing matches, and this line would then
            // throw.
            assertEquals(service[1], mApp.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        }
    }

    @Test
    public void messageReachesTheOpenChatSilentlyAndIsSavedElseItIsNotified() throws Exception {
        // Bob's uid in "activity_data" makes this the open chat that a push from Bob can reach.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("activity_data", "u2")).setup();
        final RecyclerView list = (RecyclerView) chat.get().findViewById(R.id.rv_message_list);
        // The count is taken as a baseline, so the wait looks for growth rather than an exact
        // size.
        final int shown = list.getAdapter().getItemCount();
        // The body is sent URL-encoded; the stored message must hold the decoded "hi Ann".
        deliver(push("1", "hi%20Ann", "1"));
        // The list update and the save do not finish within deliver, so both are polled for.
        await(new Callable<Boolean>() {
            public Boolean call() {
                List<ChatMessageModel> saved = MessageHistoryUtil.getMessageListHistory("u1", "u2", 0);
                return list.getAdapter().getItemCount() > shown && !saved.isEmpty() && "hi Ann".equals(saved.get(0).body);
            }
        });
        // While that chat is open, nothing is posted to the notification manager.
        assertEquals(0, mNotifications.size());

        chat.pause().stop().destroy();
        // Once the chat is destroyed, the same kind of push is notified in slot 1, with its text
        // as the content.
        deliver(push("1", "still there", "1"));
        assertEquals("still there", notification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void iconUrlIsDownloadedAndOutOfRangeSlotFallsBackToTheFirst() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 PNG, so a width of 7 later shows that the large icon came from this download.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer icons = new MockWebServer();
        icons.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        icons.start();
        // Slot "9" has no entry in NOTIFY_ID here, so the notification is expected in slot 0.
        Map<String, String> data = push("1", "look", "9");
        data.put("iconUrl", icons.url("/u2.png").toString());
        deliver(data);
        // The icon is fetched asynchronously, so the test waits for the notification to appear.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return notification(0) != null;
            }
        });
        assertEquals(7, notification(0).getLargeIcon().getBitmap().getWidth());
        // The request path confirms that the icon came from the URL given in "iconUrl".
        assertEquals("/u2.png", icons.takeRequest().getPath());
        icons.shutdown();
    }

    @Test
    public void eachSettingsSwitchSilencesItsOwnKind() throws Exception {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // Toggling the new-match switch must silence pushes of msgType "3" while message pushes of
        // "1" still notify.
        settings.get().findViewById(R.id.sw_new_match).performClick();
        settings.pause().stop().destroy();
        deliver(push("3", "", "3"));
        assertEquals(0, mNotifications.size());
        deliver(push("1", "hello", "1"));
        assertEquals(1, mNotifications.size());
    }

    @Test
    public void tappedMessageOpensItsChatAndTappedMatchTheLists() throws Exception {
        deliver(push("1", "hello", "1"));
        // A later push in another slot leaves the first notification's chat as it was.
        Map<String, String> later = push("1", "hi", "2");
        // The second push names u3 as its user, so routing that used the latest push would open
        // the wrong chat.
        later.put("userUid", "u3");
        deliver(later);
        // Sending the slot-1 content intent stands for a tap; idling lets whatever it triggers run
        // before the started activity is read.
        notification(1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(mApp).getNextStartedActivity();
        // A tapped message first opens MatchActivity, which then opens the chat itself.
        assertEquals(MatchActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<MatchActivity> match = Robolectric.buildActivity(MatchActivity.class, tapped).setup();
        Intent chat = shadowOf(match.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opened is u2's, from the first push's userUid, not u3 from the later one.
        assertEquals("u2", chat.getStringExtra("activity_data"));
        match.pause().stop().destroy();

        // With messageType changed to "3", MatchActivity opens no chat and stays on its lists.
        tapped.putExtra("messageType", "3");
        match = Robolectric.buildActivity(MatchActivity.class, tapped).setup();
        assertNull(shadowOf(match.get()).getNextStartedActivity());
        match.pause().stop().destroy();
    }

    @Test
    public void tokenRefreshIsSentForTheSignedInAccountOnly() throws Exception {
        UserManager.getInstance().logout(mApp);
        // This refresh runs while signed out and is expected to send nothing to the server.
        Robolectric.buildService(FireBasePushInstanceIdService.class).create().get().onTokenRefresh();
        SocialTestSupport.signIn(mServer, user("u1"));
        Robolectric.buildService(FireBasePushInstanceIdService.class).create().get().onTokenRefresh();
        final String token = FirebaseInstanceId.getInstance().getToken();
        // The first request taken must be the signed-in refresh for u1, carrying the current
        // Firebase token.
        assertTrue(mServer.takeRequest().getPath().startsWith("/chatApi/refreshChatToken?uid=u1&token=" + token));
        // The server stores the token asynchronously, so the test polls until it holds the same
        // value.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return token.equals(mServer.getPushToken("u1"));
            }
        });
    }
}
