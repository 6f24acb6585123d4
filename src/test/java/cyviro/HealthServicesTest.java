/*
 * Drives the app's health screens end to end under Robolectric, against a Parse backend reached
 * over REST. Tests seed backend rows near a random device point, sign a user up and walk the
 * screens with tap(), which opens each screen from the Intent the previous one started. Most tests
 * then read the saved Requests row back with requests() to check what the app sent. Date and time
 * pickers are bypassed by calling the activity's own listener methods. Dialogs are found through
 * Robolectric's latest-dialog shadows, which answer() clears after use so a later wait starts
 * fresh.
 */
package cyviro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.cyviro.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cyviro.activities.Doctor_Request;
import cyviro.activities.MainLandingActivity;
import cyviro.activities.MyRequestsActivity;
import cyviro.activities.ResponderWaitingScreenHomeDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the home screen's Health pages: ambulance booking, home care, doctors nearby. */
public class HealthServicesTest extends AppTest {
    /**
     * Pickup text expected once the searched place is chosen; LILAVATI is the same text with the
     * place name in front, as the search result list and the drop-off field show it.
     */
    static final String BANDRA = "A-791, Bandra Reclamation, Bandra West, Mumbai, Maharashtra 400050, India";
    static final String LILAVATI = "Lilavati Hospital, " + BANDRA;
    /**
     * A fresh point for each test instance, with latitude in [-40, 40) and longitude in [-170,
     * 170); rows seeded around it are unlikely to sit near rows seeded by other tests, so nearby
     * queries find this test's rows.
     */
    final double lat = -40 + Math.random() * 80, lng = -170 + Math.random() * 340;

    /**
     * Ride-now booking: one ambulance provider on the map, one rate row, a searched drop-off, then
     * the saved request.
     */
    @Test
    public void nearbyAmbulancesRateCardThenBookingNowOpensMyRequests() throws Exception {
        String city = seedCity();
        // The ambulance provider sits 0.01 degrees of latitude north of the device (see user),
        // which is the one marker the wait below expects.
        user(new JSONObject().put("isAmbulance", true));
        // One rate card row for the seeded city; the rate screen adds one child to dynamiclinear
        // per row, so the count of 1 and the 500 in its ALS field come from this row.
        rest("POST", "classes/AmbulanceRateCard", new JSONObject().put("city", ptr("City", city))
                .put("ambulanceType", "Basic").put("kms", "0-10 km").put("alsText", "500"));
        ParseUser me = signUp("Asha");
        Activity ambulance = tap(home(), R.id.ll_ambulance);
        waitFor(() -> markers(ambulance, R.id.mapVirtualBodyGuard).size() == 1);
        Activity rates = tap(ambulance, R.id.rrl_basic);
        ViewGroup rows = (ViewGroup) rates.findViewById(R.id.dynamiclinear);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("500", text(rows, R.id.ALS));
        Activity basic = tap(rates, R.id.btnNext);
        // drop sets the drop-off through the search screen, so toAddress is LILAVATI while
        // fromAddress is whatever the form shows as pickup.
        drop(basic);
        basic.findViewById(R.id.btnSendRequest).performClick();
        // The form starts MyRequestsActivity only after the result dialog's neutral button is
        // pressed.
        answer();
        assertEquals(MyRequestsActivity.class.getName(), nextStarted(basic).getComponent().getClassName());
        // requests lists newest first, so index 0 is the request just sent.
        JSONObject r = requests(me).getJSONObject(0);
        assertEquals("Basic", r.getString("ambulanceType"));
        assertEquals(LILAVATI, r.getString("toAddress"));
        assertEquals(text(basic, R.id.txtPickUpAddress), r.getString("fromAddress"));
        assertTrue(r.getBoolean("rideNow"));
    }

