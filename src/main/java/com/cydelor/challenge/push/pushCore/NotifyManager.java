/*
 * Turns the data map of a Firebase RemoteMessage into a system notification. The constructor
 * stores the context and message and then calls doNotify, catching any exception so a malformed
 * payload cannot escape to the caller. doNotify wraps a MatchActivity intent inside a broadcast
 * intent and picks the small and large icons from PushManager or bundled drawables. It maps the
 * payload's notifyId onto one of four fixed notification ids. When the payload carries an icon
 * URL, the bitmap is fetched and the notification posted inside a Runnable handed to
 * UIUtils.postToSub.
 */
package com.cydelor.challenge.push.pushCore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.R;
import com.cydelor.challenge.push.NotificationUtil;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.CachedBitmapUtil;

import org.json.JSONObject;

public class NotifyManager {

	/**
	 * Four fixed slots, indexed by the payload's notifyId 0..3. Pushes that resolve to the same
	 * index reuse the same notification id.
	 */
	public static final int[] NOTIFY_ID = { 22169, 22168, 22167, 22166 };

	private Context mContext;
	private RemoteMessage mRemoteMessage;
	public NotifyManager(Context mContext, RemoteMessage remoteMessage) {
		this.mContext = mContext;
		this.mRemoteMessage = remoteMessage;

		LogUtils.d("message", "create Notify");

		try {
			doNotify();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The intent carried as "realIntent" for the click receiver. It targets MatchActivity and
	 * holds the whole data map serialized as JSON, plus messageType and userUid copied out on
	 * their own.
	 */
	private Intent makeDataIntent() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra("messageType", mRemoteMessage.getData().get("messageType"));
		dataIntent.putExtra("message", new JSONObject(mRemoteMessage.getData()).toString());
		dataIntent.putExtra("userUid", mRemoteMessage.getData().get("userUid"));
		dataIntent.setClass(mContext, MatchActivity.class);
		return dataIntent;
	}

	public void doNotify() {

		final String iconUrl = mRemoteMessage.getData().get("iconUrl");
		final String title = mRemoteMessage.getData().get("title");
		final String description = mRemoteMessage.getData().get("description");
		// A missing notifyId and a non-numeric one both end as 0; for example "abc" throws
		// NumberFormatException and falls into the catch.
		int notifyId = 0;
		try {
			notifyId = mRemoteMessage.getData().get("notifyId") != null ?
					Integer.parseInt(mRemoteMessage.getData().get("notifyId")) : 0;
		} catch (NumberFormatException e) {
			notifyId = 0;
		}

		Intent intent = new Intent();
		// The action is PushManager's package name followed by "click.action", so only a receiver
		// registered for that action gets the click.
		intent.setAction(PushManager.getmPackageName() + "click.action");
		intent.putExtra("realIntent", makeDataIntent());
		// A request code per notify id, so that each shown notification keeps its own extras.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(
				mContext, 22136 + notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// A positive resource id set on PushManager overrides the bundled small icon.
		if (PushManager.mSmallIconID > 0) {
			NotificationUtil.setSmallIcon(PushManager.mSmallIconID);
		}
		else {
			NotificationUtil.setSmallIcon(R.drawable.ic_sweetselfie_notify);
		}
		// out-of-range ids fall back to the first notification slot
		if (notifyId >= NOTIFY_ID.length || notifyId < 0) {
			notifyId = 0;
		}
		// The request code above uses the raw notifyId, while the slot uses the clamped one:
		// notifyId 7 gives request code 22143 but slot index 0. The copy is effectively final so
		// the Runnable can capture it.
		final int finalNotifyId = notifyId;
		if (StringUtils.isEmpty(iconUrl)) {
			// With no icon URL the large icon is decoded from resources on the calling thread,
			// using PushManager.mIconID when positive and the launcher icon otherwise.
			Bitmap defaultBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
			Bitmap iconTemp = (PushManager.mIconID > 0) ?
					BitmapFactory.decodeResource(mContext.getResources(), PushManager.mIconID) : defaultBmp;
			NotificationUtil.doNotify(mContext, pendingIntent, iconTemp, title, description, NOTIFY_ID[finalNotifyId]);
		} else {

			// The HTTP decode runs in this Runnable, so doNotify returns before the notification
			// appears, and the notification is posted from wherever postToSub runs it.
			UIUtils.postToSub(new Runnable() {
				@Override
				public void run() {
					Bitmap iconTemp = CachedBitmapUtil.decodeBitmapHTTP(mContext, iconUrl);
					NotificationUtil.doNotify(mContext, pendingIntent, iconTemp, title, description, NOTIFY_ID[finalNotifyId]);
				}
			});
		}

	}
}
