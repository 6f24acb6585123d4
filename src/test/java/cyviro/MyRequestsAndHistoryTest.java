/*
 * Tests the My Requests and History lists opened from the home screen: Requests rows are created
 * over REST for a user with a profile picture, then the tests tap rows into waiting screens and
 * long-press or tap rows into maps. The list orders rows newest first and drops closed ones, so
 * the row positions follow from the creation order. Markers are checked by reading their position
 * and snippet.
 */
package cyviro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyviro.R;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cyviro.activities.MainLandingActivity;
import cyviro.activities.ResponderWaitingScreen;
import cyviro.activities.ResponderWaitingScreenHomeDoctor;
import cyviro.activities.UserInfoActivity;
import cyviro.map.LocationActivityHistory;
import cyviro.map.LocationActivityMyRequests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The open requests and the history, from the home screen, to the screens they open. */
public class MyRequestsAndHistoryTest extends AppTest {

    /**
     * Five requests are created, but the closed one is not listed, leaving 4; newest first gives
     * nurse, emergency, DoctorAssist, askdoc at positions 0 to 3.
     */
    @Test
    public void openRequestsLeadToTheirWaitingScreensAndMap() throws Exception {
        ParseUser me = user();
        request(me, "askdoc", "open", 1, 1, null);
        request(me, "DoctorAssist", "open", 1, 1, null);
        String emergency = request(me, "alertResponder", "open", 12.97, 77.59, null);
        request(me, "alertResponder", "closed", 1, 1, null);
        // Only the home-care request carries an address, which the waiting screen shows as the
        // drop address.
        String homeCare = request(me, "HomeService-Nurse", "open", 12.9, 77.5, "Flat 4B");

        Activity list = fromHome(R.id.ll_Requests);
        ListView rows = rows(list, R.id.listViewMyRequests);
        assertEquals(4, rows.getCount());
        rows.performItemClick(null, 0, 0);
        ResponderWaitingScreenHomeDoctor nurse = open(nextStarted(list));
        assertEquals("Nurse Request", text(nurse, R.id.txtTitleScreen));
        assertEquals("Open", text(nurse, R.id.mTxtStatus_Request));
        assertEquals("Flat 4B", text(nurse, R.id.txtDropAddress));
        // A second account is created over REST so the current session stays with the request
        // owner; the nanoTime suffix keeps the username unique.
        String sara = rest("POST", "users", new JSONObject().put("username", "s" + System.nanoTime()).put("password", "x")).getString("objectId");
        // Accepting and assigning the request to that account lets the waiting screen track a
        // responder.
        rest("PUT", "classes/Requests/" + homeCare, new JSONObject().put("acceptedBy", ptr("_User", sara)).put("assignedUser", ptr("_User", sara)));
        responderAt(nurse, sara, 12.91, 77.5);
        responderAt(nurse, sara, 12.92, 77.5);

        // Back from the waiting screen starts the list again, so the list and its rows are rebuilt
        // from the new intent.
        nurse.onBackPressed();
        list = open(nextStarted(nurse));
        rows = rows(list, R.id.listViewMyRequests);
        // A long press on position 1, the emergency request, opens the map for that request.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        Intent toMap = nextStarted(list);
        Robolectric.buildActivity(LocationActivityMyRequests.class, toMap).create().start().resume().pause().stop().destroy(); // left before its map is ready
        // The same intent is opened a second time after the first activity is destroyed.
        Activity map = open(toMap);
        waitFor(() -> markers(map).size() == 1);
        // The single pin sits at the emergency request's own location.
        assertPin(markers(map).get(0), 12.97, 77.59, "CyviRo request");

        rows.performItemClick(null, 1, 1);
        Intent waiting = nextStarted(list);
        assertEquals(ResponderWaitingScreen.class.getName(), waiting.getComponent().getClassName());
        // The static request id is set when the row is clicked, before the screen is created.
        assertEquals(emergency, ResponderWaitingScreen.requestID);
        ResponderWaitingScreen screen = open(waiting);
        assertEquals("Emergency Request", text(screen, R.id.txtTitle));
        String[] titles = {"Appointment", "Ask a Doc"};
        // Each pass goes back to a fresh list and taps position 2 then 3: DoctorAssist shows
        // Appointment, and askdoc shows Ask a Doc.
        for (int i = 0; i < 2; i++) {
            screen.onBackPressed();
            waiting = nextStarted(screen);
            assertEquals(list.getClass().getName(), waiting.getComponent().getClassName());
            list = open(waiting);
            rows(list, R.id.listViewMyRequests).performItemClick(null, i + 2, 0);
            screen = open(nextStarted(list));
            assertEquals(titles[i], text(screen, R.id.txtTitle));
        }
    }

