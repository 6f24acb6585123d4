/*
 * Receives push broadcasts and hands each one to GcmIntentService under a wake lock. When the
 * intent carries a "data" extra, it also parses that extra as JSON and acts on it in place. For
 * "com.cyviro.UPDATE_STATUS" payloads it joins or leaves a group chat through ChatUtils. It then
 * either posts a system notification when BaseActivity.isVisible is false, or, when a screen is
 * visible, posts a notification and forwards the message to in-app receivers by broadcast. The
 * static sTOAST and header are shared by every instance and by the static showMessageToast, and
 * ctx must be set by onReceive before any helper that reads it runs.
 */
package services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseUser;

import helper.ChatUtils;
import helper.Constants;

import cyviro.activities.GroupChatActivity;
import cyviro.activities.MainLandingActivity;
import cyviro.framework.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a WakefulBroadcastReceiver lets startWakefulService hold a wake lock until
 * GcmIntentService calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    public GcmBroadcastReceiver() {
    }

    String TAG = "";
    /**
     * Context of the latest onReceive call; sendBroadCast, sendBroadCastNotification,
     * showTempNotification and showNotification all read this field, so they only work after
     * onReceive has set it.
     */
    Context ctx;
    /**
     * One toast object reused by every call to showMessageToast, across all instances; each call
     * swaps in a freshly inflated view.
     */
    static Toast sTOAST;
    static android.widget.Toast sTOAST_Notification;
    static android.view.View layout;
    /**
     * Header text of the last GroupInvitation payload; showMessageToast puts it on the toast's
     * first line, so it holds whatever invitation arrived last, or null before any has arrived.
     */
    static String header;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        ctx = context;
        // setComponent retargets this same intent object to GcmIntentService; its extras stay on
        // it, so postNotification below still reads "data" from it after the service has been
        // started.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        Log.e("action service",
                "action service: " + intent.getAction());

        startWakefulService(context, (intent.setComponent(comp)));
        // RESULT_OK is set before the extra check, so it is already in place even when the branch
        // below aborts the broadcast.
        setResultCode(Activity.RESULT_OK);


        intent.getExtras().get("data");
        // Only intents with a "data" extra are handled here; any other intent stops further
        // delivery of an ordered broadcast, and an exception from abortBroadcast is printed rather
        // than thrown.
        if (intent.getExtras().containsKey("data")) {
            postNotification(context, intent);

        } else {
            try {
                abortBroadcast();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Acts only for a logged-in Parse user and only on payloads whose "action" is
     * "com.cyviro.UPDATE_STATUS". A JSONException from reading type, header, id or name after that
     * point ends handling with a short "Exception" toast.
     */
    private void postNotification(Context ctx, Intent intent) {
        try {
            if (ParseUser.getCurrentUser() != null) {
                if (intent == null) {
                    Log.d(TAG, "Receiver intent null");
                } else {
                    String action = "";
                    JSONObject jobj = null;
                    // A parse failure or a missing "action" is caught here and leaves action
                    // empty, so the check below fails and nothing else runs; jobj is therefore
                    // non-null whenever that branch is entered.
                    try {
                        jobj = new JSONObject(intent.getExtras().get("data")
                                .toString());
                        action = jobj.getString("action");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (action.equals("com.cyviro.UPDATE_STATUS")) {

                        String type = jobj.getString("type");
                        String msg = jobj.getString("header");
                        String title = "CyviRo";

                        // Invitations store the header for the toast and show the in-app toast,
                        // which does nothing unless a screen is visible. They forward the message
                        // to visible screens and join the group, and title becomes "Group
                        // invitation" for the notification steps below.
                        if (type.equals("GroupInvitation")) {
                            title = "Group invitation";
                            String groupId = jobj.getString("id");
                            String groupName = jobj.getString("name");
                            String headerMsg = jobj.getString("header");
                            header = headerMsg;
                            showMessageToast(ctx, title, msg);
                            if (BaseActivity.isVisible)
                                sendBroadCast(title, msg);
                            ChatUtils.joinGroupChat(ctx, groupId, groupName);
                        }

                        // Kick-outs replace the server header with a local text before the group
                        // is left; for example, a name of "Runners" gives "You have been removed
                        // from Runners".
                        if (type.equals("GroupKickOut")) {
                            title = "Notifications";
                            String groupId = jobj.getString("id");
                            String groupName = jobj.getString("name");
                            msg = "You have been removed from "
                                    + groupName;

                            ChatUtils.kickOutChatGroup(ctx, groupId, groupName);
                        }

                        // No screen visible: showNotification posts with id 0.
                        if (!BaseActivity.isVisible) {
                            showNotification(
                                    title,
                                    msg);
                            // The broadcast goes out even with no screen visible, so any receiver
                            // registered for sNOTIFICATION_TOAST still gets the title and message.
                            sendBroadCast(title, msg);
                        } else {
                            // App is in the foreground: notify and forward the message to the visible screen
                            if (type.equalsIgnoreCase("VB")) {
                                // Reached for type "VB", ignoring case. This pair of calls repeats
                                // for the five other types below, so "DOC-ASSIST" matches
                                // "doc-assist", while GroupInvitation or GroupKickOut get no
                                // notification on this foreground path.
                                showTempNotification(title, msg);
                                showMessageToastNotification(ctx, title, msg, type);
                            } else if (type.equalsIgnoreCase("AlertNotification")){
                                showTempNotification(title, msg);
                                showMessageToastNotification(ctx, title, msg, type);
                            } else if (type.equalsIgnoreCase("askDoc")){
                                showTempNotification(title, msg);
                                showMessageToastNotification(ctx, title, msg, type);
                            } else if (type.equalsIgnoreCase("doc-assist")){
                                showTempNotification(title, msg);
                                showMessageToastNotification(ctx, title, msg, type);
                            }
                            if (type.equalsIgnoreCase("Request Canceled")) {
                                showTempNotification(title, msg);
                                showMessageToastNotification(ctx, title, msg, type);
                            }
                            if (type.equalsIgnoreCase("nearby")) {
                                showTempNotification(title, msg);
                                showMessageToastNotification(ctx, title, msg, type);
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            // Reached when a required key after "action" is missing or is not a string.
            Toast.makeText(ctx, "Exception", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }

    /**
     * Restricting the broadcast to this app's package keeps it to in-app receivers; the title
     * travels in the "channel" extra and no "type" extra is set, unlike sendBroadCastNotification.
     */
    private void sendBroadCast(String title, String msg) {
        Intent intentBroad = new Intent();
        intentBroad.setAction(Constants.sNOTIFICATION_TOAST);
        intentBroad.setPackage(ctx.getPackageName());
        intentBroad.putExtra("msg", msg);
        intentBroad.putExtra("channel", title);
        ctx.sendBroadcast(intentBroad);
    }

    private void sendBroadCastNotification(String msg, String type,
                                           String channel) {
        Intent intentBroad = new Intent();
        intentBroad.setAction(Constants.sNOTIFICATION_TOAST);
        intentBroad.setPackage(ctx.getPackageName());

        // Also keeps the latest type, message and channel in ChatUtils static fields, so other
        // code can read them without the intent; each call overwrites the previous values.
        ChatUtils.type = type;
        ChatUtils.msgs = msg;
        ChatUtils.channel = channel;

        intentBroad.putExtra("msg", msg);
        intentBroad.putExtra("type", type);
        intentBroad.putExtra("channel", channel);
        ctx.sendBroadcast(intentBroad);
    }

    /**
     * Posts a notification without calling BaseActivity.close() or showing the toast, for use
     * while a screen is visible. With request code 0 and flags 0, PendingIntent.getActivity
     * returns the existing PendingIntent for an equal MainLandingActivity intent. Notification id
     * 0 replaces any earlier id-0 notification from this app, so only the latest one is shown.
     */
    private void showTempNotification(String title, String msg) {
        Intent intnt = new Intent(ctx, MainLandingActivity.class);
        intnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                intnt, 0);
        // Only the exact text "Emergency Medical Request", ignoring case, gets the bundled raw
        // sound; every other message uses the default notification sound.
        if (msg.equalsIgnoreCase("Emergency Medical Request")) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    ctx)
                    .setContentTitle(
                            title)
                    .setContentText(msg)
                    .setTicker(msg)
                    .setSound(
                            Uri.parse("android.resource://"
                                    + ctx.getPackageName() + "/"
                                    + R.raw.medical_drama_sound_effect))
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                    .setAutoCancel(true)
                    .setSmallIcon(
                            R.drawable.icon).setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, builder.build());
        } else {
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
                    .setAutoCancel(true).setDefaults(
                            Notification.DEFAULT_VIBRATE);

            if (Build.VERSION.SDK_INT >= 21) {
                builder.setSmallIcon(R.drawable.icon);
            } else {
                builder.setSmallIcon(R.drawable.icon);
            }
            builder.setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * Used when no screen is visible. It calls BaseActivity.close() first, then showMessageToast,
     * which returns at once because it checks isVisible. It then posts the same notification as
     * showTempNotification, also under id 0.
     */
    private void showNotification(String title, String msg) {
        BaseActivity.close();
        showMessageToast(ctx, title, msg);

        Intent intnt = new Intent(ctx, MainLandingActivity.class);
        intnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                intnt, 0);
        if (msg.equalsIgnoreCase("Emergency Medical Request")) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    ctx)
                    .setContentTitle(
                            title)
                    .setContentText(msg)
                    .setTicker(msg)
                    .setSound(
                            Uri.parse("android.resource://"
                                    + ctx.getPackageName() + "/"
                                    + R.raw.medical_drama_sound_effect))
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                    .setAutoCancel(true)
                    .setSmallIcon(
                            R.drawable.icon).setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, builder.build());
        } else {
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
                            R.drawable.icon).setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * The toast's first line shows the static header and its second line shows the third argument,
     * so postNotification's call puts the payload header there. Nothing happens unless a screen is
     * visible.
     */
    public static void showMessageToast(final Context ctx, final String msg,
                                        final String channel) {
        if (BaseActivity.isVisible) {
            // Posting to the main looper runs the inflation and the toast calls on the UI thread,
            // whatever thread the caller is on.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    android.view.LayoutInflater inflater = (android.view.LayoutInflater) ctx
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(
                            R.layout.toast_attention_request, null);

                    // The toast is created once and then reused, so a new call replaces the view
                    // of a toast that may still be showing.
                    if (sTOAST == null)
                        sTOAST = new android.widget.Toast(ctx);
                    TextView text = (TextView) layout
                            .findViewById(R.id.toast_txtMsg);
                    text.setTextColor(Color.BLACK);
                    text.setText(header);

                    TextView txtChannel = (TextView) layout
                            .findViewById(R.id.toast_txtChannel);
                    txtChannel.setTextColor(Color.BLACK);
                    txtChannel.setText(channel);

                    // Pinned to the top edge and stretched across the width, with a vertical
                    // offset of 2.
                    sTOAST.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
                            2);
                    sTOAST.setDuration(android.widget.Toast.LENGTH_SHORT);
                    sTOAST.setView(layout);

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean canOpenChat;
                            Intent intent;
                                canOpenChat = true;
                                intent = new Intent(ctx,
                                        GroupChatActivity.class);
                                intent.putExtra("canChat", canOpenChat);
                                intent.putExtra("isFromPeople", true);
                                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                                // context that is not an Activity, such as a receiver's context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            ctx.startActivity(intent);
                            // Tapping opens GroupChatActivity and hides the toast at once, without
                            // waiting for the timer.
                            sTOAST.cancel();
                        }
                    });

                    sTOAST.show();

                    // Re-show the toast every second to keep it visible for five seconds
                    new CountDownTimer(5000, 1000) {

                        // With a 5000 ms total and a 1000 ms step, onTick fires about once a
                        // second, re-showing the same toast so its short duration keeps renewing.
                        public void onTick(long millisUntilFinished) {
                            sTOAST.show();
                        }

                        // Cancels the shared toast after five seconds, even if a later call has
                        // since given it a new view.
                        public void onFinish() {
                            sTOAST.cancel();
                        }
                    }.start();

                }

            });
        }
    }

    public void showMessageToastNotification(final Context ctx,
                                             final String msg, final String channel, final String type) {
        // Forwards only while a screen is visible; the broadcast goes out through the ctx field
        // set by onReceive.
        if (BaseActivity.isVisible) {
                    sendBroadCastNotification(msg, type, channel);
        }
    }
}
