/*
 * Drives the app's emergency, 1BC and Red Cross screens under Robolectric while reading and
 * writing the backend over REST. Each test seeds users and rows with the base class's helpers,
 * clicks through the screens, and then checks what the backend holds. Screens are chained by
 * taking each next started intent and opening it. Results that Android would deliver on its own
 * are handed back with receiveResult. Titles carry a nanoTime tag so that each test finds only its
 * own rows when it looks them up by title.
 */
package cyviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.cyviro.R;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import javax.imageio.ImageIO;

import cyviro.activities.ActivityOneBCVarification;
import cyviro.activities.ActivityRCRCVarification;
import cyviro.activities.CancellationEmergencyActivity;
import cyviro.activities.CountryRCRC;
import cyviro.activities.EmergencyActivity;
import cyviro.activities.Emergency_1BC;
import cyviro.activities.Emergency_RCRC;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.MyRequestsActivity;
import cyviro.activities.NormalRatingScreen;
import cyviro.activities.OneBCRiskActivity;
import cyviro.activities.OneBC_Action_SendRequest;
import cyviro.activities.One_BC_Events;
import cyviro.activities.RCRCActivity;
import cyviro.activities.RCRC_1BC;
import cyviro.activities.ResponderWaitingScreen;
import eu.janmuller.android.simplecropimage.CropImage;
import helper.RiskUtil;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the home screen against the local backend: emergency alert, 1BC and Red Cross alerts, joining the Red
 * Cross, 1BC (joining, area risks, events, resilience actions). */
public class EmergencyRedCrossAndOneBCTest extends AppTest {
    /**
     * Unseeded, so the test point differs from run to run.
     */
    private final Random random = new Random();
    /**
     * Latitude falls in [-50, 50) and longitude in [-170, 170): nextInt(100) - 50 gives -50..49
     * and the fraction adds just under one, so offsets of a few hundredths of a degree stay valid
     * coordinates. JUnit builds a new instance for each test method, so every test draws its own
     * point.
     */
    private final double lat = random.nextInt(100) - 50 + random.nextDouble(), lng = random.nextInt(340) - 170 + random.nextDouble();