    /**
     * History shows only past requests: of the two rows, only the canceled one at 48.85, 2.35 is
     * listed.
     */
    @Test
    public void historyListsPastRequestsAndShowsWhereOneWasMade() throws Exception {
        ParseUser me = user();
        request(me, "alertResponder", "open", 1, 1, null);
        request(me, "VB", "canceled", 48.85, 2.35, null);

        Activity list = fromHome(R.id.btnHistory);
        ListView rows = rows(list, R.id.listViewHistory);
        assertEquals(1, rows.getCount());
        rows.performItemClick(null, 0, 0);
        LocationActivityHistory map = open(nextStarted(list));
        waitFor(() -> markers(map).size() == 1);
        // The history pin's snippet is read from the static field that the history map sets.
        assertPin(markers(map).get(0), 48.85, 2.35, LocationActivityHistory.dateLocation);

        // A REST Delete op removes the profile picture on the backend.
        rest("PUT", "users/" + me.getObjectId(), new JSONObject("{\"profileImage\":{\"__op\":\"Delete\"}}"));
        me.fetch(); // without a picture both maps show the default pin
        // Both maps are opened again without the picture, and each still needs exactly one marker.
        list = fromHome(R.id.btnHistory);
        rows(list, R.id.listViewHistory).performItemClick(null, 0, 0);
        Activity plain = open(nextStarted(list));
        waitFor(() -> markers(plain).size() == 1);
        list = fromHome(R.id.ll_Requests);
        rows = rows(list, R.id.listViewMyRequests);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        Activity mine = open(nextStarted(list));
        waitFor(() -> markers(mine).size() == 1);
    }

    /** A signed-in user who picks a profile picture on the profile screen: the request maps draw it as the pin. */
    static ParseUser user() throws Exception {
        ParseUser me = signUp("Rhea");
        UserInfoActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
        MedicalIdTest.choose(profile, R.id.imgProfile, 1);
        File picked = MedicalIdTest.png(30, 20, new File(profile.getCacheDir(), "face.png"));
        shadowOf(profile).receiveResult(nextStarted(profile), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        MedicalIdTest.crop(profile);
        assertEquals(20, MedicalIdTest.shown((ImageView) profile.findViewById(R.id.imgProfile)));
        // The upload runs in the background, so the test waits until the user row has the file
        // before returning.
        waitFor(() -> rest("GET", "users/" + me.getObjectId(), null).has("profileImage"));
        return me;
    }

    static String request(ParseUser owner, String type, String status, double lat, double lng, String address)
            throws Exception {
        // org.json's put with a null value removes the key, so requests without an address carry
        // no homeCareLocationDetail field.
        return rest("POST", "classes/Requests", new JSONObject().put("type", type).put("status", status)
                .put("homeCareLocationDetail", address)
                .put("owner", ptr("_User", owner.getObjectId()))
                .put("location", new JSONObject("{\"__type\":\"GeoPoint\"}").put("latitude", lat).put("longitude", lng)))
                .getString("objectId");
    }

    static Activity fromHome(int button) throws Exception {
        // Each call builds a new home screen at 12.9, 77.5 and opens the screen its button starts.
        MainLandingActivity home = MapsTest.homeAt(12.9, 77.5);
        home.findViewById(button).performClick();
        return open(nextStarted(home));
    }

    /**
     * Returns once the list has an adapter; rows may still arrive later.
     */
    static ListView rows(Activity list, int id) throws Exception {
        ListView rows = (ListView) list.findViewById(id);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    /**
     * Marker fields are read by name; coordinates must match within 1e-9.
     */
    static void assertPin(Object marker, double lat, double lng, String snippet) throws Exception {
        LatLng at = (LatLng) field(marker, "position");
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
        assertEquals(snippet, field(marker, "snippet"));
    }
}
