/*
 * Runs a Virtual Bodyguard trip through its screens and then checks the stored Requests row and
 * the My Requests view of it. The helpers drive the sub-flows: a City for the trip's point, an
 * arrival time, a photo through camera or gallery and the crop screen, and Start Trip with its
 * confirmation. The main test fills every part, picks Bob as recipient, and checks the request's
 * type, city, responder, both uploaded images and Bob's notification. It then reopens the request
 * from My Requests. The second test checks the refusals in turn: a past year, a missing arrival
 * time, no recipient, and a trip that is already open.
 */
package cyviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.R;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cyviro.activities.ContactsActivityDBForVirtualBodyGuard;
import cyviro.activities.MyRequestsActivity;
import cyviro.activities.VirtualBodyGuardActivity;
import eu.janmuller.android.simplecropimage.CropImage;

import static cyviro.ContactsSyncTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Virtual Bodyguard trip with arrival time, photos and a chosen contact, then viewed from My Requests. */
public class VirtualBodyGuardTest extends AppTest {

    /** A City with home service where the trip starts, as getResponderRate finds it. */
    static String city(double lat, double lng) throws Exception {
        // The City needs pointers to an existing Currency, State and Country, so those are created
        // first; the City id returned lets the test check that the trip was tied to it.
        String cur = rest("POST", "classes/Currency", new JSONObject("{\"symbol\":\"R$\"}")).getString("objectId");
        String state = rest("POST", "classes/State", new JSONObject("{\"name\":\"S\"}")).getString("objectId");
        String country = rest("POST", "classes/Country", new JSONObject("{\"name\":\"C\"}")).getString("objectId");
        return rest("POST", "classes/City", new JSONObject("{\"location\":{\"__type\":\"GeoPoint\",\"latitude\":" + lat
                + ",\"longitude\":" + lng + "},\"isHomeServiceAvailable\":true,\"currency\":" + ptr("Currency", cur)
                + ",\"state\":" + ptr("State", state) + ",\"country\":" + ptr("Country", country) + "}")).getString("objectId");
    }

    /** Picks an upload dialog item, plays the camera or gallery with a real image, then the crop screen. */
    static void photo(VirtualBodyGuardActivity vbg, int upload, int item) throws Exception {
        vbg.findViewById(upload).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Item 0 means the camera, any other item the gallery; the intent the activity launched
        // for that choice is fetched to answer it.
        Intent ask = started(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK);
        File file = item == 0 ? new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A real 60 by 40 RGB JPEG is written so the image has pixels to decode. For the camera it
        // goes to the EXTRA_OUTPUT path the activity chose, and the result carries no data. For
        // the gallery it goes to the cache dir, and its Uri is returned as the data.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(vbg).receiveResult(ask, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(file)));
        Intent crop = started(CropImage.class);
        // The crop screen runs as set up from the started intent, and whatever result code and
        // intent it sets are passed back to the trip screen unchanged.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(vbg).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Today's date and the time now picked as arrival time. */
    static void eta(VirtualBodyGuardActivity vbg) throws Exception {
        vbg.findViewById(R.id.txtTimePickerETA).performClick();
        // The first confirm accepts the date picker as it opened, the second the time picker after
        // it; the check below only proves some text was set.
        confirm();
        confirm();
        assertTrue(((TextView) vbg.findViewById(R.id.txtTimePickerETA)).length() > 0);
    }

    /** Taps Start Trip and, when asked to confirm, says yes. */
    static void start(VirtualBodyGuardActivity vbg) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        vbg.findViewById(R.id.ll_StartTrip).performClick();
        // The dialog seen before the tap is kept so the wait ends only once a different dialog is
        // the latest; dialogs with any title other than Attention are left for the caller to
        // inspect.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        if ("Attention".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())) confirm();
    }

    @Test
    public void tripWithPhotosAndContactIsSentAndViewed() throws Exception {
        grantPermissions();
        // A random point with latitude 10 to 20 and longitude -40 to -30; the trip must later
        // point at the City created here for it.
        double lat = 10 + Math.random() * 10, lng = -40 + Math.random() * 10;
        String cityId = city(lat, lng);
        String bobNo = number();
        ParseUser bob = signUp("Bob", "contactNumber", bobNo);
        ParseUser ann = signUp("Ann");
        phoneBook("Bob B", "+" + bobNo.substring(2));
        at(lat, lng);
        // Storage is reported as mounted for the camera and crop steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        homeSynced(bobNo).findViewById(R.id.ll_BodyGuard).performClick();
        VirtualBodyGuardActivity vbg = open(started(VirtualBodyGuardActivity.class));
        ((EditText) vbg.findViewById(R.id.edtShortDescription)).setText("Taxi home");
        // The description "Taxi home" is checked again on the reopened request.
        eta(vbg);
        // The driver photo comes from the gallery and the cab photo from the camera, so both paths
        // are covered; their uploads must carry the descriptions VBTaxiDriver and VBTaxiCab.
        photo(vbg, R.id.txtUploadCabDriver, 1);
        photo(vbg, R.id.txtUploadTaxiCab, 0);

        vbg.findViewById(R.id.btn_ContactsAddition).performClick();
        Intent pick = started(ContactsActivityDBForVirtualBodyGuard.class);
        Activity picker = Robolectric.buildActivity(ContactsActivityDBForVirtualBodyGuard.class, pick).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.contacts_listView);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(row(contacts, 0), 0, 0);
        // The back press ends the picker, and the counter then shows the one contact that was
        // chosen.
        picker.onBackPressed();
        shadowOf(vbg).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("1", ((TextView) vbg.findViewById(R.id.txtCounter)).getText().toString());

