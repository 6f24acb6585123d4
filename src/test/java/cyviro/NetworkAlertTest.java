/*
 * Tests that an alert to the trusted network and a nearby shout-out create Notification rows for
 * the right recipients. Users and TrustedNetwork rows are created over REST, the sender signs in
 * last and is placed with at(), then the home screen opens each alert screen and send() waits for
 * the recipient count before sending. inbox() reads each recipient's rows back by owner.
 */
package cyviro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cyviro.activities.AlertMyNetwork;
import cyviro.activities.AlertNearbyNetwork;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.MyRequestsActivity;
import cyviro.activities.NotificationsActivity;

import static cyviro.ContactsSyncTest.*;
import static org.junit.Assert.assertEquals;

/** Alert my network and shout out nearby reach the recipients' notifications. */
public class NetworkAlertTest extends AppTest {

    static Activity home() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainLandingActivity.class));
    }

    static JSONArray inbox(ParseUser who) throws Exception {
        // Every Notification row owned by the user, read from the backend.
        return find("Notification", "{\"owner\":" + ptr("_User", who.getObjectId()) + "}");
    }

    /** Sends the alert screen's message once its recipients are counted. */
    static void send(Activity alert, String recipients, String message) throws Exception {
        TextView count = (TextView) alert.findViewById(R.id.txtRecipients);
        // The text must match exactly, so the count has to be final before the message is sent.
        waitFor(() -> count.getText().toString().equals(recipients));
        ((EditText) alert.findViewById(R.id.edtMessage)).setText(message);
        alert.findViewById(R.id.btnSendAlert).performClick();
    }

    @Test
    public void alertReachesTheTrustedNetworkButNotWhoRefused() throws Exception {
        grantPermissions();
        // Two contacts are added by phone number: one approved and one not; only the approved one
        // counts as a recipient.
        String bobNo = number(), carlNo = number();
        ParseUser bob = signUp("Bob", "contactNumber", bobNo);
        ParseUser carl = signUp("Carl", "contactNumber", carlNo);
        ParseUser ann = signUp("Ann");
        for (String row : new String[]{"\"contactNumber\":\"" + bobNo + "\",\"isApproved\":true",
                "\"contactNumber\":\"" + carlNo + "\",\"isApproved\":false"})
            rest("POST", "classes/TrustedNetwork", new JSONObject("{\"user\":" + ptr("_User", ann.getObjectId()) + "," + row + "}"));
        at(48.85, 2.35);

        home().findViewById(R.id.ll_alert_family).performClick();
        Activity alert = open(started(AlertMyNetwork.class));
        send(alert, "1 people will be alerted", "Car broke down");
        // Sending moves on to My Requests.
        started(MyRequestsActivity.class);
        JSONObject n = inbox(bob).getJSONObject(0);
        assertEquals("Ann needs your help: Car broke down", n.getString("description"));
        assertEquals(0, inbox(carl).length());

        // Signing in as the recipient lets the notification list show their own row; the password
        // matches the one the sign-ups use elsewhere.
        ParseUser.logIn(bob.getUsername(), "secret1");
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.listViewNotifications);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ann needs your help: Car broke down", ((TextView) row.findViewById(R.id.txtAction)).getText().toString());
        // A new alert is listed with status Open.
        assertEquals("Open", ((TextView) row.findViewById(R.id.txtStatus)).getText().toString());
    }

    @Test
    public void shoutOutReachesOnlyWillingPeopleNearby() throws Exception {
        grantPermissions();
        // The random spot lies in latitude −60 to −50 and longitude −150 to −140, so users left by
        // other runs are unlikely to be near it.
        double lat = -60 + Math.random() * 10, lng = -150 + Math.random() * 10;
        // Three candidates: one 0.01° north and willing, one 0.01° east but opted out of people
        // notifications, and one a full degree north, about 111 km; only the first counts.
        ParseUser near = signUp("Dan", "userLocation", new ParseGeoPoint(lat + 0.01, lng));
        ParseUser unwilling = signUp("Fay", "userLocation", new ParseGeoPoint(lat, lng + 0.01), "receivePeopleNotification", false);
        ParseUser far = signUp("Eve", "userLocation", new ParseGeoPoint(lat + 1, lng));
        signUp("Ann");
        at(lat, lng);

        home().findViewById(R.id.ll_ShoutOut).performClick();
        Activity shout = open(started(AlertNearbyNetwork.class));
        // An empty message still goes out, with the fixed shout-out text and the nearby type.
        send(shout, "1 people will be alerted", "");
        started(MyRequestsActivity.class);
        JSONObject n = inbox(near).getJSONObject(0);
        assertEquals("SHOUTOUT Ann needs help nearby", n.getString("description"));
        assertEquals("nearby", n.getString("type"));
        assertEquals(0, inbox(unwilling).length() + inbox(far).length());
    }

    @Test
    public void alertWithoutRecipientsIsRefused() throws Exception {
        signUp("Ann");
        Activity alert = open(new Intent(RuntimeEnvironment.getApplication(), AlertMyNetwork.class));
        // With no recipients the send is refused with a toast.
        send(alert, "0 people will be alerted", "Help");
        assertEquals("Please add recipient!", ShadowToast.getTextOfLatestToast());
    }
}
