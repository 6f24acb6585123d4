/*
 * Drives the responder's side of requests under Robolectric against the Parse backend. A request
 * is made through a cloud function, or changed over REST. The test then logs in as a user made by
 * responder(), taps the newest inbox row and works the details screens by clicks. Activity results
 * that Robolectric only records are handed back with receiveResult. The backend row is read again
 * with request() to check its status, payment, trip and rating fields. The fields lat and lng
 * place every user and request around one random point per test.
 */
package cyviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.cyviro.R;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import eu.janmuller.android.simplecropimage.CropImage;

import cyviro.activities.CancellationEmergencyActivity;
import cyviro.activities.GroupChatActivity;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.NotificationDetailsActivity;
import cyviro.activities.NotificationDetailsAmbulanceActivity;
import cyviro.activities.NotificationDetailsBase;
import cyviro.activities.NotificationsActivity;
import cyviro.activities.PCR_Form_Ambulance;
import cyviro.activities.PaymentActivity;
import cyviro.activities.ResponderWaitingScreen;
import helper.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A request from another user reaches a responder, who takes it from the inbox to its end. */
public class ResponderRequestTest extends AppTest {
    /**
     * Drawn afresh for each test instance, since JUnit makes one per test method. lat falls in
     * [-50, 50) and lng in [-170, 170). For example, Math.random() = 0.25 gives lat -25 and lng
     * 0.25 × 340 − 170 = -85.
     */
    private final double lat = Math.random() * 100 - 50, lng = Math.random() * 340 - 170;

    @Test
    public void emergencyIsAcceptedShownToTheRequesterFollowedAndCanceledByTheResponder() throws Exception {
        // A responder flagged as a doctor. The returned username logs in below with the password
        // that responder() sets.
        String doc = responder("Ravi", lat, lng, "isDoc", true);
        String requestId = emergency();
        // The waiting screen is given its request through static fields, so they are set before it
        // is built. It is built before the log-out below and stays open, so it can show the
        // acceptance later.
        ResponderWaitingScreen.requestID = requestId;
        ResponderWaitingScreen.dontShowWaitingThing = false;
        ResponderWaitingScreen waiting = Robolectric.buildActivity(ResponderWaitingScreen.class).setup().get();
        ParseUser.logOut();
        ParseUser.logIn(doc, "secret1");

        // The details screen is the activity started by tapping the newest inbox row.
        NotificationsActivity inbox = inbox(home(lat, lng, new Intent()));
        NotificationDetailsActivity details = open(nextStarted(inbox));
        assertEquals("Asha Rao", text(details, R.id.txtName));
        // Before Accept the action row is hidden. Accepting must show it and hide the Accept
        // button itself.
        assertEquals(View.GONE, details.findViewById(R.id.ll_actions).getVisibility());
        details.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> details.findViewById(R.id.ll_actions).isShown());
        assertEquals(View.GONE, details.findViewById(R.id.btnAccept).getVisibility());
        // The requester's waiting screen must pick up the acceptance and show the responder's
        // first name.
        waitFor(() -> "Ravi".equals(text(waiting, R.id.txtNotificationFirstNameResponder)));
        // The poll counter is kept in an array so the lambda can change it.
        final int[] n = {0};
        waitFor(() -> {
            // A point 0.003 degrees north is sent on polls 0, 25, 50 and so on. It is resent until
            // the waiting screen's map holds exactly one marker at that latitude.
            if (n[0]++ % 25 == 0) ContactsSyncTest.at(lat + 0.003, lng);
            List<?> pins = markers(waiting);
            return pins.size() == 1 && ((LatLng) field(pins.get(0), "position")).latitude == lat + 0.003;
        });

