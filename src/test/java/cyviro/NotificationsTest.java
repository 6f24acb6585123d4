/*
 * Tests the notification inbox and push delivery. The inbox test builds twelve Notification rows
 * over REST and checks paging, newest-first order, the screen that each notification type opens,
 * and how many rows end up marked seen. The push tests trigger a cloud function or group invite,
 * read the push the backend recorded in SentPush, then feed it to the app as a GCM broadcast or
 * intent service. A posted notification or an in-app pop-up is expected depending on whether the
 * home screen is visible.
 */
package cyviro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cyviro.activities.MainLandingActivity;
import cyviro.activities.NotificationDetailsActivity;
import cyviro.activities.NotificationDetailsAmbulanceActivity;
import cyviro.activities.NotificationDetailsNurseDoctor;
import cyviro.activities.NotificationDetailsOneBC_Event_Activity;
import cyviro.activities.NotificationsActivity;
import cyviro.activities.TrustedNetworkActivity;
import helper.Prefs;
import services.GcmIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The inbox of Notification rows and the arrival of pushes through the app's receivers. */
public class NotificationsTest extends AppTest {
    /**
     * A random location, latitude −50 to 50 and longitude −170 to 170, shared by the responder and
     * the alert sender in each test.
     */
    private final double lat = Math.random() * 100 - 50, lng = Math.random() * 340 - 170;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void inboxListsNewestFirstLoadsMoreMarksSeenAndOpensTheScreenOfEachType() throws Exception {
        ParseUser me = signUp("Nia");
        JSONObject from = ptr("_User", rest("POST", "users", new JSONObject().put("username", "a" + System.nanoTime())
                .put("password", "secret1").put("firstName", "Asha")).getString("objectId"));
        // Five notifications share this one open request.
        String open = request(from, "alertResponder", null);
        String[] rows = new String[12];
        for (int i = 0; i < 5; i++) rows[i] = note(me, from, "AlertNotification", open);
        rows[5] = note(me, from, "vb", null);
        rows[6] = note(me, from, "AlertNotification", request(from, "alertTrustedNetwork", null));
        rows[7] = note(me, from, "TrustedNetwork", null);
        rows[8] = note(me, from, "AlertNotification", request(from, "1BCEvent", null));
        rows[9] = note(me, from, "AlertNotification", request(from, "HomeService-Nurse", null));
        rows[10] = note(me, from, "AlertNotification", request(from, "Ambulance", null));
        // This request is already accepted by someone else, so its notification (list position 0)
        // is locked.
        rows[11] = note(me, from, "AlertNotification", request(from, "alertResponder", ptr("_User", from.getString("objectId"))));

        MainLandingActivity home = home(lat, lng, new Intent());
        home.findViewById(R.id.ll_Notifications).performClick();
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class, nextStarted(home)).setup();
        NotificationsActivity inbox = screen.get();
        ListView list = (ListView) inbox.findViewById(R.id.listViewNotifications);
        // The first page holds 10 of the 12 rows, newest first, so position i is rows[11 − i].
        waitFor(() -> rows(list) == 10);
        for (int i = 0; i < 10; i++) assertEquals(rows[11 - i], ((ParseObject) list.getItemAtPosition(i)).getObjectId());

        // Position 1 is rows[10], the ambulance notification, and the details screen receives its
        // object id.
        Intent ambulance = tap(inbox, list, 1);
        assertEquals(NotificationDetailsAmbulanceActivity.class.getName(), ambulance.getComponent().getClassName());
        assertEquals(rows[10], ambulance.getStringExtra("objectId"));
        Adapter shown = list.getAdapter();
        // Pausing, then returning a canceled result and resuming, makes the inbox reload; the test
        // waits for a new adapter object.
        screen.pause();
        shadowOf(inbox).receiveResult(ambulance, Activity.RESULT_CANCELED, null);
        screen.resume();
        waitFor(() -> list.getAdapter() != shown);
        // The reloaded list carries one footer, the load-more button.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getFootersCount());

        // Position 10 is the footer view just after the 10 rows; clicking it loads the two older
        // rows.
        list.getAdapter().getView(10, null, list).findViewById(R.id.footerRefreshBtn).performClick();
        waitFor(() -> rows(list) == 12);
        // The oldest row, rows[0], ends up last at position 11.
        assertEquals(rows[0], ((ParseObject) list.getItemAtPosition(11)).getObjectId());

