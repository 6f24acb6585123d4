/*
 * Covers the screens that show map points, under Robolectric with a Parse backend. One test seeds
 * a request and a notification, opens it from the inbox on the home screen and checks the pinned
 * point, its title, the zoom and the directions link. The other follows the nearby-places screen
 * to the device fix and expects its native-backed parts to fail. homeAt sets permissions and the
 * fix before building the home screen; camera reads a screen's map position by reflection.
 */
package cyviro;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyviro.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cyviro.activities.MainLandingActivity;
import cyviro.map.LocationActivity;
import cyviro.map.MyLocationActivity;
import cyviro.map.MyLocationActivity_Maps_With_Buttons;
import helper.LocationPubnubIniti;

import static cyviro.MyRequestsAndHistoryTest.assertPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A request's point with directions, and the nearby-places screens up to the hidden Wikimapia key. */
public class MapsTest extends AppTest {

    @Test
    public void responderSeesTheRequestPointAndOpensDirectionsFromThere() throws Exception {
        ParseUser owner = signUp("Asha");
        ParseUser me = signUp("Dev");
        // An open request owned by the first user and accepted by the second, at the point the map
        // must pin.
        String request = rest("POST", "classes/Requests", new JSONObject().put("type", "alertResponder").put("status", "open")
                .put("owner", ptr("_User", owner.getObjectId())).put("acceptedBy", ptr("_User", me.getObjectId()))
                .put("location", geo(12.97, 77.59)))
                .getString("objectId");
        // The notification that leads the second user's inbox to this request.
        rest("POST", "classes/Notification", new JSONObject().put("owner", ptr("_User", me.getObjectId()))
                .put("sender", ptr("_User", owner.getObjectId())).put("type", "alertResponder").put("description", "Help")
                .put("request", ptr("Requests", request)));
        MainLandingActivity home = homeAt(12.91, 77.61);
        // Directions start from this fix, so the test waits until the shared location holder has
        // it.
        waitFor(() -> LocationPubnubIniti.getInstance().getsMY_LOCATION() != null
                && LocationPubnubIniti.getInstance().getsMY_LOCATION().getLatitude() == 12.91);

        home.findViewById(R.id.ll_Notifications).performClick();
        Activity inbox = open(nextStarted(home));
        ListView rows = MyRequestsAndHistoryTest.rows(inbox, R.id.listViewNotifications);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity details = open(nextStarted(inbox));
        details.findViewById(R.id.btnNotificationDirection).performClick();
        LocationActivity map = open(nextStarted(details));
        // The request point is the one marker, titled with the owner's first name, and the map
        // opens at zoom 16.
        waitFor(() -> markers(map).size() == 1);
        assertPin(markers(map).get(0), 12.97, 77.59, "");
        assertEquals("Asha", field(markers(map).get(0), "title").toString().trim());
        assertEquals(16f, camera(map).zoom, 0);

        map.findViewById(R.id.txtDirection).performClick();
        Intent directions = nextStarted(map);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions go from the device fix to the request point.
        assertEquals("https://maps.google.com/maps?f=d&saddr=12.91,77.61&daddr=12.97,77.59", directions.getDataString());
    }

    @Test
    public void nearbyPlacesFollowTheFixAndStopWhereTheNativeKeyIsLoaded() throws Exception {
        signUp("Dev");
        MainLandingActivity home = homeAt(12.93, 77.62);
        home.findViewById(R.id.ll_NearBy).performClick();
        MyLocationActivity nearby = open(nextStarted(home));
        // The nearby map centres on the fix, at zoom 14.
        waitFor(() -> camera(nearby).target.latitude == 12.93);
        assertEquals(14f, camera(nearby).zoom, 0);

        // Runs AsyncTasks inline, so failures in their work are thrown from the click itself.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The hospital search and the maps-with-buttons screen both end in a RuntimeException
        // caused by a LinkageError, which the test expects where native code is loaded.
        assertTrue(assertThrows(RuntimeException.class, () -> nearby.findViewById(R.id.imgHospital).performClick())
                .getCause() instanceof LinkageError);
        assertTrue(assertThrows(RuntimeException.class, () -> open(new Intent(home, MyLocationActivity_Maps_With_Buttons.class)))
                .getCause() instanceof LinkageError);
    }

    static CameraPosition camera(Activity screen) throws Exception {
        // Reads the screen's mMap field, then that map's camera field, by reflection.
        return (CameraPosition) field(field(screen, "mMap"), "camera");
    }

    /** The home screen on a device whose location is on and at the given point. */
    static MainLandingActivity homeAt(double lat, double lng) {
        // Permissions and the fix come first, so the home screen starts with location available.
        grantPermissions();
        ContactsSyncTest.at(lat, lng);
        return Robolectric.buildActivity(MainLandingActivity.class).setup().get();
    }
}