        // Direction opens a map screen. That screen's own direction control must start an intent
        // whose data holds the request's point as "lat,lng".
        details.findViewById(R.id.btnNotificationDirection).performClick();
        Activity map = open(nextStarted(details));
        map.findViewById(R.id.txtDirection).performClick();
        assertTrue(nextStarted(map).getDataString().contains(lat + "," + lng));
        // The request's receivers list must fill to exactly one row.
        details.findViewById(R.id.btnReceivers).performClick();
        ListView receivers = (ListView) open(nextStarted(details)).findViewById(R.id.listViewNotifications);
        waitFor(() -> receivers.getAdapter() != null && receivers.getAdapter().getCount() == 1);
        // Chat must start the group chat and record this request's id as the opened channel.
        details.findViewById(R.id.btnNotificationChat).performClick();
        Intent chat = nextStarted(details);
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(requestId, Constants.sCURRENCT_OPENED_CHANNEL);
        open(chat);

        // Cancelling picks the first reason row and submits it. The cancel screen's result is
        // passed to the details screen by hand. Afterwards the details screen stays open, and the
        // request row holds status canceled with the chosen reason's text.
        details.findViewById(R.id.btnCancelRequest).performClick();
        Intent cancelIntent = nextStarted(details);
        CancellationEmergencyActivity cancel = open(cancelIntent);
        cancel.findViewById(R.id.ll1).performClick();
        cancel.findViewById(R.id.btnSubmitResponder).performClick();
        waitFor(cancel::isFinishing);
        shadowOf(details).receiveResult(cancelIntent, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        assertFalse(details.isFinishing());
        JSONObject req = request(requestId);
        assertEquals("canceled", req.getString("status"));
        assertEquals(text(cancel, R.id.txt2), req.getString("responderCancellationReason"));
        // A further position report is sent, after which the shared request id must become null.
        ContactsSyncTest.at(lat + 0.004, lng);
        waitFor(() -> NotificationDetailsBase.sharedRequestId == null);
    }

