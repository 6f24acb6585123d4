/*
 * Drives the trusted-network screens end to end under Robolectric, checking what each tap leaves
 * in the stored TrustedNetwork rows through the REST helpers. The first test switches the Parse
 * session between two users on one device. Ann adds Bob from the contact picker and turns
 * monitoring on. Bob then logs in, accepts and withdraws approval, and opens Ann's location and
 * Medical ID. Ann finally turns monitoring off and deletes the entry. Later steps reuse list rows
 * and activities built earlier, so the steps must run in this order.
 */
package cyviro;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.R;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cyviro.activities.ContactsActivityDBForVirtualBodyGuard;
import cyviro.activities.Medical_ID_Activity;
import cyviro.activities.TrustedNetworkActivity;
import cyviro.map.LocationActivityMyRequests_TN;

import static cyviro.ContactsSyncTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A contact added from the picker, the request approved or refused, monitoring, location and Medical ID. */
public class TrustedNetworkTest extends AppTest {

    /**
     * Returns -1 while the list has no adapter, so a waitFor on an exact count stays false until
     * the screen has bound its data.
     */
    static int count(Activity a, int list) {
        ListView l = (ListView) a.findViewById(list);
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /**
     * getJSONObject(0) throws JSONException when the owner has no TrustedNetwork row.
     */
    static JSONObject network(ParseUser owner) throws Exception {
        return find("TrustedNetwork", "{\"user\":" + ptr("_User", owner.getObjectId()) + "}").getJSONObject(0);
    }

    /** The Medical ID screen a row's button opens: the contact's medications, read only. */
    static void readOnlyMedicalId(String medications) throws Exception {
        Activity medical = open(started(Medical_ID_Activity.class));
        EditText shown = (EditText) medical.findViewById(R.id.edtMedications);
        // The text is polled rather than read once, because the screen fills it in after it opens.
        waitFor(() -> shown.getText().toString().equals(medications));
        assertFalse(shown.isEnabled());
    }

    @Test
    public void contactFromPickerIsApprovedMonitoredTrackedAndRemoved() throws Exception {
        grantPermissions();
        String bobNo = number();
        ParseUser bob = signUp("Bob", "contactNumber", bobNo);
        ParseUser ann = signUp("Ann", "contactNumber", number());
        // Each user gets a UserInfo with different medications, so each Medical ID check shows
        // whose record was read: Aspirin (Bob's) from Ann's list, Insulin (Ann's) from Bob's.
        JSONObject info = rest("POST", "classes/UserInfo", new JSONObject("{\"bloodGroup\":\"B+\",\"medications\":\"Insulin\"}"));
        rest("PUT", "users/" + ann.getObjectId(), new JSONObject("{\"info\":" + ptr("UserInfo", info.getString("objectId")) + "}"));
        info = rest("POST", "classes/UserInfo", new JSONObject("{\"bloodGroup\":\"O+\",\"medications\":\"Aspirin\"}"));
        rest("PUT", "users/" + bob.getObjectId(), new JSONObject("{\"info\":" + ptr("UserInfo", info.getString("objectId")) + "}"));
        // The phone book holds bobNo without its first two characters, with "+" in front, while
        // the stored row is checked below to keep bobNo itself; the apostrophe and hyphen must
        // reach the list row unchanged.
        phoneBook("Bob O'Neil-Smith", "+" + bobNo.substring(2));
        // Its latitude, 12.97, is what the marker on Bob's map must show later.
        at(12.97, 77.59);

        Activity home = homeSynced(bobNo);
        home.findViewById(R.id.ll_MyNetwork).performClick();
        TrustedNetworkActivity mine = open(started(TrustedNetworkActivity.class));
        mine.findViewById(R.id.btnAddUser).performClick();
        Intent pick = started(ContactsActivityDBForVirtualBodyGuard.class);
        // The picker is built from the exact intent the network screen started, so it gets that
        // screen's extras.
        Activity picker = Robolectric.buildActivity(ContactsActivityDBForVirtualBodyGuard.class, pick).setup().get();
        waitFor(() -> count(picker, R.id.contacts_listView) == 1);
        ListView contacts = (ListView) picker.findViewById(R.id.contacts_listView);
        contacts.performItemClick(row(contacts, 0), 0, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not route results between activities, so the picker's result intent is
        // handed to the network screen here.
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> count(mine, R.id.trustedNetAddedListView) == 1);
        JSONObject entry = network(ann);
        assertEquals(bob.getObjectId(), entry.getJSONObject("trustedUser").getString("objectId"));
        assertEquals(bobNo, entry.getString("contactNumber"));

        ListView added = (ListView) mine.findViewById(R.id.trustedNetAddedListView);
        assertEquals("Bob O'Neil-Smith", ((TextView) row(added, 0).findViewById(R.id.trustNetListNameTextView)).getText().toString());
        row(added, 0).findViewById(R.id.btnMedicalId).performClick();
        readOnlyMedicalId("Aspirin");
        row(added, 0).findViewById(R.id.btnMonitoring).performClick();
        // Turning monitoring on sets canSeeOwnerLocation on Ann's row, and her user then also gets
        // a lastLocationSync.
        confirm();
        waitFor(() -> network(ann).optBoolean("canSeeOwnerLocation"));
        waitFor(() -> rest("GET", "users/" + ann.getObjectId(), null).has("lastLocationSync"));

        ParseUser.logIn(bob.getUsername(), "secret1");
        // A fresh screen is built so that it loads its lists for Bob's session, not Ann's.
        TrustedNetworkActivity theirs = Robolectric.buildActivity(TrustedNetworkActivity.class).setup().get();
        StartAppTest.answerPermissionScreen();
        theirs.findViewById(R.id.btnResponsibilites).performClick();
        waitFor(() -> count(theirs, R.id.trustedNetReqListView) == 1);
        ListView requests = (ListView) theirs.findViewById(R.id.trustedNetReqListView);
        assertEquals("Ann", ((TextView) row(requests, 0).findViewById(R.id.trustNetListNameTextView)).getText().toString());
        row(requests, 0).findViewById(R.id.btnAccept).performClick();
        waitFor(() -> network(ann).optBoolean("isApproved"));
        row(requests, 0).findViewById(R.id.btnDontDisturb).performClick();
        // The default of true makes a missing field count as still approved, so only an explicit
        // false ends the wait.
        waitFor(() -> !network(ann).optBoolean("isApproved", true));

        row(requests, 0).findViewById(R.id.btnlocation).performClick();
        Activity map = open(started(LocationActivityMyRequests_TN.class));
        waitFor(() -> !markers(map).isEmpty());
        LatLng at = (LatLng) field(markers(map).get(0), "position");
        // The marker must sit at the 12.97 latitude set for Ann, within 1e-6.
        assertEquals(12.97, at.latitude, 1e-6);

        row(requests, 0).findViewById(R.id.btnMedical_Id).performClick();
        readOnlyMedicalId("Insulin");

        ParseUser.logIn(ann.getUsername(), "secret1");
        // Back as Ann, the row from her earlier list is reused; it still belongs to the first
        // screen's adapter.
        row(added, 0).findViewById(R.id.btnMonitoring).performClick();
        confirm();
        waitFor(() -> !network(ann).optBoolean("canSeeOwnerLocation", true));
        row(added, 0).findViewById(R.id.trustNetList).performLongClick();
        confirm();
        // The row leaves the list right after the confirm, while the server delete is waited for
        // below.
        assertEquals(0, count(mine, R.id.trustedNetAddedListView));
        waitFor(() -> find("TrustedNetwork", "{\"user\":" + ptr("_User", ann.getObjectId()) + "}").length() == 0);
    }

    @Test
    public void ownerWithMonitoringOffCannotBeTracked() throws Exception {
        ParseUser ann = signUp("Ann");
        ParseUser bob = signUp("Bob");
        // The row is written straight through REST with canSeeOwnerLocation false, so no picker or
        // approval step is involved.
        rest("POST", "classes/TrustedNetwork", new JSONObject("{\"user\":" + ptr("_User", ann.getObjectId())
                + ",\"trustedUser\":" + ptr("_User", bob.getObjectId()) + ",\"canSeeOwnerLocation\":false}"));
        TrustedNetworkActivity theirs = Robolectric.buildActivity(TrustedNetworkActivity.class).setup().get();
        StartAppTest.answerPermissionScreen();
        waitFor(() -> count(theirs, R.id.trustedNetReqListView) == 1);
        row((ListView) theirs.findViewById(R.id.trustedNetReqListView), 0).findViewById(R.id.btnlocation).performClick();
        assertEquals("You can not track this user", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