        start(vbg);
        // lastVBRequest on Ann's user is what the wait takes as the sign that the trip has been
        // saved.
        waitFor(() -> rest("GET", "users/" + ann.getObjectId(), null).has("lastVBRequest"));
        JSONObject trip = find("Requests", "{\"owner\":" + ptr("_User", ann.getObjectId()) + "}").getJSONObject(0);
        assertEquals("VB", trip.getString("type"));
        assertEquals(cityId, trip.getJSONObject("city").getString("objectId"));
        assertEquals(bob.getObjectId(), trip.getJSONArray("responderList").getJSONObject(0).getString("objectId"));
        assertEquals("VBTaxiCab", rest("GET", "classes/UploadedFiles/" + trip.getJSONObject("vbTaxiCapImage").getString("objectId"), null).getString("description"));
        assertEquals("VBTaxiDriver", rest("GET", "classes/UploadedFiles/" + trip.getJSONObject("vbTaxiDriverImage").getString("objectId"), null).getString("description"));
        assertEquals(1, find("Notification", "{\"owner\":" + ptr("_User", bob.getObjectId()) + ",\"type\":\"VB\"}").length());

        waitFor(() -> "Your request is sent to your CyviRo Trusted Network".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The neutral button on the success dialog leads on to My Requests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Activity mine = open(started(MyRequestsActivity.class));
        ListView requests = (ListView) mine.findViewById(R.id.listViewMyRequests);
        waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
        requests.performItemClick(row(requests, 0), 0, 0);
        Intent view = started(VirtualBodyGuardActivity.class);
        // The extra opens the trip screen to show a stored request rather than start a new one.
        assertTrue(view.hasExtra("MYRequestVBG"));
        VirtualBodyGuardActivity shown = open(view);
        waitFor(() -> !markers(shown).isEmpty());
        // The first marker of the reopened trip is the arrival point, titled Estimated Time.
        assertEquals("Estimated Time", field(markers(shown).get(0), "title"));
        assertEquals("Taxi home", ((TextView) shown.findViewById(R.id.edtShortDescription)).getText().toString());
        // Both image byte arrays are looked up on the activity class rather than on the shown
        // instance, and each must be non-empty.
        for (String photo : new String[]{"byteDataCabImage", "byteDataTaxiDriverImage"})
            assertTrue(((byte[]) field(VirtualBodyGuardActivity.class, photo)).length > 0);
    }

    @Test
    public void tripIsRefusedWithoutArrivalTimeRecipientOrWhileOneIsOpen() throws Exception {
        ParseUser ann = signUp("Ann");
        VirtualBodyGuardActivity vbg = Robolectric.buildActivity(VirtualBodyGuardActivity.class).setup().get();
        vbg.findViewById(R.id.txtTimePickerETA).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so this picks 1 January 2001, which the screen refuses with a toast
        // about the year.
        date.updateDate(2001, 0, 1);
        confirm();
        assertEquals("Please select a proper year", ShadowToast.getTextOfLatestToast());
        start(vbg);
        // With no arrival time set, Start Trip is refused with a toast.
        assertEquals("Please enter the expected time of arrival", ShadowToast.getTextOfLatestToast());

        ((EditText) vbg.findViewById(R.id.edtShortDescription)).setText("Walk");
        // With a description and arrival time but the checkbox cleared and no contact picked, the
        // refusal comes as a dialog whose message starts with a space.
        eta(vbg);
        ((CheckBox) vbg.findViewById(R.id.checkBox_VBG)).setChecked(false);
        start(vbg);
        assertEquals(" Please add recipient!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        String open = rest("POST", "classes/Requests", new JSONObject("{\"status\":\"open\",\"type\":\"VB\"}")).getString("objectId");
        // Linking an open VB request as Ann's lastVBRequest is enough for the next start to be
        // refused with a Dear User dialog.
        rest("PUT", "users/" + ann.getObjectId(), new JSONObject("{\"lastVBRequest\":" + ptr("Requests", open) + "}"));
        start(vbg);
        assertEquals("Dear User", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