    @Test
    public void theDoctorSeesTheAppointmentsPatientContactAndDateAndABodyguardItsRequester() throws Exception {
        String doc = responder("Ravi", lat, lng, "isDoc", true);
        // This is the next day at a whole minute: the millis are floored to the minute, then one
        // day is added. For example, 1,000,123,456 becomes 1,000,080,000, then 1,086,480,000.
        Date date = new Date(System.currentTimeMillis() / 60000 * 60000 + 86400000L);
        Map<String, Object> p = new HashMap<>();
        // The requester is signed up with the image from MedicalIdTest.file(30, 20). The bodyguard
        // screen must later show an image for which MedicalIdTest.shown gives 30.
        p.put("userid", signUp("Asha", "lastName", "Rao", "profileImage", MedicalIdTest.file(30, 20)).getObjectId());
        // This log-in also makes the doctor the current user for the screens opened below.
        p.put("docId", ParseUser.logIn(doc, "secret1").getObjectId());
        p.put("fullName", "Mira Rao");
        p.put("contact", "9820012345");
        p.put("date", date);
        p.put("GeoLat", lat);
        p.put("GeoLong", lng);
        ParseCloud.callFunction("DoctorAssist", p);
        MainLandingActivity home = home(lat, lng, new Intent());
        NotificationDetailsActivity details = open(nextStarted(inbox(home)));
        assertEquals("Appointment", text(details, R.id.txtTitle));
        // The description joins the patient's name and contact with a newline. The date uses the
        // pattern shown.
        assertEquals("Mira Rao\n9820012345", text(details, R.id.txtDescription));
        assertEquals(new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a").format(date), text(details, R.id.txtDate));

        // The same parameters are reused for a virtual bodyguard whose other contacts hold only
        // the doctor, so it lands in the doctor's inbox too.
        p.put("otherContacts", Collections.singletonList(p.get("docId")));
        ParseCloud.callFunction("createVirtualBodyGuard2", p);
        NotificationDetailsActivity vb = open(nextStarted(inbox(home)));
        assertEquals("Virtual Bodyguard", text(vb, R.id.txtTitle));
        assertEquals("Asha Rao", text(vb, R.id.txtName));
        waitFor(() -> MedicalIdTest.shown((ImageView) vb.findViewById(R.id.imgNotificationDetailsProfile)) == 30);
    }

    @Test
    public void aRequestTakenMeanwhileByAnotherResponderIsLocked() throws Exception {
        String doc = responder("Ravi", lat, lng, "isDoc", true);
        // A second user made over REST, to be recorded as the one who took the request.
        String other = rest("POST", "users", new JSONObject().put("username", "o" + System.nanoTime()).put("password", "x")).getString("objectId");
        String requestId = emergency();
        ParseUser.logOut();
        ParseUser.logIn(doc, "secret1");
        NotificationDetailsActivity details = open(nextStarted(inbox(home(lat, lng, new Intent()))));
        // The other user takes the request after the details screen is open but before Accept is
        // tapped.
        rest("PUT", "classes/Requests/" + requestId, new JSONObject().put("acceptedBy", ptr("_User", other)).put("assignedUser", ptr("_User", other)));
        details.findViewById(R.id.btnAccept).performClick();
        // Accept must then be refused with the lock toast and hide its button. acceptedBy must
        // still point at the other user.
        waitFor(() -> "Dear Responder, this request has been locked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, details.findViewById(R.id.btnAccept).getVisibility());
        assertEquals(other, request(requestId).getJSONObject("acceptedBy").getString("objectId"));
    }

    @Test
    public void ambulanceIsAcceptedDrivenClosedWithItsFareReportedAndRated() throws Exception {
        // External storage is reported mounted for the camera photo file written in the report
        // step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String tag = "" + System.nanoTime();
        // A city at the test point gets two rate-card rows per ambulance type: a base text for 0
        // to 10 km, and a row with an als value. The fares expected below equal the base plus the
        // km beyond 10 times als. Basic over 15 km gives 500 + 5 × 20 = 600. Cardiac over 12 km
        // gives 1400 + 2 × 50 = 1500.
        String city = row("City", "name", "C" + tag, "location", geo(lat, lng));
        row("AmbulanceRateCard", "city", ptr("City", city), "ambulanceType", "Basic", "startingSlab", 0, "endingSlab", 10, "alsText", "500");
        row("AmbulanceRateCard", "city", ptr("City", city), "ambulanceType", "Basic", "als", 20);
        row("AmbulanceRateCard", "city", ptr("City", city), "ambulanceType", "Cardiac", "startingSlab", 0, "endingSlab", 10, "alsText", "1400");
        row("AmbulanceRateCard", "city", ptr("City", city), "ambulanceType", "Cardiac", "als", 50);
        String driver = responder("Ravi", lat, lng, "isAmbulance", true);
        ParseUser asha = signUp("Asha", "lastName", "Rao");
        // The booking names the requester by object id, so the log-in switch can follow it.
        String requestId = ambulance(asha, "Basic");
        ParseUser.logOut();
        ParseUser.logIn(driver, "secret1");

        MainLandingActivity home = home(lat, lng, new Intent());
        NotificationsActivity inbox = inbox(home);
        Intent detailIntent = nextStarted(inbox);
        // Built through a controller rather than open(), so the screen can be paused and resumed
        // at the end.
        ActivityController<NotificationDetailsAmbulanceActivity> screen =
                Robolectric.buildActivity(NotificationDetailsAmbulanceActivity.class, detailIntent).setup();
        NotificationDetailsAmbulanceActivity details = screen.get();
        assertEquals("Asha Rao", text(details, R.id.txtName));
        details.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> details.findViewById(R.id.ll_actions).isShown());
        JSONObject req = request(requestId);
        // Accepting assigns the request to the logged-in driver.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), req.getJSONObject("assignedUser").getString("objectId"));

        // One button serves both trip steps. Its label moves from Start trip to End trip, and each
        // press asks for an odometer reading. 115 − 100 = 15 km is what totalTripKM must hold.
        assertEquals("Start trip", text(details, R.id.btnClose));
        kmDialog(details, "100");
        waitFor(() -> request(requestId).optInt("startTripKM") == 100);
        assertEquals("End trip", text(details, R.id.btnClose));
        kmDialog(details, "115");
        // Ending the trip opens payment, whose ambulance charge fills from the rate card. A doctor
        // charge of 300 makes the total 600 + 300 = 900.
        Intent paymentIntent = nextStarted(details);
        PaymentActivity payment = open(paymentIntent);
        waitFor(() -> "600".equals(text(payment, R.id.edittextambulancecharges)));
        ((EditText) payment.findViewById(R.id.edittextdoctorcharges)).setText("300");
        assertEquals("900", text(payment, R.id.edittext_totalchages));
        ((EditText) payment.findViewById(R.id.edittext_payment_collected)).setText("900");
        // Sending asks for confirmation in a dialog. Yes closes the request with payment received
        // and opens the patient care report form.
        payment.findViewById(R.id.btnSendRequest).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        PCR_Form_Ambulance pcr = open(nextStarted(payment));
        req = request(requestId);
        assertEquals("closed", req.getString("status"));
        assertEquals("received", req.getString("payment"));
        assertEquals(900, req.getInt("totalPayment"));
        assertEquals(900, req.getInt("paymentCollected"));
        assertEquals(15, req.getInt("totalTripKM"));

        // Waits until the request points at its RequestPC row, whose id is read further down.
        waitFor(() -> request(requestId).has("requestPC"));
        ((EditText) pcr.findViewById(R.id.edtAge)).setText("34");
        ((EditText) pcr.findViewById(R.id.edtCheifComplaint)).setText("Chest pain");
        // ECG upload: the chooser's first item must start the camera with an output file. A 64 ×
        // 48 JPEG is written there and RESULT_OK returned, which must start cropping. CropImage is
        // run and its result passed back, after which the report row must gain ecgImage.
        pcr.findViewById(R.id.txtECG_Upload).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choose.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        Intent camera = nextStarted(pcr);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(pcr).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(pcr);
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(pcr).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        String pc = request(requestId).getJSONObject("requestPC").getString("objectId");
        waitFor(() -> rest("GET", "classes/RequestPC/" + pc, null).has("ecgImage"));

        // Done asks for confirmation. Its positive button must save age, complaint and patient
        // name to the report and start the rating screen.
        pcr.findViewById(R.id.txtDone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent rating = nextStarted(pcr);
        JSONObject report = rest("GET", "classes/RequestPC/" + pc, null);
        assertEquals("34", report.getString("age"));
        assertEquals("Chest pain", report.getString("chiefComplaint"));
        assertEquals("Asha Rao", report.getString("patientName"));

        // A rating of 4 must be stored on the request as responderRate.
        Activity rate = open(rating);
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.btnSubmitRate).performClick();
        waitFor(rate::isFinishing);
        assertEquals(4, request(requestId).getInt("responderRate"));
        // Returning from payment with RESULT_CANCELED, then a pause and resume, must finish the
        // details screen. Its result, passed on, must finish the inbox too.
        shadowOf(details).receiveResult(paymentIntent, Activity.RESULT_CANCELED, null);
        screen.pause().resume();
        assertTrue(details.isFinishing());
        shadowOf(inbox).receiveResult(detailIntent, shadowOf(details).getResultCode(), null);
        assertTrue(inbox.isFinishing());

        // A Cardiac booking over 12 km. A doctor charge is typed and then cleared, so the total
        // must fall back to the ambulance charge alone and doctorCharges must be saved as 0.
        String cardiac = ambulance(asha, "Cardiac");
        NotificationDetailsAmbulanceActivity next = open(nextStarted(inbox(home)));
        next.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> next.findViewById(R.id.ll_actions).isShown());
        kmDialog(next, "200");
        kmDialog(next, "212");
        PaymentActivity fare = open(nextStarted(next));
        waitFor(() -> "1500".equals(text(fare, R.id.edittextambulancecharges)));
        EditText doctor = (EditText) fare.findViewById(R.id.edittextdoctorcharges);
        doctor.setText("300");
        doctor.setText("");
        assertEquals("1500", text(fare, R.id.edittext_totalchages));
        fare.findViewById(R.id.btnSendRequest).performClick();
        // No confirmation is tapped here. The test waits only until totalPayment is written.
        waitFor(() -> request(cardiac).has("totalPayment"));
        assertEquals(1500, request(cardiac).getInt("totalPayment"));
        assertEquals(0, request(cardiac).getInt("doctorCharges"));
    }

