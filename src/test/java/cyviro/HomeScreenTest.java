/*
 * Checks the home screen under Robolectric against the Parse backend: badge counts from seeded
 * notifications and local messages, the screen each tile starts, the share chooser, and the alert
 * shown when location is off. A second test moves the device fix in steps and reads the user's
 * stored userLocation back over REST to see which fixes were uploaded. Tests grant permissions and
 * set a fix before opening the home screen, which reads them as it starts.
 */
package cyviro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cyviro.activities.Ambulance;
import cyviro.activities.AlertMyNetwork;
import cyviro.activities.AlertNearbyNetwork;
import cyviro.activities.AskAdoc;
import cyviro.activities.Doctor_Rate;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.MyRequestsActivity;
import cyviro.activities.NotificationsActivity;
import cyviro.activities.Nurse_Rate;
import cyviro.activities.PatientAttendant_Rate;
import cyviro.activities.Physio_Rate;
import cyviro.activities.SampleFeedScreen;
import cyviro.activities.TrustedNetworkActivity;
import cyviro.activities.VirtualBodyGuardActivity;
import cyviro.map.MyLocationActivity;
import dal.CyviRoDBHelper;
import entities.Message;
import helper.Constants;
import helper.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's pages, bottom bar, unread badges and background location upload. */
public class HomeScreenTest extends AppTest {

    @Test
    public void pagesAndBottomBarOpenTheirScreensAndUnreadCountsShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions();
        ParseUser me = signUp("Hana");
        // Gives the device a fix at this point.
        ContactsSyncTest.at(12.97, 77.59);
        // Two unseen and one seen notification make the badge read 2.
        for (boolean seen : new boolean[]{false, false, true})
            rest("POST", "classes/Notification", new JSONObject().put("owner", ptr("_User", me.getObjectId())).put("seen", seen));
        // One unread message in the local database gives the chat badge its 1.
        Message unread = new Message();
        unread.Unreaded = true;
        new CyviRoDBHelper(app).getMessageIntDataDao().create(unread);

        MainLandingActivity home = open(new Intent(app, MainLandingActivity.class));
        TextView notes = (TextView) home.findViewById(R.id.txtNotificationBadge);
        waitFor(() -> "2".equals(notes.getText().toString()) && notes.isShown());
        assertEquals("1", ((TextView) home.findViewById(R.id.txtChatBadge)).getText().toString());
        // A fourth, unseen notification, then the broadcast that makes the screen recount; the
        // badge reaches 3 only after both.
        rest("POST", "classes/Notification", new JSONObject().put("owner", ptr("_User", me.getObjectId())).put("seen", false));
        app.sendBroadcast(new Intent(Constants.sNOTIFICATION).putExtra("title", "Request").putExtra("msg", "new"));
        waitFor(() -> "3".equals(notes.getText().toString()));

        // tiles and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] tiles = {R.id.ll_ambulance, R.id.ll_nurse_at_home, R.id.ll_doctor_at_home, R.id.ll_AskADoc,
                R.id.ll_PatientAttendant, R.id.ll_physio_at_home, R.id.ll_ShoutOut, R.id.ll_BodyGuard,
                R.id.ll_alert_family, R.id.ll_NearBy, R.id.ll_MyNetwork, R.id.ll_Requests, R.id.ll_Notifications,
                R.id.ll_Feeds};
        Class<?>[] screens = {Ambulance.class, Nurse_Rate.class, Doctor_Rate.class, AskAdoc.class,
                PatientAttendant_Rate.class, Physio_Rate.class, AlertNearbyNetwork.class, VirtualBodyGuardActivity.class,
                AlertMyNetwork.class, MyLocationActivity.class, TrustedNetworkActivity.class, MyRequestsActivity.class,
                NotificationsActivity.class, SampleFeedScreen.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }
        // The family tile shares a link as plain text through a chooser.
        home.findViewById(R.id.llFamily).performClick();
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://onelink.to/pfgkhz"));

        // With location off, Shout Out shows the enable-location alert and starts no screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        home.findViewById(R.id.ll_ShoutOut).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("for CyviRo to work"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** SaveLocation runs for the first fix, then only after a move of 1 km or more (or 5 minutes). */
    @Test
    public void locationFixesAreUploadedWhenTheUserMoves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions();
        ParseUser me = signUp("Lou");
        ContactsSyncTest.at(-1.2921, 36.8219);
        open(new Intent(app, MainLandingActivity.class));
        // The first fix is uploaded as soon as the screen runs.
        waitFor(() -> latitude(me) == -1.2921);
        // About 0.0179 degrees south, roughly 2 km, which is over the 1 km step, so this fix is
        // uploaded too.
        ContactsSyncTest.at(-1.31, 36.8219);
        waitFor(() -> latitude(me) == -1.31);
        // 0.0001 degrees, about 11 m, is under 1 km, so this fix must not be uploaded.
        ContactsSyncTest.at(-1.3101, 36.8219);
        shadowOf(Looper.getMainLooper()).idle();
        // The last synced point is stored as latitude, a dash, then longitude, and still holds the
        // second fix.
        assertEquals("-1.31-36.8219", Prefs.create(app).getLastSyncLatLng());
        assertEquals(-1.31, latitude(me), 0);
    }

    static double latitude(ParseUser u) throws Exception {
        // Returns 0 when the user has no userLocation yet; the waits compare for exact equality
        // with the value that was set.
        JSONObject user = rest("GET", "users/" + u.getObjectId(), null);
        return user.has("userLocation") ? user.getJSONObject("userLocation").getDouble("latitude") : 0;
    }
}