    @Test
    public void alertReachesNearbyResponderThenWaitingScreenFollowsHimAndUserCancels() throws Exception {
        // The field is static and outlives the activities of earlier tests in the same JVM, so it
        // is cleared before this flow starts.
        EmergencyActivity.sendingParseObjectForResponder = null;
        ParseUser me = signUp("Asha");
        // Ravi stands 0.01 degrees north, about 1.1 km away; his Academic_Info row supplies the
        // two degrees that the waiting screen later shows as "MBBS" and "MD".
        String doc = user("Ravi", lat + 0.01, lng, "isDoc", true, "profileImage", photo(),
                "academicInfo", new JSONArray().put(ptr("Academic_Info", row("Academic_Info", "degree", "MBBS", "degree1", "MD"))));
        // A rate of 50 is what the charges label shows as "50.00" below.
        city(50);
        MainLandingActivity home = home();
        home.findViewById(R.id.btnEmergency).performClick();
        EmergencyActivity emergency = open(nextStarted(home));
        waitFor(() -> "50.00".equals(text(emergency, R.id.txtCharges)));
        // Comparing whole lists proves there is exactly one marker, Ravi's, at lat + 0.01.
        assertEquals(asList(lat + 0.01), pins(emergency));

        emergency.findViewById(R.id.btnRequestEmergency).performClick();
        ResponderWaitingScreen waiting = open(nextStarted(emergency));
        assertEquals("Emergency Request", text(waiting, R.id.txtTitle));
        // The backend keeps a pointer to the new request on the user, and lastRequest follows that
        // pointer to the full row.
        JSONObject req = lastRequest(me, "lastEmergencyRequest");
        assertEquals("alertResponder", req.getString("type"));
        assertEquals(doc, req.getJSONArray("responderList").getJSONObject(0).getString("objectId"));

        // The test plays the responder here: setting assignedUser and acceptedBy on the request is
        // what the waiting screen waits for before it fills in the responder's name and degrees.
        rest("PUT", "classes/Requests/" + req.getString("objectId"), new JSONObject()
                .put("assignedUser", ptr("_User", doc)).put("acceptedBy", ptr("_User", doc)));
        waitFor(() -> "Ravi".equals(text(waiting, R.id.txtNotificationFirstNameResponder)));
        assertEquals("MBBS MD", text(waiting, R.id.txtDegreeResponder) + " " + text(waiting, R.id.txtDegree1Responder));
        // Moves the responder to lat + 0.005, half of his starting offset of 0.01.
        responderAt(waiting, doc, lat + 0.005, lng);

        waiting.findViewById(R.id.btnCancelRequestResponder).performClick();
        // The positive button of this confirmation starts the cancellation screen taken next.
        press(waiting.getString(R.string.by_canceling_this_request_you_are_confirming_that_the_you_are_informing_the_requester_that_you_are),
                AlertDialog.BUTTON_POSITIVE);
        Intent cancelIntent = nextStarted(waiting);
        CancellationEmergencyActivity cancel = open(cancelIntent);
        // ll2 is the option that the backend later records as "Responder was late".
        cancel.findViewById(R.id.ll2).performClick();
        cancel.findViewById(R.id.btnSubmitResponder).performClick();
        waitFor(cancel::isFinishing);
        // Robolectric does not deliver activity results by itself, so the cancel screen's result
        // code and data are handed back to the waiting screen, which then finishes.
        shadowOf(waiting).receiveResult(cancelIntent, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        assertTrue(waiting.isFinishing());
        req = rest("GET", "classes/Requests/" + req.getString("objectId"), null);
        assertEquals("canceled", req.getString("status"));
        assertEquals("Responder was late", req.getString("userCancellationReason"));
    }

    @Test
    public void openRequestBlocksASecondAlertAndTheClosedRequestIsRated() throws Exception {
        // Cleared for the same reason as in the first test.
        EmergencyActivity.sendingParseObjectForResponder = null;
        ParseUser me = signUp("Ben");
        String nurse = user("Sara", lat + 0.01, lng, "isNurse", true, "profileImage", photo());
        // A rate of 0 makes the charges label read " FREE SERVICE", leading space included, even
        // though city() marks the city as paid.
        city(0);
        MainLandingActivity home = home();
        home.findViewById(R.id.btnEmergency).performClick();
        EmergencyActivity emergency = open(nextStarted(home));
        waitFor(() -> " FREE SERVICE".equals(text(emergency, R.id.txtCharges)));
        emergency.findViewById(R.id.btnRequestEmergency).performClick();
        ResponderWaitingScreen waiting = open(nextStarted(emergency));
        // Kept so the test can later close this request as the responder.
        String id = lastRequest(me, "lastEmergencyRequest").getString("objectId");

        home.findViewById(R.id.btnEmergency).performClick();
        EmergencyActivity again = open(nextStarted(home));
        // There is no wait here: the second screen must show the charge as soon as it opens.
        assertEquals(" FREE SERVICE", text(again, R.id.txtCharges));
        again.findViewById(R.id.btnRequestEmergency).performClick();
        // With the first request still open, the request button only raises this dialog, and its
        // neutral button leads to the requests list.
        press(again.getString(R.string.your_last_emergency_request_is_open_you_can_not_send_another_request_unless_you_cancel_that_request),
                AlertDialog.BUTTON_NEUTRAL);
        assertEquals(MyRequestsActivity.class.getName(), nextStarted(again).getComponent().getClassName());

        // Acceptance and closing are written in one update, and the waiting screen reacts by
        // starting the rating screen.
        rest("PUT", "classes/Requests/" + id, new JSONObject().put("assignedUser", ptr("_User", nurse))
                .put("acceptedBy", ptr("_User", nurse)).put("responderClosed", true).put("status", "closed"));
        NormalRatingScreen rating = open(nextStarted(waiting));
        // The surname comes from user(), which gives every seeded user the last name "Responder";
        // isNurse yields the "Nurse" label.
        assertEquals("Sara Responder", text(rating, R.id.txtName));
        assertEquals("Nurse", text(rating, R.id.txtDegree));
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.btnSubmitRate).performClick();
        waitFor(rating::isFinishing);
        // The four stars are saved on the request as its rate.
        assertEquals(4, rest("GET", "classes/Requests/" + id, null).getInt("rate"));
    }

