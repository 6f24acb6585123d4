/*
 * Does the work for GcmBroadcastReceiver: it classifies each GCM intent and posts a notification
 * for send errors, server deletions, or ordinary messages carrying an "alert" text. It then
 * releases the wake lock the receiver took. Error and deletion notices use notification id 1 while
 * message notifications use id 0, so the two kinds do not replace each other.
 */
package services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyviro.R;
import com.parse.ParseUser;

import cyviro.activities.MainLandingActivity;
import cyviro.framework.BaseActivity;

public class GcmIntentService extends IntentService {

	/**
	 * Id for error and deletion notices; message notifications are posted under 0 instead.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Set at the start of each onHandleIntent so both notification helpers can build their intents
	 * with it.
	 */
	Context ctx;

	private NotificationManager mNotificationManager;



	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);
		ctx = this;

		// An intent with empty extras posts nothing but still reaches completeWakefulIntent below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Ordinary messages lead to a notification only when no screen is visible and a
				// Parse user is logged in.
				if(!BaseActivity.isVisible) {
					if (ParseUser.getCurrentUser() != null) {
						// Skip messages sent by the current user
						if (!extras.containsKey("sender")
								|| !extras.getString("sender")
										.equalsIgnoreCase(
												ParseUser.getCurrentUser()
														.getObjectId())) {
							// An empty or absent alert posts nothing; a message with no "sender"
							// key passes the sender check above.
							if (!TextUtils.isEmpty(extras.getString("alert"))) {
								showNotification("CyviRo", extras.getString("alert"));
							}


						}
					}
				}
			}
		}
		// Releases the wake lock taken by startWakefulService in GcmBroadcastReceiver; it comes
		// after all handling so the device stays awake until the notification is posted.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the GCM message into a notification and post it.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intnt = new Intent(ctx, MainLandingActivity.class);
		intnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				intnt, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.iconed)
				.setContentTitle("GCM Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setAutoCancel(true).setContentText(msg);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		mBuilder.setContentIntent(contentIntent);


		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Calls BaseActivity.close() before posting; id 0 means each new message replaces the previous
	 * one.
	 */
	private void showNotification(String title, String msg) {
		BaseActivity.close();

		Intent intnt = new Intent(ctx, MainLandingActivity.class);
		intnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				intnt, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				ctx)
				.setContentTitle(
						title)
				.setContentText(msg)
				.setTicker(msg)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(msg))
				.setAutoCancel(true)
				.setSmallIcon(
						R.drawable.iconed).setDefaults(Notification.DEFAULT_VIBRATE);
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(alarmSound);
		builder.setContentIntent(contentIntent);
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0, builder.build());
	}


}