    /** The user's ambulance booking through the cloud function, as the ambulance screens send it; the request's id. */
    private String ambulance(ParseUser user, String type) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("userid", user.getObjectId());
        p.put("ambulanceType", type);
        p.put("fromLat", lat);
        p.put("fromLng", lng);
        p.put("toLat", lat + 0.1);
        p.put("toLng", lng);
        p.put("fromAddress", "Home");
        p.put("toAddress", "Lilavati");
        p.put("isPaid", "true");
        p.put("currencySymbol", "Rs");
        // The function answers with the id after an "Ambulance-" prefix, which is stripped, so
        // "Ambulance-abc" gives "abc".
        return ParseCloud.<String>callFunction("alertAmbulance", p).replace("Ambulance-", "");
    }

    /** Asha's emergency alert through the cloud function, as EmergencyActivity sends it; the request's id. */
    private String emergency() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("userid", signUp("Asha", "lastName", "Rao").getObjectId());
        p.put("GeoLat", lat);
        p.put("GeoLong", lng);
        // The same stripping applies with the "alertResponder-" prefix.
        return ParseCloud.<String>callFunction("alertResponder", p).replace("alertResponder-", "");
    }

    /**
     * The request's current backend row, read over REST.
     */
    private static JSONObject request(String id) throws Exception {
        return rest("GET", "classes/Requests/" + id, null);
    }

    /**
     * Presses the close button, types the kilometres into the dialog that press shows and submits
     * it. The dialog is taken as the latest one, so this press must be what opened it.
     */
    private static void kmDialog(Activity details, String km) {
        details.findViewById(R.id.btnClose).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.editTextKms)).setText(km);
        box.findViewById(R.id.btnSubmitStart).performClick();
    }

    /** Opens the inbox from the home screen's bottom bar and taps its newest row. */
    private static NotificationsActivity inbox(MainLandingActivity home) throws Exception {
        home.findViewById(R.id.ll_Notifications).performClick();
        NotificationsActivity inbox = open(nextStarted(home));
        ListView list = (ListView) inbox.findViewById(R.id.listViewNotifications);
        // At least one row must load. Row 0 is the one clicked, with its view built by the
        // adapter's getView.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return inbox;
    }

    /**
     * Creates a user over REST with a unique username, the lower-cased first name followed by the
     * nanoTime count. The password is secret1, the last name Responder and the location 0.01
     * degrees north of the given point. fields are extra key and value pairs, so they must come in
     * even count with String keys. Returns the username for logging in.
     */
    static String responder(String firstName, double lat, double lng, Object... fields) throws Exception {
        String name = firstName.toLowerCase() + System.nanoTime();
        JSONObject u = new JSONObject().put("username", name).put("password", "secret1").put("firstName", firstName)
                .put("lastName", "Responder").put("userLocation", geo(lat + 0.01, lng));
        for (int i = 0; i < fields.length; i += 2) u.put((String) fields[i], fields[i + 1]);
        rest("POST", "users", u);
        return name;
    }
}
