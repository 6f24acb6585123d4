/*
 * Screen for requesting a basic ambulance, either right away or at a scheduled time up to three
 * months ahead. On create it logs an analytics event and asks the Parse cloud function
 * getResponderRate for the area around the device; the reply fills the static pObject and the
 * currency fields through UpdateRateLbl. Button handlers switch between now and later mode, open
 * the pickup and drop-off screens, and open date and time dialogs that report back through
 * onDateSet and onTimeSet into the selected* fields. The send button runs requestForAmbulance,
 * which validates and then calls syncRequest, which sends everything to the alertAmbulance cloud
 * function. A request only goes out once pObject has been set by an earlier rate reply; until then
 * syncRequest stops with a toast.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import helper.ChatUtils;
import helper.LocationPubnubIniti;
import helper.Utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

/**
 * Implements both picker listener interfaces so the date and time dialogs can be built with this
 * activity as their callback target. Their results land in onDateSet and onTimeSet.
 */
public class BasicAmbulance extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    Button btnRequestNow;
    Button rll_RequestBtn;
    Button btnRequestLater;
    LinearLayout ll_Pickers;
    TextView txtPickUpAddress;
    TextView txtDropDownAddress;
    TextView txtWhen;
    EditText edtConcern;
    /**
     * Set to a label by the now and later buttons. The shown code never reads it.
     */
    String Duration = "";
    Date dateRequestSelected;
    String dateRequestSelectedNormalFormat;
    /**
     * The address and coordinate statics below are shared across activities. onActivityResult
     * copies pickUpLocation and dropDownLocation into the labels, and syncRequest sends all six
     * values as they stand when it runs.
     */
    public static String pickUpLocation = "";
    public static String dropDownLocation = "";
    public static double latitudeFloat_PickUp;
    public static double longitudeFloat_PickUp;
    public static double latitudeFloat_DropDown;
    public static double longitudeFloat_DropDown;
    /**
     * Both flags start true, and syncRequest sends only when both are still true. Otherwise it
     * shows a "please select location" toast.
     */
    public static boolean pickState = true;
    public static boolean dropState = true;
    EditText edtLocationDetailsl;
    /**
     * City-level Parse object from the getResponderRate reply. syncRequest reads its country and
     * state pointers and its own object id. Because the field is static, it keeps its value from
     * an earlier instance of this screen.
     */
    public static ParseObject pObject;
    /**
     * Filled by UpdateRateLbl from the rate object's currency pointer. Both fields stay null if
     * that lookup fails, and syncRequest then sends null for them.
     */
    String currencyId;
    String currencyString;
    String state;
    int m, y, d;

    /**
     * Scheduled date parts as the date dialog reports them. The month is 0-based, so January is 0.
     */
    private int selectedYear;
    private int selectedMonthOfYear;
    private int selectedDayOfMonth;
    private TextView editDatePciker;
    int yearStatic;
    int monthStatic;
    int dayStatic;
    /**
     * onCreate sets this default to the current hour plus one. It is replaced only when the user
     * confirms the time dialog.
     */
    private int selectedHour;
    private int selectedMinute;
    private TextView editTimePicker;
    public Date selectedDateTime;
    Date sendDate;

    int datePickerCounter = 0;
    int timesCalled = 1;
    boolean firstTimeAtleastClickOnPicker = false;

    final Calendar cal = Calendar.getInstance();
    final Calendar calTesting = Calendar.getInstance();
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
/**
 * Sent to the server as rideNow. It is true in now mode and false once Request Later is pressed.
 */
boolean dateType = true;
/**
 * Decides the path in requestForAmbulance: the current time with no validation, or the picked date
 * and time checked by isDateValid.
 */
