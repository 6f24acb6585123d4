/*
 * Handles Parse pushes by routing them through its own onReceive, which ignores GCM send errors
 * and deletion notices and processes everything else. For "com.cyviro.UPDATE_STATUS" intents it
 * reads the JSON in the "com.parse.Data" extra and joins or leaves a group chat through ChatUtils.
 * Only when no screen is visible does it post a notification and send two in-app broadcasts.
 * Unlike GcmBroadcastReceiver, it does nothing more while a screen is visible.
 */
package services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyviro.R;
import com.parse.ParseBroadcastReceiver;
import com.parse.ParseUser;

import helper.ChatUtils;
import helper.Constants;

import cyviro.activities.MainLandingActivity;
import cyviro.framework.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushReceiver extends ParseBroadcastReceiver {



	static final String TAG = "IntentReceiver";

	Context ctx;

	/**
	 * Delegates to onReceive, which overrides the parent's version without calling super, so all
	 * handling is the code below.
	 */
	protected void onPushReceive(Context mContext, Intent intent) {
		onReceive(mContext, intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// Stored for sendBroadCast and showNotification, which read this field rather than a
		// parameter.
		ctx = context;

		String messageType = gcm.getMessageType(intent);

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			// Send errors are ignored
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			// Deleted-message notices are ignored
		} else {
			// Post a notification for any other message.
			postNotification(context, intent);
		}

	}

	private void postNotification(Context ctx, Intent intent) {
		try {
			if (ParseUser.getCurrentUser() != null) {
				if (intent == null) {
					Log.d(TAG, "Receiver intent null");
				} else {
					// Here the intent's own action selects the handling, not a JSON field.
					if (intent.getAction().equals("com.cyviro.UPDATE_STATUS")) {
						JSONObject json = new JSONObject(intent.getExtras()
								.getString("com.parse.Data"));

						String type = json.getString("type");
						String msg = json.getString("header");
						String title = "CyviRo";
						// Invitations retitle the notification and join the group; the header text
						// stays as the message.
						if (type.equals("GroupInvitation")) {
							title = "Group invitation";
							String groupId = json.getString("id");
							String groupName = json.getString("name");
							ChatUtils.joinGroupChat(ctx, groupId, groupName);
						}

						if (type.equals("GroupKickOut")) {
							title = "Notifications";
							String groupId = json.getString("id");
							String groupName = json.getString("name");
							// A group named "Runners" yields the message "You have been removed
							// from Runners".
							msg = "You have been removed from "
									+ groupName;

							ChatUtils.kickOutChatGroup(ctx, groupId, groupName);
						}
						// No notification or broadcast is sent while a screen is visible.
						if (!BaseActivity.isVisible) {
							showNotification(
									title,
									msg);
							sendBroadCast(title, msg);
						}
					}
				}
			}
		} catch (JSONException e) {
			// Any missing or non-string key after the action check ends handling with this toast.
			Toast.makeText(ctx, "Exception", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "JSONException: " + e.getMessage());
		}
	}

	/**
	 * Sends the same intent twice, switching the action from sNOTIFICATION to
	 * sREFRESH_CONVERSATION; both sends carry msg and title and stay within this app's package.
	 */
	private void sendBroadCast(String title, String msg) {
		Intent intentBroad = new Intent();
		intentBroad.setAction(Constants.sNOTIFICATION);
		intentBroad.setPackage(ctx.getPackageName());
		intentBroad.putExtra("msg", msg);
		intentBroad.putExtra("title", title);
		ctx.sendBroadcast(intentBroad);

		intentBroad.setAction(Constants.sREFRESH_CONVERSATION);
		ctx.sendBroadcast(intentBroad);
	}

	/**
	 * Holds the builder from the latest showNotification call.
	 */
	NotificationCompat.Builder builder;

	/**
	 * Calls BaseActivity.close() first; notification id 0 means each notification replaces the
	 * previous one from this app.
	 */
	private void showNotification(String title, String msg) {
		BaseActivity.close();

		Intent intnt = new Intent(ctx, MainLandingActivity.class);
		intnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				intnt, 0);
		builder = new NotificationCompat.Builder(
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
						R.drawable.icon).setDefaults(Notification.DEFAULT_VIBRATE);
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(alarmSound);
		builder.setContentIntent(contentIntent);
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0, builder.build());
	}

	/**
	 * Separate from GcmBroadcastReceiver's toast, and shared by every call to this class's
	 * showMessageToast.
	 */
	static Toast sTOAST;

	/**
	 * Shows header on the first line and msg on the second, at the top of the screen, and only
	 * while a screen is visible. Posting to the main looper keeps the view work on the UI thread,
	 * and unlike GcmBroadcastReceiver's version the toast has no tap action.
	 */
	public static void showMessageToast(final Context ctx, final String msg,
										final String header) {
		if (BaseActivity.isVisible) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					android.view.LayoutInflater inflater = (android.view.LayoutInflater) ctx
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					android.view.View layout = inflater.inflate(
							R.layout.toast_attention_request, null);

					if (sTOAST == null)
						sTOAST = new android.widget.Toast(ctx);
					TextView text = (TextView) layout
							.findViewById(R.id.toast_txtMsg);
					text.setTextColor(Color.BLACK);
					text.setText(header);

					TextView txtChannel = (TextView) layout
							.findViewById(R.id.toast_txtChannel);
					txtChannel.setTextColor(Color.BLACK);
					txtChannel.setText(msg);

					sTOAST.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
							2);
					sTOAST.setDuration(android.widget.Toast.LENGTH_SHORT);
					sTOAST.setView(layout);
					sTOAST.show();

					// Re-show the toast every second to keep it visible for five seconds
					new CountDownTimer(5000, 1000) {

						// About once a second for five seconds the toast is shown again, then
						// onFinish cancels it.
						public void onTick(long millisUntilFinished) {
							sTOAST.show();
						}

						public void onFinish() {
							sTOAST.cancel();
						}
					}.start();

				}

			});
		}
	}
}
