package helper;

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

import cyviro.activities.LogInActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives cloud-messaging broadcasts and turns each one into a system notification. onReceive
 * checks the message type, ignores send-error and deleted messages, and passes all others to
 * postNotification. postNotification reads the alert text from the JSON in the "data" extra.
 * Tapping the notification opens LogInActivity.
 */
public class IntentReceiver extends BroadcastReceiver {

    static final String TAG = "IntentReceiver";
    Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);//context is the current context
        // The context is stored before postNotification runs, because that method builds the
        // intent and notification from this field.
        ctx = context;
        String messageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                || GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
        } else {
            postNotification(intent.getExtras());
        }
        // The broadcast is marked successful whether or not a notification was posted.
        setResultCode(Activity.RESULT_OK);
    }

    private void postNotification(Bundle extras) {
        String msg =extras.getString("data");
        try {
            // If the "data" extra is missing, the empty string fails to parse. The JSONException
            // is printed and msg stays null. If "data" is not JSON or has no "alert" key, msg
            // keeps the raw data string.
            JSONObject jsonObject = new JSONObject(msg != null ? msg : "");
             msg = jsonObject.getString("alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent notificationIntent;

        notificationIntent = new Intent(ctx, LogInActivity.class);

        // Request code 0 and flags 0 mean each notification reuses the same PendingIntent for
        // LogInActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setContentTitle("CyviRo notification title")

                .setContentText(msg).setTicker(msg).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setAutoCancel(true)
                .setSmallIcon(R.drawable.iconed).setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setContentIntent(contentIntent);
        NotificationManager nManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 makes each new message replace the previous notification instead of
        // adding another.
        nManager.notify(0, builder.build());
    }

}