    @Test
    public void oneBCAlertReachesMembersOfTheChosenDisasterAndRedCrossAlertTheVerifiedMembersNearTheUser() throws Exception {
        // Both screens' static request holders are cleared, so neither flow starts with a request
        // left over from another test.
        Emergency_1BC.sendingParseObjectForResponder = null;
        Emergency_RCRC.sendingParseObjectForResponder = null;
        ParseUser me = signUp("Lena");
        // The nanoTime tag keeps titles unique on a backend shared by many runs, so lookups by
        // title find only this test's rows.
        String tag = "" + System.nanoTime();
        String flood = row("Disaster", "title", "Flood" + tag, "isActive", true, "index", 1);
        String fire = row("Disaster", "title", "Fire" + tag, "isActive", true, "index", 2);
        // Omar is a 1BC member for Flood and Kim for Fire, so only Omar should be alerted for
        // Flood.
        String member = user("Omar", lat + 0.01, lng, "is1BC", true, "disasterList", new JSONArray().put(ptr("Disaster", flood)));
        user("Kim", lat - 0.01, lng, "is1BC", true, "disasterList", new JSONArray().put(ptr("Disaster", fire)));
        String cert = row("RCCertificate", "title", "First aid" + tag, "isActive", true, "index", 1);
        // Mia is verified and holds a certificate; Noa, at the same latitude, is not verified.
        String redCross = user("Mia", lat, lng + 0.01, "isRedCross", true, "isRedcrossVerified", true,
                "RCCertificateList", new JSONArray().put(ptr("RCCertificate", cert)));
        user("Noa", lat, lng - 0.01, "isRedCross", true, "isRedcrossVerified", false);
        city(20);
        MainLandingActivity home = home();
        home.findViewById(R.id.btnRCRC_1BC).performClick();
        RCRC_1BC choice = open(nextStarted(home));

        choice.findViewById(R.id.rrl_one_bc).performClick();
        Emergency_1BC oneBC = open(nextStarted(choice));
        oneBC.findViewById(R.id.btnRequestEmergency).performClick();
        // Requesting before a disaster is chosen only raises a toast.
        assertEquals("Please select emergency", ShadowToast.getTextOfLatestToast());
        Spinner disasters = (Spinner) oneBC.findViewById(R.id.spnr_items);
        // The spinner must be filled and the city rate of 20 shown before a selection is made.
        waitFor(() -> disasters.getAdapter() != null && "20.00".equals(text(oneBC, R.id.txtCharges)));
        for (int i = 0; i < disasters.getCount(); i++)
            if (("Flood" + tag).equals(disasters.getItemAtPosition(i).toString())) disasters.setSelection(i, false);
        // After Flood is chosen, only Omar's pin at lat + 0.01 remains; Kim at lat - 0.01 is left
        // out.
        waitFor(() -> pins(oneBC).equals(asList(lat + 0.01)));
        oneBC.findViewById(R.id.btnRequestEmergency).performClick();
        assertEquals(ResponderWaitingScreen.class.getName(), nextStarted(oneBC).getComponent().getClassName());
        JSONObject req = lastRequest(me, "last1BCRequest");
        // The request type joins "alert1BC-" with the chosen disaster's title.
        assertEquals("alert1BC-Flood" + tag, req.getString("type"));
        assertEquals(member, req.getJSONArray("responderList").getJSONObject(0).getString("objectId"));
        // There is exactly one responder: Kim, who is listed for a different disaster, is not
        // alerted.
        assertEquals(1, req.getJSONArray("responderList").length());

        // The same choice screen is reused for the Red Cross branch of the flow.
        choice.findViewById(R.id.rrl_red_cross).performClick();
        Emergency_RCRC rcrc = open(nextStarted(choice));
        // Mia and Noa share latitude lat, so this pin check alone can't tell them apart; the
        // responder list below shows that only the verified Mia is alerted.
        waitFor(() -> pins(rcrc).equals(asList(lat)) && "20.00".equals(text(rcrc, R.id.txtCharges)));
        rcrc.findViewById(R.id.btnRequestEmergency).performClick();
        assertEquals(ResponderWaitingScreen.class.getName(), nextStarted(rcrc).getComponent().getClassName());
        req = lastRequest(me, "lastRedCrossRequest");
        assertEquals("alertRedCross", req.getString("type"));
        assertEquals(redCross, req.getJSONArray("responderList").getJSONObject(0).getString("objectId"));
        assertEquals(1, req.getJSONArray("responderList").length());
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone's height: the certificate list shares the screen with the four pickers
    public void userWhoDeclines1BCJoinsTheRedCrossWithBranchAndCertificate() throws Exception {
        ParseUser me = signUp("Ines");
        String tag = "" + System.nanoTime();
        // Ids come back in country, state, city, branch order, titled Country<tag>, State<tag> and
        // so on.
        String[] place = places(tag);
        String cert = row("RCCertificate", "title", "Rescue" + tag, "isActive", true);
        MainLandingActivity home = home();
        // Declining the 1BC offer leads to the Red Cross offer, and accepting that opens the Red
        // Cross form.
        home.findViewById(R.id.btnJoin1BC).performClick();
        Activity oneBC = open(nextStarted(home));
        oneBC.findViewById(R.id.btnNo).performClick();
        Activity rcrcDialog = open(nextStarted(oneBC));
        rcrcDialog.findViewById(R.id.btnYes).performClick();
        RCRCActivity rcrc = open(nextStarted(rcrcDialog));
        choosePlace(rcrc, tag);
        // The certificate is ticked by a touch at its check box's position on the screen.
        tapBox((ListView) rcrc.findViewById(R.id.risk_row_layout), "Rescue" + tag);
        rcrc.findViewById(R.id.rrl_Done).performClick();
        // Confirming the validation dialog ends the form without opening another screen.
        press(rcrc.getString(R.string.membership_sent_for_validation), AlertDialog.BUTTON_POSITIVE);
        assertTrue(rcrc.isFinishing());
        assertNull(shadowOf(rcrc).getNextStartedActivity());

        JSONObject u = rest("GET", "users/" + me.getObjectId(), null);
        // Declining 1BC leaves is1BC false, while the Red Cross membership and the suggestion flag
        // are set.
        assertTrue(!u.getBoolean("is1BC") && u.getBoolean("isRedCross") && u.getBoolean("isRCRCSuggested"));
        String[] fields = {"RCCountry", "RCState", "RCCity", "RCBranch"};
        // fields follows the same order in which places() returns its ids.
        for (int i = 0; i < 4; i++) assertEquals(place[i], u.getJSONObject(fields[i]).getString("objectId"));
        assertEquals(cert, u.getJSONArray("RCCertificateList").getJSONObject(0).getString("objectId"));
    }

    @Test
    public void aChangedCountryClearsStateCityAndBranchAndTheSavedCertificateIsKept() throws Exception {
        String tag = "" + System.nanoTime();
        // Two full place chains are created, with titles such as CountryOld<tag> and
        // CountryNew<tag>.
        String[] old = places("Old" + tag), now = places("New" + tag);
        String cert = row("RCCertificate", "title", "Triage" + tag, "isActive", true);
        ParseUser me = signUp("Joao");
        // The user starts with the old chain and one certificate, saved directly on the backend.
        rest("PUT", "users/" + me.getObjectId(), new JSONObject().put("RCCountry", ptr("RCCountry", old[0]))
                .put("RCState", ptr("RCState", old[1])).put("RCCity", ptr("RCCity", old[2])).put("RCBranch", ptr("RCBranch", old[3]))
                .put("RCCertificateList", new JSONArray().put(ptr("RCCertificate", cert))));
        // fetch refreshes the signed-in user, so the app reads the stored place and certificate.
        me.fetch();
        ActivityRCRCVarification signUpStep = Robolectric.buildActivity(ActivityRCRCVarification.class).setup().get();
        CheckBox terms = (CheckBox) signUpStep.findViewById(R.id.cb);
        // With the terms box unticked, Yes only raises a toast.
        terms.setChecked(false);
        signUpStep.findViewById(R.id.yes_btn).performClick();
        assertEquals("Please check Terms & Condtions", ShadowToast.getTextOfLatestToast());
        terms.setChecked(true);
        signUpStep.findViewById(R.id.yes_btn).performClick();
        RCRCActivity rcrc = open(nextStarted(signUpStep));
        // The form prefills from the saved user, so the city label and the certificate adapter
        // must both be ready before the country is changed.
        waitFor(() -> ("CityOld" + tag).equals(text(rcrc, R.id.rcrc_city)) && rcrc.adapter != null);

        rcrc.findViewById(R.id.country_rcrc_relativelayout).performClick();
        // The same intent serves both the repeated runs below and the real pick.
        Intent countries = nextStarted(rcrc);
        for (int i = 0; i < 15; i++) { // a double tap: the second list opens while the first one loads (a race, so some tries)
            Robolectric.buildActivity(CountryRCRC.class, countries).create();
            Robolectric.buildActivity(CountryRCRC.class, countries).create();
            settle();
        }
        // After the repeated runs, one more picker makes the real choice of the new country.
        Activity picker = open(countries);
        pick(picker, R.id.listView_areaSelection, "CountryNew" + tag);
        // The result carries no data; as choosePlace also shows, the pick reaches the form anyway,
        // and a new country must blank state, city and branch.
        shadowOf(rcrc).receiveResult(countries, Activity.RESULT_CANCELED, null);
        assertEquals("", text(rcrc, R.id.rcrc_sate) + text(rcrc, R.id.rcrc_city) + text(rcrc, R.id.rcrc_branch));
        rcrc.findViewById(R.id.rrl_Done).performClick();
        // Done without a full location raises this toast.
        assertEquals("Please select Location", ShadowToast.getTextOfLatestToast());

        choosePlace(rcrc, "New" + tag);
        rcrc.findViewById(R.id.rrl_Done).performClick();
        press(rcrc.getString(R.string.membership_sent_for_validation), AlertDialog.BUTTON_POSITIVE);
        // Unlike the join-from-home flow, confirming here opens the 1BC verification screen.
        Activity joinOneBC = open(nextStarted(rcrc));
        assertEquals(ActivityOneBCVarification.class, joinOneBC.getClass());
        joinOneBC.findViewById(R.id.joinOneBCBtn).performClick();
        assertEquals(OneBCRiskActivity.class.getName(), nextStarted(joinOneBC).getComponent().getClassName());
        // The test waits until the backend shows is1BC set before it reads the user's other
        // fields.
        waitFor(() -> rest("GET", "users/" + me.getObjectId(), null).optBoolean("is1BC"));
        JSONObject u = rest("GET", "users/" + me.getObjectId(), null);
        assertEquals(now[1], u.getJSONObject("RCState").getString("objectId"));
        assertEquals(now[3], u.getJSONObject("RCBranch").getString("objectId"));
        // The certificate saved before the country change is still there.
        assertEquals(cert, u.getJSONArray("RCCertificateList").getJSONObject(0).getString("objectId"));
    }

    @Test
    public void joining1BCSavesTheTickedRisksAndAMemberAlreadyOfferedTheRedCrossLeavesTheRiskScreen() throws Exception {
        ParseUser me = signUp("Kofi");
        String tag = "" + System.nanoTime();
        String flood = row("Disaster", "title", "Flood" + tag, "isActive", true);
        // Quake's id isn't kept because it must be absent from the user's list at the end.
        row("Disaster", "title", "Quake" + tag, "isActive", true);
        MainLandingActivity home = home();
        OneBCRiskActivity risks = joinOneBC(home);
        tick(risks, "Flood" + tag);
        tick(risks, "Quake" + tag);
        // A second tap unticks Quake, so only Flood should be saved.
        tick(risks, "Quake" + tag);
        risks.findViewById(R.id.btnDone).performClick();
        press(risks.getString(R.string.thanks_for_registration_with_one_bc), AlertDialog.BUTTON_POSITIVE);
        // The first registration returns to the home screen.
        assertEquals(MainLandingActivity.class.getName(), nextStarted(risks).getComponent().getClassName());
        JSONObject u = rest("GET", "users/" + me.getObjectId(), null);
        assertTrue(u.getBoolean("is1BC") && u.getBoolean("isRCRCSuggested"));
        assertEquals(1, u.getJSONArray("disasterList").length());
        assertEquals(flood, u.getJSONArray("disasterList").getJSONObject(0).getString("objectId"));

        // On a second visit the saved risk shows as ticked, and this time the dialog's button
        // finishes the risk screen.
        OneBCRiskActivity again = joinOneBC(home);
        ListView list = (ListView) again.findViewById(R.id.riskareadListView);
        waitFor(() -> row(list, "Flood" + tag) >= 0);
        assertTrue(((RiskUtil) list.getItemAtPosition(row(list, "Flood" + tag))).isSelected());
        again.findViewById(R.id.btnDone).performClick();
        press(again.getString(R.string.thanks_for_registration_with_one_bc), AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void oneBCEventNeedsTenCharactersAndReachesTheMembersWithinItsRadius() throws Exception {
        ParseUser me = signUp("Lea");
        // 0.018 degrees of latitude is about 2.0 km and 0.045 about 5.0 km, so with the 3.0 km
        // radius set below, Tom is inside the radius and Far is outside it.
        String near = user("Tom", lat + 0.018, lng, "is1BC", true);
        user("Far", lat + 0.045, lng, "is1BC", true);
        String city = city(10);
        MainLandingActivity home = home();
        home.findViewById(R.id.btnOneBCEvents).performClick();
        One_BC_Events events = open(nextStarted(home));
        EditText description = (EditText) events.findViewById(R.id.edtDescription);
        // "Clean up" has 8 characters, fewer than the 10 the screen requires.
        description.setText("Clean up");
        events.findViewById(R.id.footer).performClick();
        assertEquals("Please type minimum 10 characters of request description", ShadowToast.getTextOfLatestToast());
        ((SeekBar) events.findViewById(R.id.seekBar1)).setProgress(30);
        assertEquals("3.0 km", text(events, R.id.txtSeekBar));
        description.setText("Clean the river bank together");
        // FeeObject is read by reflection, and the submit is only tried once the screen has loaded
        // its fee.
        waitFor(() -> field(events, "FeeObject") != null);
        events.findViewById(R.id.footer).performClick();
        press("You can manage your request from your Requests panel", AlertDialog.BUTTON_NEUTRAL);
        assertEquals(MyRequestsActivity.class.getName(), nextStarted(events).getComponent().getClassName());

        // The fresh user owns only this request, so the first result is that request.
        JSONObject req = rest("GET", "classes/Requests?where=" + enc(new JSONObject().put("owner", ptr("_User", me.getObjectId()))), null)
                .getJSONArray("results").getJSONObject(0);
        assertEquals("1BCEvent", req.getString("type"));
        assertEquals("Clean the river bank together", req.getString("description"));
        // The event is tied to the City row that city(10) created at the user's point.
        assertEquals(city, req.getJSONObject("city").getString("objectId"));
        assertEquals(1, req.getJSONArray("responderList").length());
        assertEquals(near, req.getJSONArray("responderList").getJSONObject(0).getString("objectId"));
    }

    @Test
    public void resilienceActionNeedsAPhotoAndIsCountedOnceLogged() throws Exception {
        // Four RC1BCPoints is what the actions screen shows as the Silver rank that action() waits
        // for.
        ParseUser me = signUp("Ana", "RC1BCPoints", 4);
        String tag = "" + System.nanoTime();
        String action = row("ResilienceAction", "title", "Planted trees " + tag, "isActive", true, "index", 1);
        MainLandingActivity home = home();
        // "No" because the user has no record of this action yet.
        OneBC_Action_SendRequest send = action(home, "Planted trees " + tag, "No");
        send.findViewById(R.id.footer).performClick();
        assertEquals("Kindly select a photo", ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.imgRecord).performClick();
        // Item 1 of the photo-source dialog is the gallery, as the GET_CONTENT intent shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = nextStarted(send);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 40 by 20 PNG written to the cache dir is returned as the gallery's chosen file.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked image then goes through CropImage: building it from the crop intent runs the
        // cropper, and its result is handed back to the send screen.
        Intent crop = nextStarted(send);
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(send).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        send.findViewById(R.id.footer).performClick();
        waitFor(send::isFinishing);
        JSONObject rec = rest("GET", "classes/ResilienceRecord?where=" + enc(new JSONObject().put("user", ptr("_User", me.getObjectId()))), null)
                .getJSONArray("results").getJSONObject(0);
        assertEquals(action, rec.getJSONObject("action").getString("objectId"));
        // The uploaded photo is stored under the name profileImage.png.
        assertTrue(rec.getJSONObject("file").getString("url").endsWith("profileImage.png"));

        // Once the action is logged, the same action's screen shows "Yes".
        action(home, "Planted trees " + tag, "Yes");
    }

    /** Home's Join 1BC, then Yes on the offer: the area-risk screen. */
    private static OneBCRiskActivity joinOneBC(MainLandingActivity home) throws Exception {
        home.findViewById(R.id.btnJoin1BC).performClick();
        Activity offer = open(nextStarted(home));
        offer.findViewById(R.id.btnYes).performClick();
        return open(nextStarted(offer));
    }

    /** Ticks (or unticks) the check box of the risk row with this title. */
    private static void tick(Activity risks, String title) throws Exception {
        tapBox((ListView) risks.findViewById(R.id.riskareadListView), title);
    }

    /** A finger's tap on the check box of the row with this title, as the list lays it out on the screen. */
    private static void tapBox(ListView list, String title) throws Exception {
        // The list may still be filling, so the row must exist before it is used.
        waitFor(() -> row(list, title) >= 0);
        // setSelection scrolls the row into view, and the short idle lets the list lay out its
        // children.
        list.setSelection(row(list, title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only rows that are laid out, so the adapter position is shifted by the
        // first visible one.
        View box = list.getChildAt(row(list, title) - list.getFirstVisiblePosition()).findViewById(R.id.checkBox1);
        int[] at = new int[2];
        // Window coordinates are what the root view's touch dispatch works in.
        box.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            box.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + box.getWidth() / 2f, at[1] + box.getHeight() / 2f, 0));
        // A second of idle lets the toggle's handlers and any posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Home's 1BC actions (the rank shown from RC1BCPoints), then the titled action: its screen once it shows the count. */
    private static OneBC_Action_SendRequest action(MainLandingActivity home, String title, String count) throws Exception {
        home.findViewById(R.id.btnOneBCAction).performClick();
        Activity actions = open(nextStarted(home));
        // The rank label also shows that the screen has loaded the user's points.
        waitFor(() -> "Silver".equals(text(actions, R.id.txtRank)));
        pick(actions, R.id.listViewNotifications, title);
        OneBC_Action_SendRequest send = open(nextStarted(actions));
        // The count label is compared as text; the tests pass "No" before a record exists and
        // "Yes" after one is saved.
        waitFor(() -> count.equals(text(send, R.id.txtActionResilience)));
        return send;
    }

    /** RCCountry, RCState, RCCity and RCBranch rows, each in the one above, titled with the tag. */
    private static String[] places(String tag) throws Exception {
        String country = row("RCCountry", "title", "Country" + tag, "isActive", true);
        String state = row("RCState", "title", "State" + tag, "isActive", true, "country", ptr("RCCountry", country));
        String city = row("RCCity", "title", "City" + tag, "isActive", true, "state", ptr("RCState", state));
        return new String[]{country, state, city, row("RCBranch", "title", "Branch" + tag, "isActive", true, "city", ptr("RCCity", city))};
    }

    /** Picks the tagged country, state, city and branch in their picker screens, as RCRCActivity opens them. */
    private static void choosePlace(RCRCActivity rcrc, String tag) throws Exception {
        // The openers of the four pickers; titles lines up with this array index for index.
        int[] rows = {R.id.country_rcrc_relativelayout, R.id.state_rcrc_relativelayout, R.id.city_rcrc_relativelayout,
                R.id.branch_rcrc_relativelayout};
        String[] titles = {"Country", "State", "City", "Branch"};
        for (int i = 0; i < 4; i++) {
            rcrc.findViewById(rows[i]).performClick();
            // Each row click starts a picker, which is opened, has its tagged entry tapped, and
            // returns a data-less result before the next level is chosen.
            Intent intent = nextStarted(rcrc);
            Activity picker = open(intent);
            pick(picker, R.id.listView_areaSelection, titles[i] + tag);
            assertTrue(picker.isFinishing());
            shadowOf(rcrc).receiveResult(intent, Activity.RESULT_CANCELED, null);
        }
        // The branch label fills last, so it confirms that all four picks went through.
        assertEquals("Branch" + tag, text(rcrc, R.id.rcrc_branch));
    }

    /** Taps the list row with this title (a Parse row's title or a checklist row's), once the list shows it. */
    private static void pick(Activity screen, int listId, String title) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        waitFor(() -> row(list, title) >= 0);
        int i = row(list, title);
        // The row's view is built fresh from the adapter, and position and id are both i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static int row(ListView list, String title) {
        // The adapter is checked on every round, so a list that isn't filled yet gives -1 instead
        // of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Items are either RiskUtil rows or Parse rows; any other type would fail the cast.
            if (title.equals(o instanceof RiskUtil ? ((RiskUtil) o).getTitle() : ((ParseObject) o).getString("title"))) return i;
        }
        return -1;
    }

    /** Waits for the dialog with this message and presses its button. */
    private static void press(String message, int button) throws Exception {
        // Prefixing "" turns the message into a String even when it is null, so a dialog without a
        // message simply doesn't match.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs what the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request the backend keeps under the user's field (lastEmergencyRequest, last1BCRequest...). */
    private static JSONObject lastRequest(ParseUser me, String field) throws Exception {
        // The user field is a pointer, so only its objectId is read and the full row is then
        // fetched.
        String id = rest("GET", "users/" + me.getObjectId(), null).getJSONObject(field).getString("objectId");
        return rest("GET", "classes/Requests/" + id, null);
    }

    private MainLandingActivity home() throws Exception {
        // The home screen is opened at this test's point with selectedIndia set to false.
        return home(lat, lng, new Intent().putExtra("selectedIndia", false));
    }

    /** A City row at the user's point with its rate, currency, country and state (what getResponderRate answers). */
    private String city(double rate) throws Exception {
        // Each related row gets its own nanoTime title, so repeated calls never clash.
        String tag = "" + System.nanoTime();
        // The city sits exactly at the test's point, and emergencyRate is the figure the charges
        // labels show, for example 20 as "20.00".
        return row("City", "title", "City" + tag, "location", geo(lat, lng), "emergencyRate", rate, "isPaid", true,
                "description", "Emergency care", "isHomeServiceAvailable", true,
                "currency", ptr("Currency", row("Currency", "symbol", "€", "title", "EUR" + tag)),
                "country", ptr("Country", row("Country", "title", "Land" + tag)),
                "state", ptr("State", row("State", "title", "Region" + tag)));
    }

    private static String user(String firstName, double lat, double lng, Object... fields) throws Exception {
        // Usernames get a nanoTime suffix so the same first name can be seeded again, and every
        // user's last name is "Responder".
        JSONObject u = new JSONObject().put("username", firstName + System.nanoTime()).put("password", "secret1")
                .put("firstName", firstName).put("lastName", "Responder").put("userLocation", geo(lat, lng));
        // Extra fields come as name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) u.put((String) fields[i], fields[i + 1]);
        return rest("POST", "users", u).getString("objectId");
    }

    /** A small PNG stored as a Parse file, as a responder's profile photo. */
    private static JSONObject photo() throws Exception {
        // The PNG is posted raw to the server's files endpoint.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "files/face.png").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "cyviro-local-master-key");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        // ImageIO writes the 8 by 8 image straight into the request body.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", c.getOutputStream());
        // The \A delimiter makes the Scanner return the whole response as one token.
        JSONObject f = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // Tagging the reply with __type File turns it into a file value that can be set on a user,
        // as profileImage.
        return f.put("__type", "File");
    }

    /** The latitudes of the pins on a screen's map. */
    private static List<Double> pins(Activity a) throws Exception {
        List<Double> pins = new ArrayList<>();
        // Markers are read by reflection from the map object, and keeping only their latitude
        // means pins on the same latitude look alike.
        for (Object m : (List<?>) field(field(a, "mMap"), "markers")) pins.add(((LatLng) field(m, "position")).latitude);
        return pins;
    }
}
