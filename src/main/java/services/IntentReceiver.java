/*
 * Turns every GCM broadcast except send errors and deletion notices into a system notification
 * that opens LoginActivityNew. The text comes from the "alert" field of the JSON in the "data"
 * extra when that parses, or from the raw extra otherwise.
 */
package services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyviro.R;

import cyviro.activities.LoginActivityNew;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentReceiver extends BroadcastReceiver {
	public IntentReceiver() {}

	static final String TAG = "IntentReceiver";

	Context ctx;

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		ctx = context;

		String messageType = gcm.getMessageType(intent);

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			// Send errors are ignored
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			// Deleted-message notices are ignored
		} else {
			// Post a notification for any other message.
			postNotification(intent.getExtras());
		}
		// Set for every message type, including the two ignored ones.
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Post a notification containing the received push data.
	 * @param data The data as delivered by gcm broadcast.
	 */
	private void postNotification(Bundle data) {

		// If "data" is valid JSON without "alert", getString throws, the exception is printed and
		// body keeps the raw JSON. If "data" is absent, body stays null and the notification has
		// no text.
		String body = data.getString("data");
		if (body != null) {
			try {
				JSONObject jObj = new JSONObject(body);
				body = jObj.getString("alert");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Tapping this notification opens LoginActivityNew.
		Intent intent = new Intent(ctx, LoginActivityNew.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
				.setContentTitle("CyviRo")
				.setContentText(body)
				.setTicker(body)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon).setDefaults(Notification.DEFAULT_VIBRATE);

		builder.setContentIntent(contentIntent);
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// Id 0 replaces any earlier id-0 notification from this app.
		notificationManager.notify(0, builder.build());
	}
}