boolean requestNow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_ambulance);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("BasicAmb", "" + getClass().getSimpleName());
        mFirebaseAnalytics.logEvent("BasicAmb" + getClass().getSimpleName(), params);
        // Keeps the soft keyboard closed when the screen opens, even though it has editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // If the shared location has not been obtained yet, reading its latitude here throws a
        // NullPointerException before UpdateFeeObject runs. That exception is swallowed, so no
        // rate is requested and pObject keeps whatever value it already had, possibly null.
        try {
            UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(), locationPubnubIniti.getsMY_LOCATION().getLongitude());
        } catch (NullPointerException e) {
        }
        btnRequestNow = (Button) findViewById(R.id.btnRequestNow);
        rll_RequestBtn = (Button) findViewById(R.id.btnSendRequest);
        btnRequestLater = (Button) findViewById(R.id.btnRequestLater);
        ll_Pickers = (LinearLayout) findViewById(R.id.ll_Pickers);
        txtPickUpAddress = (TextView) findViewById(R.id.txtPickUpAddress);
        txtDropDownAddress = (TextView) findViewById(R.id.txtDropDownAddress);
        txtWhen = (TextView) findViewById(R.id.txtWhen);
        edtConcern = (EditText) findViewById(R.id.edtConcern);

        // Pickup text comes from the static field, so a location chosen before this screen opened
        // shows at once.
        txtPickUpAddress.setText(pickUpLocation);
        edtLocationDetailsl = (EditText) findViewById(R.id.edtLocationDetails);

        // Initial styling and hidden pickers match now mode, which is also what requestNow and
        // dateType default to.
        btnRequestNow.setTextColor(Color.WHITE);
        btnRequestNow.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
        ll_Pickers.setVisibility(View.GONE);
        txtWhen.setVisibility(View.GONE);
        editTimePicker = (TextView) findViewById(R.id.timerpickerid);
        editDatePciker = (TextView) findViewById(R.id.date_pickerid);


        // A null transformation method turns off the button theme's all-caps transform, so labels
        // show exactly as written.
        btnRequestNow.setTransformationMethod(null);
        btnRequestLater.setTransformationMethod(null);
        rll_RequestBtn.setTransformationMethod(null);

        // Now mode: hides the pickers and the "when" label and flips both flags to true. Any date
        // or time already picked stays in the selected* fields but is no longer used.
        btnRequestNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRequestNow.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                btnRequestLater.setBackgroundResource(R.drawable.rectangle_right_btn_red);
                btnRequestNow.setTextColor(Color.WHITE);
                btnRequestLater.setTextColor(Color.BLACK);
                ll_Pickers.setVisibility(View.GONE);
                txtWhen.setVisibility(View.GONE);
                Duration = "Request Now";
                dateType = true;
                requestNow = true;
            }
        });

        // Both location screens use request code 1. onActivityResult ignores the code and
        // refreshes both labels either way.
        txtPickUpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicAmbulance.this, PickUpLocationAmbulance.class);
                startActivityForResult(intent, 1);
            }
        });
        txtDropDownAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasicAmbulance.this, DropDownLocationAmbulance.class);
                startActivityForResult(intent, 1);
            }
        });

        // Later mode: shows the pickers and sets both flags to false. The next send then validates
        // the selected date and time instead of using the current time.
        btnRequestLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnRequestNow.setBackgroundResource(R.drawable.rectangle_left_btn_red);
                btnRequestLater.setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
                Duration = "Request Later";
                dateType = false;
                ll_Pickers.setVisibility(View.VISIBLE);
                txtWhen.setVisibility(View.VISIBLE);
                btnRequestNow.setTextColor(Color.BLACK);
                btnRequestLater.setTextColor(Color.WHITE);
                requestNow = false;
            }
        });
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every send goes through requestForAmbulance, which checks the input before anything
        // reaches the network.
        rll_RequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestForAmbulance();
            }
        });

        // Labels start with the current time and date from Utils. The selected* fields get their
        // own defaults below, with the hour set one ahead.
        editTimePicker.setText("" + Utils.getCurrentTime());
        editDatePciker.setText("" + Utils.getCurrentDate());

        editTimePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timepPickerDialog();
            }
        });


        // Defaults used if the user switches to later mode but never opens a picker. For example,
        // at 14:20 the default becomes 15:20 today. At 23:xx the hour becomes 24, which a lenient
        // Calendar, as used in isDateValid, rolls over to 00 on the next day.
        Calendar now = Calendar.getInstance();
        selectedYear = now.get(Calendar.YEAR);
        selectedMonthOfYear = now.get(Calendar.MONTH);
        selectedDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        selectedHour = now.get(Calendar.HOUR_OF_DAY) + 1;
        selectedMinute = now.get(Calendar.MINUTE);

        // Upper limit for the date dialog: one hour from now plus three months. For example, when
        // opened at 14:00 on the 10th, the limit is 15:00 on the 10th three months later. It is
        // computed once in onCreate, so it does not move while the screen stays open.
        final Calendar currentDateAfter3Months = Calendar.getInstance();
        currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
        currentDateAfter3Months.add(Calendar.HOUR, (1));
        currentDateAfter3Months.add(Calendar.MONTH, 3);

        editDatePciker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog opens on today, and today is also its earliest selectable day. Days
                // already covered by the minimum can still fail isDateValid if the chosen time is
                // less than an hour away.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        BasicAmbulance.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setMinDate(now);
                dpd.setMaxDate(currentDateAfter3Months);
                dpd.setThemeDark(false);
                // Closing the dialog when the activity pauses keeps a stale dialog from calling
                // back into a paused screen.
                dpd.dismissOnPause(true);
                dpd.setAccentColor(Color.parseColor("#C62828"));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

    }

    /**
     * Opens the time dialog preset to one hour from now, in 12-hour mode. The confirmed value
     * arrives in onTimeSet.
     */
    public void timepPickerDialog() {

        Calendar now = Calendar.getInstance();
        now.setTime(now.getTime());
        now.add(Calendar.HOUR, (1));
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                BasicAmbulance.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        // A minimum of midnight lets any time be picked. The one-hour and three-month limits are
        // enforced only later, by isDateValid.
        tpd.setMinTime(0, 0, 0);
        tpd.setThemeDark(false);
        tpd.dismissOnPause(true);
        tpd.setAccentColor(Color.parseColor("#C62828"));

        // Cancelling only logs. selectedHour and selectedMinute keep their previous values.
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");

            }
        });
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Runs for both location screens regardless of request or result code, including when the user
     * backs out. The labels always reflect the current static values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        txtPickUpAddress.setText(pickUpLocation);
        txtDropDownAddress.setText(dropDownLocation);

    }

    /**
     * Only the drop-off label is checked here. The pickup side is covered in syncRequest by
     * pickState and the pObject check.
     */
    public void requestForAmbulance() {
        if (txtDropDownAddress.getText().toString().equals("")) {
            Toast.makeText(BasicAmbulance.this, "Please select location", Toast.LENGTH_LONG).show();
        } else {
            if (requestNow == true) {
                // Now mode sends Utils.currentDateTime() without any range check.
                Date dateRequestSelected = Utils.currentDateTime();
                syncRequest(dateRequestSelected);
            } else {
                // Later mode builds the send date from the selected* fields, and separately
                // validates those same fields. Nothing is sent when the picked moment falls
                // outside the window isDateValid allows.
                Date dateRequestSelected = Utils.sendRequestDateAndTime(selectedYear, selectedDayOfMonth, selectedMonthOfYear, selectedHour, selectedMinute);
                boolean isDateValid = isDateValid(selectedDayOfMonth, selectedMonthOfYear, selectedYear, selectedHour, selectedMinute);

                if (isDateValid == false) {
                    Toast.makeText(BasicAmbulance.this, getString(R.string.please_select_the_proper_date_and_time_within_3_months_bracket), Toast.LENGTH_LONG).show();
                } else
                    syncRequest(dateRequestSelected);
            }
        }

    }

    /**
     * Shows the loading dialog before building params, so every exit below must dismiss it. The
     * two early exits and the error callback dismiss it directly. On success it stays up until the
     * user presses the dialog's "open request" button.
     */
    public void syncRequest(Date dateRequestSelected) {
        String ambulanceType = "Basic";

        final HashMap<String, Object> params = new HashMap<>();
        showLoadingDialog();
        params.put("ambulanceType", ambulanceType);
        // Both userid puts store the current user's object id; the second one replaces the first
        // under the same key. A logged-in ParseUser is needed here.
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        params.put("fromLat", latitudeFloat_PickUp);
        params.put("fromLng", longitudeFloat_PickUp);
        params.put("toLat", latitudeFloat_DropDown);
        params.put("toLng", longitudeFloat_DropDown);
        params.put("fromAddress", pickUpLocation);
        params.put("toAddress", dropDownLocation);
        params.put("moreAddressDetail", edtLocationDetailsl.getText().toString());
        params.put("userid", ParseUser.getCurrentUser().getObjectId().toString());
        // Coordinates and addresses are always added to params. The cloud call, and therefore any
        // use of them, happens only when both location flags are true.
        if (pickState == true && dropState == true) {
            params.put("date", dateRequestSelected);
            params.put("isPaid", "true");
            params.put("rideNow", dateType);
            params.put("currencySymbol", currencyString);
            params.put("currencyId", currencyId);
            // Without the rate reply's city object there are no country, state or city ids to
            // send, so the request stops here with a location-settings hint.
            if (pObject == null) {
                dismissLoadingDialog();
                Toast.makeText(BasicAmbulance.this, getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                return;
            }
            // Country and state ids come from pointers on the city object, and the city id is the
            // object's own id. All three come from the last successful getResponderRate reply.
            params.put("country", pObject.getParseObject("country").getObjectId().toString());
            params.put("state", pObject.getParseObject("state").getObjectId().toString());
            params.put("city", pObject.getObjectId().toString());

            // An empty concern field is sent as an empty string, not omitted. That keeps the
            // medicalConcern key present in every request.
            if (edtConcern.getText().toString().equals("")) {
                params.put("medicalConcern", "");
            } else {
                params.put("medicalConcern", edtConcern.getText().toString());
            }
            // The device's current position is sent in addition to the chosen pickup and drop-off
            // points, read from the same location singleton as the rate lookup.
            params.put("userGeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
            params.put("userGeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
            // alertAmbulance replies with a String. Its last dash-separated segment serves as the
            // request id and chat channel.
            ParseCloud.callFunctionInBackground("alertAmbulance", params, new FunctionCallback<String>() {
                @Override
                public void done(final String object, ParseException e) {
                    if (e == null) {

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(BasicAmbulance.this);
                        builder1.setTitle(getString(R.string.your_basic_request_is_sent));
                        builder1.setMessage(getString(R.string.you_can_manage_your_request_from_your_requests_panel));
                        // The success dialog cannot be cancelled, so the only way out is its
                        // button. That button navigates away and finishes this screen.
                        builder1.setCancelable(false);
                        builder1.setNeutralButton(getString(R.string.open_request),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Takes the text after the last dash. For example,
                                        // "req-ab12" gives "ab12". With no dash, lastIndexOf
                                        // returns -1 and the whole string is used.
                                        String channel = object.substring(object.lastIndexOf("-") + 1);
                                        // Publishes the id through a static field on
                                        // ResponderWaitingScreen before the chat setup and
                                        // navigation below.
                                        ResponderWaitingScreen.requestID = channel;
                                        ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), channel);
                                        // Any exception from dismissing the loading dialog is
                                        // ignored, so navigation to MyRequestsActivity still
                                        // happens.
                                        try {
                                            dismissLoadingDialog();
                                        } catch (IllegalArgumentException e1) {

                                        } catch (NullPointerException e2) {

                                        } catch (Exception E3) {

                                        }
                                        startActivity(new Intent(BasicAmbulance.this, MyRequestsActivity.class));
                                        finish();
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    } else {
                        // On failure the screen finishes first. The toasts use the base context,
                        // so they still appear after the activity is gone. Connection failed,
                        // object not found and timeout share one message; any other code finishes
                        // silently.
                        dismissLoadingDialog();
                        int errorCode = e.getCode();
                        finish();
                        switch (errorCode) {
                            case ParseException.CONNECTION_FAILED: {
                                Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            }
                            break;
                            case ParseException.OBJECT_NOT_FOUND: {
                                Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            }
                            break;
                            case ParseException.TIMEOUT: {
                                Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            }
                            break;
                            default: {
                            }
                            break;
                        }

                    }
                }
            });
        } else {
            // Reached when either location flag is false. The loading dialog shown at the top is
            // dismissed before the toast.
            dismissLoadingDialog();
            Toast.makeText(BasicAmbulance.this, getString(R.string.please_select_location), Toast.LENGTH_LONG).show();
        }
    }

    // Loads the responder rate for the current location
    public void UpdateFeeObject(double lat, double lon) {
        // The coordinates for the request are read again from the shared location rather than
        // taken from lat and lon. If that location is missing, the method returns before any
        // network call.
        final HashMap<String, Object> params = new HashMap<>();
        try
        {
            params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
            params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
        } catch (NullPointerException e1)
        {
            return;
        } catch (Exception e1)
        {
            return;
        }
        try
        {
            // The reply arrives asynchronously, so pObject and the currency fields are filled some
            // time after onCreate. A send pressed before then hits the pObject null check in
            // syncRequest.
            ParseCloud.callFunctionInBackground("getResponderRate", params, new FunctionCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    // Any loading dialog is dismissed before the reply is handled, and the error
                    // is logged, as "null" on success.
                    dismissLoadingDialog();
                    Log.e("Exception ===>", "" + e);
                    // A reply with neither an object nor an error lands in the final else branch.
                    // Any error goes through the message and error-code checks below.
                    if (object != null || e != null) {
                        if (e == null) {
                            // UpdateRateLbl runs before pObject is assigned. pObject is set even
                            // if UpdateRateLbl ends up finishing the activity on a
                            // ClassCastException.
                            UpdateRateLbl(object);
                            pObject = object;
                        } else if (e.getMessage().equalsIgnoreCase("Service not available")) {

                            try {
                                String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(BasicAmbulance.this);
                                builder1.setTitle(getString(R.string.coming_soon));
                                builder1.setCancelable(false);
                                // The only button closes the screen, so this "coming soon" path
                                // always ends the request flow.
                                builder1.setNeutralButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                finish();
                                                dialog.cancel();
                                            }
                                        });
                                // A centred 15sp TextView is used as the dialog's view instead of
                                // setMessage.
                                TextView myMsg = new TextView(BasicAmbulance.this);
                                myMsg.setText(msg);
                                myMsg.setTextSize(15);
                                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                builder1.setView(myMsg);
                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                            } catch (WindowManager.BadTokenException ex) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            } catch (NullPointerException ex) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            try
                            {
                                // Same handling as the syncRequest error branch: finish the
                                // screen, then toast only for connection failed, object not found
                                // or timeout.
                                int errorCode = e.getCode();
                                finish();
                                switch (errorCode) {
                                    case ParseException.CONNECTION_FAILED: {
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                    case ParseException.OBJECT_NOT_FOUND: {
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                    case ParseException.TIMEOUT: {
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                    default: {
                                    }
                                    break;
                                }
                            } catch (WindowManager.BadTokenException ex) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            } catch (NullPointerException ex) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            } catch (ClassCastException cce) {
                                cce.printStackTrace();
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // A reply with neither an object nor an error gets the same
                        // non-cancellable "coming soon" dialog as the service-unavailable message.
                        try {
                            String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(BasicAmbulance.this);
                            builder1.setTitle(getString(R.string.coming_soon));
                            builder1.setCancelable(false);
                            builder1.setNeutralButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            dialog.cancel();
                                        }
                                    });
                            TextView myMsg = new TextView(BasicAmbulance.this);
                            myMsg.setText(msg);
                            myMsg.setTextSize(15);
                            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                            builder1.setView(myMsg);
                            AlertDialog alert11 = builder1.create();
                            alert11.show();

                        } catch (WindowManager.BadTokenException ex) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        } catch (NullPointerException ex) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (WindowManager.BadTokenException ex) {
            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        } catch (ClassCastException nex) {
            Log.e("loadResponder ===>", "" + nex.getMessage());
            String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(BasicAmbulance.this);
            // Unlike the other "coming soon" dialogs, this branch uses a hard-coded title instead
            // of the string resource.
            builder1.setTitle("Coming Soon...");
            builder1.setCancelable(false);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });
            TextView myMsg = new TextView(BasicAmbulance.this);
            myMsg.setText(msg);
            myMsg.setTextSize(15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);
            AlertDialog alert11 = builder1.create();
            alert11.show();
            // finish() runs right after show(), so the activity closes without waiting for the OK
            // button.
            finish();

            nex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the rate object's currency pointer into currencyId and currencyString. Nothing happens
     * unless the object has an emergencyRate key.
     */
    public void UpdateRateLbl(ParseObject object) {

        try
        {
            if (object.has("emergencyRate")) {
                double rate = object.getDouble("emergencyRate");


                if (rate != 0) {
                    // The "#.00" pattern always prints two decimals; for example, 12.5 gives
                    // "12.50".
                    DecimalFormat df = new DecimalFormat("#.00");
                    df.format(rate);
                }
                try
                {
                    // If the currency pointer is missing, the NullPointerException is swallowed
                    // and currencyId keeps its previous value, null on a fresh screen.
                    currencyId = object.getParseObject("currency").getObjectId();
                } catch (NullPointerException e)
                {

                }
                try
                {
                    // The symbol is read via get and toString, so a missing symbol throws a
                    // NullPointerException, which is only logged.
                    currencyString = object.getParseObject("currency").get("symbol").toString();

                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (NullPointerException e)
                {
                    e.printStackTrace();

                } catch (ClassCastException cce) {
                    Log.e("loadResponder ===>", "" + cce.getMessage());
                    String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BasicAmbulance.this);
                    builder1.setTitle(getString(R.string.coming_soon));
                    builder1.setCancelable(false);
                    builder1.setNeutralButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.cancel();
                                }
                            });
                    TextView myMsg = new TextView(BasicAmbulance.this);
                    myMsg.setText(msg);
                    myMsg.setTextSize(15);
                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                    builder1.setView(myMsg);
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                    finish();

                    cce.printStackTrace();
                } catch (Exception cce) {
                    cce.printStackTrace();

                }


            }
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        } catch (ClassCastException cce) {
            Log.e("loadResponder ===>", "" + cce.getMessage());
            String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(BasicAmbulance.this);
            builder1.setTitle(getString(R.string.coming_soon));
            builder1.setCancelable(false);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });
            TextView myMsg = new TextView(BasicAmbulance.this);
            myMsg.setText(msg);
            myMsg.setTextSize(15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);
            AlertDialog alert11 = builder1.create();
            alert11.show();
            finish();

            cce.printStackTrace();
        } catch (Exception cce) {
            cce.printStackTrace();

        }

    }


    /**
     * Accepts a moment that is at least one hour from now and within three months plus a minute
     * beyond that. For example, when called at 14:00:30, the earliest allowed moment is 15:00:30
     * today, so 14:30 fails and 16:00 passes. The lower bound three months back is always met when
     * the earliest-moment check passes.
     */
    private static boolean isDateValid(int day, int month, int year, int hour, int mint) {
        boolean isDate = false;

        // "today" here means one hour from now, so a request must be scheduled at least an hour
        // ahead.
        Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        c.add(Calendar.HOUR, (1));
        Date today = c.getTime();

        Calendar currentDateAfter3Months = Calendar.getInstance();
        currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
        currentDateAfter3Months.add(Calendar.HOUR, (1));
        currentDateAfter3Months.add(Calendar.MINUTE, 1);
        currentDateAfter3Months.add(Calendar.MONTH, 3);
        Date After3MonthsDate = currentDateAfter3Months.getTime();

        Calendar currentDateBefore3Months = Calendar.getInstance();
        currentDateBefore3Months.setTime(currentDateBefore3Months.getTime());
        currentDateBefore3Months.add(Calendar.HOUR, (1));
        currentDateAfter3Months.add(Calendar.MINUTE, -1);
        currentDateBefore3Months.add(Calendar.MONTH, -3);
        Date before3MonthsDate = currentDateBefore3Months.getTime();

        int yr = year;
// 0-based month; 0=Jan, 1=Feb, 2=Mar,... 11=Dec
        int mn = month;
        int dy = day;
        int hou = hour;
        int min = mint;
        // Only year through minute are set, so seconds and milliseconds come from this instance's
        // creation time. A lenient Calendar rolls out-of-range values, such as hour 24, into the
        // next day.
        Calendar specCalnd = Calendar.getInstance();
        specCalnd.set(Calendar.YEAR, yr);
        specCalnd.set(Calendar.MONTH, mn);
        specCalnd.set(Calendar.DATE, dy);
        specCalnd.set(Calendar.HOUR_OF_DAY, hou);
        specCalnd.set(Calendar.MINUTE, min);
        Date dateSpecified = specCalnd.getTime();

        // Exact equality with the earliest moment is accepted as long as it also lies inside the
        // three-month bounds. Anything strictly after it must also be before the upper bound.
        if (dateSpecified.equals(today)) {
            if (dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate)) {
                // dateSpecified is equal to today's date.
                isDate = true;
            }
        } else if (dateSpecified.after(today) && dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate)) {
            // dateSpecified is after today's date.
            isDate = true;
        }
        return isDate;
    }

    /**
     * Stores the 0-based month as given and shows it 1-based as month/day/year without zero
     * padding. For example, month index 2 and day 7 display as 3/7 followed by the year.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        selectedYear = year;
        selectedDayOfMonth = dayOfMonth;
        selectedMonthOfYear = monthOfYear;
        editDatePciker.setText((selectedMonthOfYear + 1) + "/" + dayOfMonth + "/" + year);
    }

    /**
     * Stores the hour and minute for requestForAmbulance, then reformats them for the label. The
     * seconds value is used only for display parsing.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        selectedHour = hourOfDay;
        selectedMinute = minute;

        // Builds an unpadded string such as "14:5:0". Lenient parsing with "HH:mm:ss" still reads
        // single-digit fields.
        String st = hourOfDay + ":" + minute + ":" + second;
        // parses the picked time
        DateFormat f1 = new SimpleDateFormat("HH:mm:ss");
        Date d = null;
        try {
            d = f1.parse(st);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // formats the picked time for display
        DateFormat f2 = new SimpleDateFormat("h:mma");
        String sts = f2.format(d).toLowerCase(); // "12:18am"
        editTimePicker.setText(sts);
    }
}