        assertEquals(NotificationDetailsNurseDoctor.class.getName(), tap(inbox, list, 2).getComponent().getClassName());
        assertEquals(NotificationDetailsOneBC_Event_Activity.class.getName(), tap(inbox, list, 3).getComponent().getClassName());
        assertEquals(TrustedNetworkActivity.class.getName(), tap(inbox, list, 4).getComponent().getClassName());
        // Position 5 is rows[6], an alert whose request type has no screen of its own, so the
        // general details screen opens.
        assertEquals(NotificationDetailsActivity.class.getName(), tap(inbox, list, 5).getComponent().getClassName());
        // That tap starts only one activity.
        assertNull(shadowOf(inbox).getNextStartedActivity());
        assertEquals(NotificationDetailsActivity.class.getName(), tap(inbox, list, 11).getComponent().getClassName());
        // Position 6 is rows[5], the vb note, which passes its own id on.
        assertEquals(rows[5], tap(inbox, list, 6).getStringExtra("objectId"));
        // The locked row shows a toast and starts nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Dear Responder, this request has been locked", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inbox).getNextStartedActivity());

        JSONObject seen = new JSONObject().put("owner", ptr("_User", me.getObjectId())).put("seen", true);
        // Eight distinct rows were tapped (positions 0 to 6 and 11), and the test expects exactly
        // eight marked seen; limit=0 with count=1 returns only the count.
        waitFor(() -> rest("GET", "classes/Notification?count=1&limit=0&where=" + enc(seen), null).getInt("count") == 8);
    }

    @Test
    public void pushesInTheBackgroundPostNotificationsThatOpenTheHomeScreen() throws Exception {
        // An emergency alert is pushed to the signed-in doctor while the home screen is stopped,
        // so a system notification is expected rather than a pop-up.
        JSONObject push = alertPushToMe("alertResponder");
        ActivityController<MainLandingActivity> home = Robolectric.buildActivity(MainLandingActivity.class).setup();
        home.pause().stop();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notes = shadowOf(manager);

        // The GCM intent both posts a notification and forwards the payload to GcmIntentService.
        app.sendOrderedBroadcast(gcm().putExtra("data", push.toString()), null);
        waitFor(() -> notes.size() > 0);
        assertPosted(notes, "Emergency Medical Request");
        Intent forwarded;
        // Other started services are skipped until the GcmIntentService intent is found.
        do forwarded = shadowOf(app).getNextStartedService();
        while (!GcmIntentService.class.getName().equals(forwarded.getComponent().getClassName()));
        assertEquals(push.toString(), forwarded.getStringExtra("data"));

        manager.cancelAll();
        // A message whose sender is the signed-in user posts nothing, while one from another
        // sender does.
        Robolectric.buildIntentService(GcmIntentService.class, gcm().putExtra("alert", "Hello")
                .putExtra("sender", ParseUser.getCurrentUser().getObjectId())).create().handleIntent();
        assertEquals(0, notes.size());
        Robolectric.buildIntentService(GcmIntentService.class, gcm().putExtra("alert", "Hello")
                .putExtra("sender", "someoneElse")).create().handleIntent();
        assertPosted(notes, "Hello");

        manager.cancelAll();
        // The status broadcast with the Parse payload posts the same emergency notification.
        app.sendBroadcast(new Intent("com.cyviro.UPDATE_STATUS").setPackage(app.getPackageName()).putExtra("com.parse.Data", push.toString()));
        waitFor(() -> notes.size() > 0);
        assertPosted(notes, "Emergency Medical Request");
    }

    @Test
    public void askADocPushOnAVisibleScreenPopsUpAndThePopUpOpensTheInbox() throws Exception {
        JSONObject push = alertPushToMe("askDoc");
        MainLandingActivity home = Robolectric.buildActivity(MainLandingActivity.class).setup().get();
        // The pop-up is shown only if enough time has passed since the last one.
        afterLastPopUp();
        app.sendOrderedBroadcast(gcm().putExtra("data", push.toString()), null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        // The pop-up text combines the alert type, the sender's name and the description.
        assertEquals("Ask a Doc from Asha: Fever", ((TextView) popup.findViewById(R.id.toast_txtMsg)).getText().toString());
        popup.findViewById(R.id.toast_llParent).performClick();
        assertEquals(NotificationsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void groupInvitationOnAVisibleScreenPopsUpWithItsTitle() throws Exception {
        ParseUser me = signUp("Nia");
        // A fresh GroupChat row with a unique name; the cloud function adds the user to it and
        // pushes the invitation.
        String group = row("GroupChat", "name", "Team" + System.nanoTime());
        Map<String, Object> p = new HashMap<>();
        p.put("groupId", group);
        p.put("userId", me.getObjectId());
        p.put("groupName", "Team");
        ParseCloud.callFunction("addUserToGroupChat", p);
        MainLandingActivity home = Robolectric.buildActivity(MainLandingActivity.class).setup().get();
        afterLastPopUp();
        app.sendOrderedBroadcast(gcm().putExtra("data", pushTo(me.getObjectId()).toString()), null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("CyviRo added you to Team", ((TextView) popup.findViewById(R.id.toast_txtMsg)).getText().toString());
        assertEquals("Group invitation", ((TextView) popup.findViewById(R.id.toast_txtChannel)).getText().toString());
    }

    /** The app shows one pop-up per 3 s (kept in Prefs): waits out one that an earlier screen showed. */
    private void afterLastPopUp() throws Exception {
        String last = Prefs.create(app).getLastPopupTime();
        // An empty value means no earlier pop-up, so there is no wait; with a stored time of 10000
        // ms, the wait lasts until the clock reaches 13000.
        waitFor(() -> last.isEmpty() || System.currentTimeMillis() - Long.parseLong(last) >= 3000);
    }

    /** A doctor nearby signs in after another user's alert (a cloud function); what the backend pushed to him. */
    private JSONObject alertPushToMe(String function) throws Exception {
        // The doctor signs up at the shared location, another user calls the function, and the
        // session then switches back to the doctor so that pushes are handled as the recipient.
        grantPermissions();
        String me = ResponderRequestTest.responder("Ravi", lat, lng, "isDoc", true);
        ParseUser asha = signUp("Asha");
        Map<String, Object> p = new HashMap<>();
        p.put("userid", asha.getObjectId());
        p.put("GeoLat", lat);
        p.put("GeoLong", lng);
        p.put("description", "Fever");
        ParseCloud.callFunction(function, p);
        ParseUser.logOut();
        ParseUser.logIn(me, "secret1");
        return pushTo(ParseUser.getCurrentUser().getObjectId());
    }

    static JSONObject pushTo(String user) throws Exception {
        // Newest SentPush first, so element 0 is the payload pushed to that user most recently.
        JSONObject where = new JSONObject().put("user", ptr("_User", user));
        return rest("GET", "classes/SentPush?order=-createdAt&where=" + enc(where), null)
                .getJSONArray("results").getJSONObject(0).getJSONObject("data");
    }

    /** A message as GCM hands it to the app. */
    static Intent gcm() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // The category and package limit the broadcast to this app's receiver.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app).setPackage(app);
    }

    /** The notification has the app's title and the text, and a tap on it opens the home screen. */
    private void assertPosted(ShadowNotificationManager notes, String text) throws Exception {
        // Checks only the first posted notification; sending its content intent must start the
        // home screen.
        Notification n = notes.getNotification(0);
        assertEquals("CyviRo", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        n.contentIntent.send();
        assertEquals(MainLandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Unwraps the footer wrapper so the load-more row is not counted; −1 before any adapter means
     * the wait for 10 or 12 cannot pass early.
     */
    private static int rows(ListView list) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? -1 : a.getCount();
    }

    private static Intent tap(NotificationsActivity inbox, ListView list, int position) throws Exception {
        // The row view is passed with id equal to the position, as the adapter's item views would
        // be.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return nextStarted(inbox);
    }

    private static String request(JSONObject owner, String type, JSONObject acceptedBy) throws Exception {
        return row("Requests", "owner", owner, "type", type, "status", "open", "acceptedBy", acceptedBy);
    }

    private static String note(ParseUser me, JSONObject from, String type, String request) throws Exception {
        // The description equals the type, and a request pointer is added only when a request id
        // is given.
        return row("Notification", "owner", ptr("_User", me.getObjectId()), "sender", from, "type", type, "seen", false,
                "description", type, "request", request == null ? null : ptr("Requests", request));
    }
}