    @Test
    public void laterBookingIsRefusedBeforeTheWindowAndSentInsideIt() throws Exception {
        String city = seedCity();
        rest("POST", "classes/AmbulanceRateCard", new JSONObject().put("city", ptr("City", city))
                .put("ambulanceType", "Cardiac").put("kms", "0-10 km").put("alsText", "900"));
        ParseUser me = signUp("Ravi");
        // The advanced tile leads to the Cardiac rate screen, matching the rate card seeded above
        // and the ambulanceType checked at the end.
        Activity rates = tap(tap(home(), R.id.ll_ambulance), R.id.rrl_advanced);
        ViewGroup rows = (ViewGroup) rates.findViewById(R.id.dynamiclinear);
        waitFor(() -> rows.getChildCount() == 1);
        Activity advance = tap(rates, R.id.btnNext);
        drop(advance);
        advance.findViewById(R.id.btnRequestLater).performClick();
        // Only the time is set, to the current hour and minute, with no date picked, so the send
        // must be refused with the three-month-window toast and save nothing.
        Calendar now = Calendar.getInstance();
        time(advance, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        advance.findViewById(R.id.btnSendRequest).performClick();
        assertEquals(advance.getString(R.string.please_select_the_proper_date_and_time_within_3_months_bracket),
                ShadowToast.getTextOfLatestToast());
        // tomorrowAtTen picks a date and time inside the window and returns that instant with
        // seconds and milliseconds zeroed, so iso(when) can equal the stored date string exactly.
        Calendar when = tomorrowAtTen(advance);
        advance.findViewById(R.id.btnSendRequest).performClick();
        answer();
        JSONArray sent = requests(me);
        // Exactly one row: the refused attempt above saved no request.
        assertEquals(1, sent.length());
        assertEquals("Cardiac", sent.getJSONObject(0).getString("ambulanceType"));
        assertEquals(false, sent.getJSONObject(0).getBoolean("rideNow"));
        assertEquals(iso(when), sent.getJSONObject(0).getJSONObject("date").getString("iso"));
    }

    @Test
    public void searchingAPlaceListsItAndPickingItMovesThePickup() throws Exception {
        seedCity();
        signUp("Mira");
        Activity ambulance = tap(home(), R.id.ll_ambulance);
        EditText search = (EditText) ambulance.findViewById(R.id.edtAddressSearch);
        shadowOf(ambulance).setCurrentFocus(search);
        search.setText("lilavati");
        // Enter in the search box starts the place search; a ProgressDialog shows while it runs,
        // so the wait skips it and stops at the alert that lists the results.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ListView found = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, found.getCount());
        // The result row shows the place name followed by its address.
        assertEquals(LILAVATI, found.getItemAtPosition(0));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Runs any work the pick posted to the main thread before the next screen reads the
        // pickup.
        shadowOf(Looper.getMainLooper()).idle();
        Activity neonatal = tap(tap(ambulance, R.id.rrl_neonatal), R.id.btnNext);
        // The neonatal form's pickup is the chosen place's address without its name.
        assertEquals(BANDRA, text(neonatal, R.id.txtPickUpAddress));
    }

    @Test
    public void homeNurseRequestIsSentWithThePickedDateAndShownOnTheWaitingScreen() throws Exception {
        String city = seedCity();
        rest("POST", "classes/HomeCareRate", new JSONObject().put("city", ptr("City", city)).put("type", "Nurse")
                .put("title", "Single visit").put("amountText", "400"));
        // A provider offering Nurse near the device; without one a home-care request is refused,
        // as the patient-attendant test shows.
        user(new JSONObject().put("homeServices", new JSONArray().put("Nurse")));
        ParseUser me = signUp("Lata");
        Activity rates = tap(home(), R.id.ll_nurse_at_home);
        ViewGroup rows = (ViewGroup) rates.findViewById(R.id.dynamiclinear);
        waitFor(() -> rows.getChildCount() == 1);
        // Nurse rate rows show the row's title in the kmsSLAB field.
        assertEquals("Single visit", text(rows, R.id.kmsSLAB));
        Activity nurse = tap(rates, R.id.btnNext);
        fill(nurse, "Dressing");
        // Full Night is what gets sent as the Long Term duration checked at the end.
        nurse.findViewById(R.id.btnFullNight).performClick();
        Calendar when = tomorrowAtTen(nurse);
        // The request button opens the user's request list, whose one row is this request.
        ListView list = (ListView) tap(nurse, R.id.rll_RequestBtn).findViewById(R.id.listViewMyRequests);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Built from the Intent the list started, so the test holds the controller it needs for
        // the pause and resume below.
        ActivityController<ResponderWaitingScreenHomeDoctor> waiting =
                Robolectric.buildActivity(ResponderWaitingScreenHomeDoctor.class, nextStarted((Activity) list.getContext())).setup();
        // The drop address shown is the typed flat, then " , ", then the form's pickup text.
        assertEquals("Flat 4 , " + text(nurse, R.id.txtPickUpAddress), text(waiting.get(), R.id.txtDropAddress));
        assertEquals("Open", text(waiting.get(), R.id.mTxtStatus_Request));
        ResponderWaitingScreenHomeDoctor.cancelTimers = true; // stops its 5 s poll, as a finished request does
        waiting.pause().resume();
        JSONObject r = requests(me).getJSONObject(0);
        assertEquals("HomeService-Nurse", r.getString("type"));
        assertEquals("Long Term", r.getString("homeCareDuration"));
        assertEquals(iso(when), r.getJSONObject("homeCareDate").getString("iso"));
    }

    @Test
    public void homeDoctorRequestSendsTheCitysVisitAndDayFees() throws Exception {
        String city = seedCity();
        // Sets the city's home-doctor visit and day fees, which the request must copy into
        // homeCareVisitAmount and homeCareDayAmount.
        rest("PUT", "classes/City/" + city, new JSONObject().put("homeDoctorVisit", 500).put("homeDoctorDay", 2000));
        user(new JSONObject().put("homeServices", new JSONArray().put("Doctor")));
        ParseUser me = signUp("Ravi");
        Activity form = tap(tap(home(), R.id.ll_doctor_at_home), R.id.btnNext);
        // FeeObject is static and filled asynchronously, so it can still hold a city from an
        // earlier test; the wait is for this test's city.
        waitFor(() -> Doctor_Request.FeeObject != null && city.equals(Doctor_Request.FeeObject.getObjectId()));
        ((EditText) form.findViewById(R.id.edtConcern)).setText("Fever");
        ((EditText) form.findViewById(R.id.edtAddress)).setText("Flat 4");
        tomorrowAtTen(form);
        form.findViewById(R.id.rll_RequestBtn).performClick();
        // No dialog is answered here; the test polls the backend until the request row exists.
        waitFor(() -> requests(me).length() == 1);
        JSONObject r = requests(me).getJSONObject(0);
        // Fees come back as numbers and are compared as doubles with zero tolerance.
        assertEquals(500, r.getDouble("homeCareVisitAmount"), 0);
        assertEquals(2000, r.getDouble("homeCareDayAmount"), 0);
    }

    @Test
    public void patientAttendantRequestNeedsAProviderAndSendsTheChosenDuration() throws Exception {
        String city = seedCity();
        rest("POST", "classes/HomeCareRate", new JSONObject().put("city", ptr("City", city)).put("type", "PatientAttendant")
                .put("title", "Day care").put("amountText", "700"));
        ParseUser me = signUp("Joy");
        Activity rates = tap(home(), R.id.ll_PatientAttendant);
        ViewGroup rows = (ViewGroup) rates.findViewById(R.id.dynamiclinear);
        waitFor(() -> rows.getChildCount() == 1);
        Activity form = tap(rates, R.id.btnNext);
        fill(form, "Bed rest");
        form.findViewById(R.id.btnLongTerm).performClick();
        tomorrowAtTen(form);
        form.findViewById(R.id.rll_RequestBtn).performClick();
        // No Patient Attendant provider exists yet, so the first press only shows this toast.
        waitFor(() -> "Dear User \nWe don't have any Patient Attendant in the selected region at the moment"
                .equals(ShadowToast.getTextOfLatestToast()));
        // Adding a provider near the device lets the same filled form be sent on the second press.
        user(new JSONObject().put("homeServices", new JSONArray().put("PatientAttendant")));
        form.findViewById(R.id.rll_RequestBtn).performClick();
        answer();
        assertEquals(MyRequestsActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        assertEquals("Long Term", requests(me).getJSONObject(0).getString("homeCareDuration"));
    }

    @Test
    public void careAtHomeShowsNearbyProvidersAndAskADocReachesTheDoctor() throws Exception {
        seedCity();
        // A doctor who also offers home visits: the care-at-home map shows it as its one marker,
        // and Ask a Doc puts it first in responderList.
        String doc = user(new JSONObject().put("isDoc", true).put("homeServices", new JSONArray().put("Doctor")));
        ParseUser me = signUp("Anu");
        Activity home = home();
        Activity care = tap(tap(home, R.id.btnMedicalConnect), R.id.rrl_CareAtHome);
        waitFor(() -> markers(care, R.id.mapVirtualBodyGuard).size() == 1);
        Activity ask = tap(home, R.id.ll_AskADoc);
        ((EditText) ask.findViewById(R.id.edtConcern)).setText("Fever for two days");
        // Ask a Doc starts MyRequestsActivity straight away, with no dialog to answer.
        ask.findViewById(R.id.btnSendRequest).performClick();
        assertEquals(MyRequestsActivity.class.getName(), nextStarted(ask).getComponent().getClassName());
        JSONObject r = requests(me).getJSONObject(0);
        assertEquals("askdoc", r.getString("type"));
        assertEquals("Fever for two days", r.getString("description"));
        assertEquals(doc, r.getJSONArray("responderList").getJSONObject(0).getString("objectId"));
    }

    @Test
    public void rateScreenClosesOnABackendError() throws Exception {
        ParseUser me = signUp("Eli");
        Activity home = home();
        // Finds the server session holding the user's token by querying _Session, then deletes it
        // so the token becomes invalid.
        String session = rest("GET", "classes/_Session?where=" + URLEncoder.encode(
                new JSONObject().put("sessionToken", me.getSessionToken()).toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        rest("DELETE", "classes/_Session/" + session, null);
        // A call of home's that the delete overtook may cache the session again, for seconds: once the calls under way
        // have ended, no other can, and the backend then rejects the token (as it checks any call) when that entry expires.
        settle();
        // Polls the backend directly with the old token; a limit of 0 returns no rows, so the call
        // only tests the token, and a 400 means it is rejected.
        waitFor(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "classes/HomeCareRate?limit=0").openConnection();
            c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
            c.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
            c.setRequestProperty("X-Parse-Session-Token", me.getSessionToken());
            return c.getResponseCode() == 400;
        });
        Activity rates = tap(home, R.id.ll_doctor_at_home);
        // With the token rejected, the rate screen's load fails and the screen finishes itself.
        waitFor(rates::isFinishing);
    }

    @Test
    public void doctorsNearTheChosenPointThenCallDirectionsAndAppointment() throws Exception {
        // A nanoTime suffix gives a title no other specialisation row has, so the scan below finds
        // this row only.
        String title = "Cardiology " + System.nanoTime();
        String spec = row("DoctorSpecialisation", "title", title);
        String doc = user(new JSONObject().put("firstName", "Ravi").put("lastName", "Menon").put("isDoc", true));
        // The first clinic: active, of this specialisation, 0.2 degrees from the device on each
        // axis, with one Monday timing.
        String assist = row("DoctorAssist", "isActive", true, "specialisation", ptr("DoctorSpecialisation", spec),
                "user", ptr("_User", doc), "location", geo(lat + 0.2, lng + 0.2),
                "clinicInfo", ptr("ClinicInfo", row("ClinicInfo", "title", "Heart Care", "landLine", "0484222")),
                "timingArray", new JSONArray().put(ptr("DoctorTiming", row("DoctorTiming", "day", "Mon",
                        "s1From", date("2016-02-01T09:00:00.000Z"), "s1To", date("2016-02-01T13:00:00.000Z")))));
        // The second clinic has no specialisation or isActive and is reached only through the
        // doctor's medicalConnectArray; it has two timings, in the order the hours text lists
        // them.
        String second = row("DoctorAssist", "user", ptr("_User", doc), "location", geo(lat + 0.3, lng + 0.3),
                "clinicInfo", ptr("ClinicInfo", row("ClinicInfo", "title", "Town Clinic", "landLine", "0484333")),
                "timingArray", new JSONArray().put(ptr("DoctorTiming", row("DoctorTiming", "day", "Thu",
                        "s1From", date("2016-02-01T12:00:00.000Z"), "s1To", date("2016-02-01T14:00:00.000Z"))))
                        .put(ptr("DoctorTiming", row("DoctorTiming", "day", "Sat",
                        "s1From", date("2016-02-01T09:30:00.000Z"), "s1To", date("2016-02-01T12:30:00.000Z")))));
        // Each timing shows as day, start and end on a 12-hour clock, one line each in timingArray
        // order, e.g. the Thu row from 12:00 to 14:00 gives "Thu: 12:00 PM-02:00 PM".
        String hours = "Thu: 12:00 PM-02:00 PM\nSat: 09:30 AM-12:30 PM\n";
        // Links both clinics to the doctor; the info screen lists them in this order, so child 0
        // is the Monday clinic and child 1 the second.
        rest("PUT", "users/" + doc, new JSONObject().put("medicalConnectArray",
                new JSONArray().put(ptr("DoctorAssist", assist)).put(ptr("DoctorAssist", second))));
        // The extra lastName field becomes the second word of patientName.
        ParseUser me = signUp("Uma", "lastName", "Devi");
        Activity medical = tap(home(), R.id.btnMedicalAssist);
        Activity pin = tap(medical, R.id.btnChooseLocation);
        // Centres the pin map on the first clinic; leaving with back keeps that point as where the
        // doctor search looks.
        map(pin, R.id.mapNearestDoctors).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat + 0.2, lng + 0.2)));
        shadowOf(Looper.getMainLooper()).idle();
        pin.onBackPressed();
        ListView specs = (ListView) medical.findViewById(R.id.listViewSpecialisation);
        waitFor(() -> specs.getAdapter() != null);
        // Scans the specialisation list for this test's title; if it were missing,
        // getItemAtPosition would fail once i passed the end.
        int i = 0;
        while (!title.equals(specs.getItemAtPosition(i))) i++;
        specs.performItemClick(specs.getAdapter().getView(i, null, specs), i, i);
        // Picking a specialisation starts the nearest-doctors screen, which lists one row for the
        // doctor.
        ListView doctors = (ListView) open(nextStarted(medical)).findViewById(R.id.listView_NearestDoctors);
        waitFor(() -> doctors.getAdapter() != null);
        assertEquals(1, doctors.getCount());
        View row = doctors.getAdapter().getView(0, null, doctors);
        assertEquals("Dr. Ravi Menon", text(row, R.id.txtDoctorNameTitle));
        row.findViewById(R.id.ll_NearestDocs).performClick();
        Activity info = open(nextStarted((Activity) doctors.getContext()));
        ViewGroup clinics = (ViewGroup) info.findViewById(R.id.list1);
        assertEquals("Mon: 09:00 AM-01:00 PM\n", text(clinics.getChildAt(0), R.id.txtClinicTime));
        View town = clinics.getChildAt(1);
        assertEquals(hours, text(town, R.id.txtClinicTime));
        town.findViewById(R.id.btnCallDoctocInfo).performClick();
        // Call dials the second clinic's landline.
        assertEquals("tel:0484333", nextStarted(info).getDataString());
        town.findViewById(R.id.btnDirection).performClick();
        // Directions start from the device point (lat, lng), not the chosen pin, and end at the
        // second clinic; each point is written as latitude,longitude in Java's default double
        // text.
        assertEquals("https://maps.google.com/maps?f=d&saddr=" + lat + "," + lng + "&daddr=" + (lat + 0.3) + "," + (lng + 0.3),
                nextStarted(info).getDataString());
        town.findViewById(R.id.btnAppointment).performClick();
        Activity appointment = open(nextStarted(info));
        // The appointment screen repeats the chosen clinic's hours.
        assertEquals(hours, text(appointment, R.id.txtClinicalTimings));
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DATE, 1);
        ((DatePicker) appointment.findViewById(R.id.datePicker1)).updateDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
        TimePicker clock = (TimePicker) appointment.findViewById(R.id.timePicker1);
        // 12 and 30 on the 24-hour picker come out as 12:30 PM in dateString.
        clock.setHour(12);
        clock.setMinute(30);
        appointment.findViewById(R.id.rll_RequestBtn).performClick();
        answer();
        assertEquals(MyRequestsActivity.class.getName(), nextStarted(appointment).getComponent().getClassName());
        JSONObject r = requests(me).getJSONObject(0);
        assertEquals(doc, r.getJSONObject("doctor").getString("objectId"));
        assertEquals(second, r.getJSONObject("clinic").getString("objectId"));
        assertEquals("Uma Devi", r.getString("patientName"));
        // dateString is the weekday, month name, two-digit day and year of the picked date, then
        // the time.
        assertEquals(new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(t.getTime()) + " 12:30 PM", r.getString("dateString"));
    }

    /** Fills the concern, address and details of a home-care form. */
    static void fill(Activity form, String concern) {
        ((EditText) form.findViewById(R.id.edtConcern)).setText(concern);
        ((EditText) form.findViewById(R.id.edtAddress)).setText("Flat 4");
        ((EditText) form.findViewById(R.id.edtDetails)).setText("Mornings");
    }

    /**
     * Picks tomorrow at 10:00 on a form that implements both picker listeners and returns that
     * instant for comparison with the stored date.
     */
    static Calendar tomorrowAtTen(Activity form) {
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DATE, 1);
        // Clicks the date field first, then calls the activity's listener itself instead of
        // driving the dialog; Calendar months are 0-based, as the listener takes them.
        form.findViewById(R.id.date_pickerid).performClick();
        ((DatePickerDialog.OnDateSetListener) form).onDateSet(null, t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
        time(form, 10, 0);
        // Zeroing seconds and milliseconds makes the returned Calendar match the form's pick
        // exactly, so iso gives the string the backend stores.
        t.set(Calendar.HOUR_OF_DAY, 10);
        t.set(Calendar.MINUTE, 0);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        return t;
    }

    static void time(Activity form, int hour, int minute) {
        // Clicks the time field, then calls the activity's onTimeSet with zero seconds.
        form.findViewById(R.id.timerpickerid).performClick();
        ((TimePickerDialog.OnTimeSetListener) form).onTimeSet(null, hour, minute, 0);
    }

    static JSONObject date(String iso) throws Exception {
        // Parse's JSON form of a Date, as the REST API takes it.
        return new JSONObject().put("__type", "Date").put("iso", iso);
    }

    static String iso(Calendar c) {
        // Formats in UTC with milliseconds and a literal Z, the shape of a Parse Date's iso field;
        // e.g. 10:00 in a UTC+5:30 zone becomes 04:30:00.000Z.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(c.getTime());
    }

    /** Chooses the drop-off by searching a place in DropDownLocationAmbulance. */
    static void drop(Activity form) throws Exception {
        // The drop field starts the drop-off search screen, which is opened from that same Intent.
        form.findViewById(R.id.txtDropDownAddress).performClick();
        Intent intent = nextStarted(form);
        Activity drop = open(intent);
        AutoCompleteTextView search = (AutoCompleteTextView) drop.findViewById(R.id.edtAddressSearch);
        search.performClick();
        search.setText("Lilavati");
        // Suggestions arrive asynchronously, so the popup is shown only once the adapter has rows.
        waitFor(() -> search.getAdapter().getCount() > 0);
        search.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        drop.findViewById(R.id.btnSelect).performClick();
        // Robolectric does not hand the drop screen's result back to the form, so it is delivered
        // here as RESULT_OK with no data; the form must then show LILAVATI.
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(LILAVATI, text(form, R.id.txtDropDownAddress));
    }

    /** Presses the neutral button ("Open Request") of the dialog that follows the loading one. */
    static void answer() throws Exception {
        // Loading dialogs are ProgressDialogs, so the wait passes over them to the result dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Clears the remembered dialogs so a later wait does not stop at this answered one.
        ShadowAlertDialog.reset();
    }

    /** The home screen of a signed-in user whose device is at (lat, lng). */
    Activity home() throws Exception {
        return home(lat, lng, new Intent());
    }

    /** Clicks a view and opens the screen it starts. */
    static <T extends Activity> T tap(Activity screen, int id) throws Exception {
        // The clicked view must start an activity, which is then opened from its Intent.
        screen.findViewById(id).performClick();
        return open(nextStarted(screen));
    }

    static GoogleMap map(Activity screen, int id) {
        // A one-slot array lets the callback hand the map out; idling the main looper runs the
        // getMapAsync callback before the read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static List<?> markers(Activity screen, int mapId) throws Exception {
        // Reads GoogleMap's private markers list by reflection; getDeclaredField throws if the
        // class has no field of that name.
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<?>) f.get(map(screen, mapId));
    }

    static JSONArray requests(ParseUser owner) throws Exception {
        // Only requests owned by this user, newest first, so index 0 is the latest.
        return rest("GET", "classes/Requests?order=-createdAt&where=" + enc(new JSONObject().put("owner", ptr("_User", owner.getObjectId()))), null)
                .getJSONArray("results");
    }

    /** A user of the backend about 1 km from the device. */
    String user(JSONObject fields) throws Exception {
        // The username gets a nanoTime suffix so users never clash; fields is changed in place.
        // 0.01 degrees of latitude is about 1.1 km.
        return rest("POST", "users", fields.put("username", "u" + System.nanoTime()).put("password", "secret1")
                .put("userLocation", geo(lat + 0.01, lng))).getString("objectId");
    }

    /** The City around the device, with its currency, country and state. */
    String seedCity() throws Exception {
        // A unique name per call; the city sits on the device point, with home services on and an
        // emergencyRate of 100.
        return row("City", "name", "C" + System.nanoTime(), "location", geo(lat, lng),
                "currency", ptr("Currency", row("Currency", "symbol", "Rs")), "country", ptr("Country", row("Country", "name", "India")),
                "state", ptr("State", row("State", "name", "Kerala")), "emergencyRate", 100, "isHomeServiceAvailable", true);
    }
}
