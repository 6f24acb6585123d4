/*
 * Builds an ambulance request with a pick-up place, a drop-off place, and either "now" or a later
 * date and time, then sends it to the "alertAmbulance" Parse cloud function. On creation it calls
 * "getResponderRate" with the device location. The rate object that comes back is kept in the
 * static pObject and supplies the currency, country, state and city ids for the request, so a send
 * can only go ahead after that lookup has succeeded. The addresses and coordinates arrive through
 * public static fields, which onActivityResult copies into the labels. The picker callbacks fill
 * the selected* fields, and isDateValid checks them before a "later" request is sent.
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
 *
 * In this activity Selected Advance Ambulance request will be sent by user. User Select the pick up and drop down location
 * and also select request now or request lat request will sent to nearest responders.
 */
public class AdvanceAmbulance extends BaseActivity implements TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener {
    /**
     * The "now" and "later" buttons act as a two-way toggle: each click handler swaps the filled
     * and outlined backgrounds and the text colours between them.
     */
    Button btnRequestNow;
    Button rll_RequestBtn;
    Button btnRequestLater;
    LinearLayout ll_Pickers;

    /**
     * The drop-off label's text is what requestForAmbulance checks to decide whether a location
     * has been chosen.
     */
    TextView txtDropDownAddress;
    TextView txtPickUpAddress;
    TextView txtWhen;
    String Duration = "";
    /**
     * Picker results, with the month 0-based as in Calendar.MONTH; onCreate starts them at the
     * current date and the hour one ahead, and onDateSet and onTimeSet overwrite them.
     */
    private int selectedDayOfMonth;
    private int selectedMonthOfYear;
    private int selectedYear;
    private int selectedHour;
    private int selectedMinute;
    private TextView editDatePciker;
    private TextView editTimePicker;
    final Calendar cal = Calendar.getInstance();
    /**
     * Shared singleton holding the device location; getsMY_LOCATION() can yield null before a fix,
     * which is why the location reads in onCreate and UpdateFeeObject sit inside
     * NullPointerException guards.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    EditText edtConcern, edtLocationDetailsl;
    /**
     * Filled by UpdateRateLbl from the rate object's currency pointer; they stay null if that
     * pointer or its symbol is absent, and are put into the request as they are.
     */
    String currencyString, currencyId;
    Date sendDate;
    /**
     * Static, so the values outlive this activity instance and can be set from other screens; this
     * class only reads them, in onCreate, onActivityResult and syncRequest.
     */
    public static String pickUpLocation = "", dropDownLocation = "";
    /**
     * Sent as fromLat/fromLng and toLat/toLng; being static, a value left over from an earlier
     * request stays in place until something overwrites it.
     */
    public static double latitudeFloat_PickUp, longitudeFloat_PickUp, latitudeFloat_DropDown, longitudeFloat_DropDown;
    /**
     * syncRequest sends only while both are true; both start true and nothing in this class sets
     * them false.
     */
    public static boolean pickState = true, dropState = true;
    String state;
    /**
     * Rate object from getResponderRate, set only on a successful lookup; its own objectId is sent
     * as the city and its country and state pointers supply those ids, so null here blocks every
     * send.
     */
    public static ParseObject pObject;
    /**
     * Sent as "rideNow": true in "now" mode, false after "later" is tapped.
     */
    boolean dateType = true;

    /**
     * Chooses the branch in requestForAmbulance: current time when true, picker time plus
     * validation when false.
     */
    boolean requestNow = true;
    /**
     * Instance-level map reused by every syncRequest; each send puts the same keys, so a resend
     * overwrites the earlier values instead of adding to them.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();

    /** 
     *This method creation the ui elements and get the data from the layout then assign to the vars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_ambulance);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The rate lookup starts before any view is bound; a missing location fix throws here and
        // is swallowed, leaving pObject as it was, possibly set by an earlier instance since it is
        // static.
        try {
            UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(),
                    locationPubnubIniti.getsMY_LOCATION().getLongitude());
        } catch (NullPointerException ne) {

        }


        btnRequestNow = (Button) findViewById(R.id.btnRequestNow);
        rll_RequestBtn = (Button) findViewById(R.id.btnSendRequest);
        btnRequestLater = (Button) findViewById(R.id.btnRequestLater);
        ll_Pickers = (LinearLayout) findViewById(R.id.ll_Pickers);
        txtDropDownAddress = (TextView) findViewById(R.id.txtDropDownAddress);
        txtPickUpAddress = (TextView) findViewById(R.id.txtPickUpAddress);
        txtWhen = (TextView) findViewById(R.id.txtWhen);

        edtConcern = (EditText) findViewById(R.id.edtConcern);

        // Only the pick-up label is pre-filled; the drop-off label stays empty until a child
        // screen returns, which keeps the send button's empty check failing until then.
        txtPickUpAddress.setText(pickUpLocation);
        edtLocationDetailsl = (EditText) findViewById(R.id.edtLocationDetails);

        // The screen opens in "now" mode: the left button is filled and the date/time pickers and
        // their caption are hidden.
        btnRequestNow.setTextColor(Color.WHITE);
        btnRequestNow
                .setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);

        ll_Pickers.setVisibility(View.GONE);
        txtWhen.setVisibility(View.GONE);

        editTimePicker = (TextView) findViewById(R.id.timerpickerid);
        editDatePciker = (TextView) findViewById(R.id.date_pickerid);
        txtWhen.setVisibility(View.GONE);

        btnRequestNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restores "now" mode; requestNow and dateType both go back to true, so a date
                // picked earlier is ignored on send.
                btnRequestNow
                        .setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                btnRequestLater
                        .setBackgroundResource(R.drawable.rectangle_right_btn_red);

                btnRequestNow.setTextColor(Color.WHITE);
                btnRequestLater.setTextColor(Color.BLACK);

                ll_Pickers.setVisibility(View.GONE);
                txtWhen.setVisibility(View.GONE);

                Duration = "Request Now";
                dateType = true;
                requestNow = true;

            }
        });
        // This method on clicking PickUpLocationAmbulance activity is called.
        txtPickUpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(AdvanceAmbulance.this,
                        PickUpLocationAmbulance.class);
                // Both address screens use request code 1; onActivityResult does not look at the
                // code and refreshes both labels from the statics.
                startActivityForResult(intent, 1);
            }
        });
        txtDropDownAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(AdvanceAmbulance.this,
                        DropDownLocationAmbulance.class);
                startActivityForResult(intent, 1);
            }
        });

        btnRequestLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to "later" mode and shows the pickers; the values already in the
                // selected* fields are the ones validated on send.
                btnRequestNow
                        .setBackgroundResource(R.drawable.rectangle_left_btn_red);
                btnRequestLater
                        .setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
                Duration = "Request Later";
                dateType = false;
                ll_Pickers.setVisibility(View.VISIBLE);
                txtWhen.setVisibility(View.VISIBLE);
                btnRequestNow.setTextColor(Color.BLACK);
                btnRequestLater.setTextColor(Color.WHITE);

                requestNow = false;

            }
        });

        // Clearing the transformation method turns off the button's default all-caps rendering, so
        // the labels show as written in the resources.
        btnRequestNow.setTransformationMethod(null);
        btnRequestLater.setTransformationMethod(null);
        rll_RequestBtn.setTransformationMethod(null);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rll_RequestBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestForAmbulance();
            }
        });

        // The labels are filled with Utils' current time and date; the selected* fields below are
        // set separately and are what actually gets sent.
        editTimePicker.setText("" + Utils.getCurrentTime());
        editDatePciker.setText("" + Utils.getCurrentDate());

        editTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timepPickerDialog();
            }
        });
        final Calendar now = Calendar.getInstance();
        selectedYear = now.get(Calendar.YEAR);
        selectedMonthOfYear = now.get(Calendar.MONTH);
        selectedDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        // One hour ahead, so an untouched "later" request sits at the earliest allowed moment; for
        // example at 14:20 the defaults become 15:20 today.
        selectedHour = now.get(Calendar.HOUR_OF_DAY) + 1;
        selectedMinute = now.get(Calendar.MINUTE);

        // Upper bound for the date picker: now plus one hour plus three months, the same bound
        // isDateValid applies on send.
        final Calendar currentDateAfter3Months = Calendar.getInstance();
        currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
        currentDateAfter3Months.add(Calendar.HOUR, 1);
        currentDateAfter3Months.add(Calendar.MONTH, 3);

        editDatePciker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today and cannot go before today or past the three-month
                // bound; the result comes back through onDateSet.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AdvanceAmbulance.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setMaxDate(currentDateAfter3Months);
                dpd.setMinDate(now);
                dpd.setThemeDark(false);
                dpd.dismissOnPause(true);
                dpd.setAccentColor(Color.parseColor("#C62828"));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

    }

    public void timepPickerDialog() {
        // The time picker opens one hour ahead of now in 12-hour mode (the false argument);
        // setMinTime(0, 0, 0) allows any time of day, so the window is enforced only by
        // isDateValid on send.
        Calendar now = Calendar.getInstance();

        now.setTime(now.getTime());
        now.add(Calendar.HOUR, 1);

        TimePickerDialog tpd = TimePickerDialog.newInstance(AdvanceAmbulance.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.setMinTime(0, 0, 0);
        tpd.setThemeDark(false);
        tpd.dismissOnPause(true);
        tpd.setAccentColor(Color.parseColor("#C62828"));
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling leaves selectedHour and selectedMinute unchanged.
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(AdvanceAmbulance.this.getFragmentManager(), "Timepickerdialog");
    }

    /**
     * This method return the pickUpLocation and dropDownLocation data which is
     * come from the pickUpLocationAmbulance.Activty and DropDownLocationAmbulance.Activiy
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both labels are refreshed on every return, including a cancelled one, from the static
        // fields the address screens share with this activity.
        super.onActivityResult(requestCode, resultCode, data);
        txtPickUpAddress.setText(pickUpLocation);
        txtDropDownAddress.setText(dropDownLocation);
    }

    //class on clicking request button.
    public void requestForAmbulance() {
        // validation
        if (txtDropDownAddress.getText().toString().equals("")) {
            // A request needs a drop-off address; the pick-up label is not checked here.
            Toast.makeText(AdvanceAmbulance.this, getString(R.string.please_select_location),
                    Toast.LENGTH_LONG).show();
        } else if (requestNow) {
            // "Now" mode skips date validation and sends the current moment from Utils.
            Date dateRequestSelected = Utils.currentDateTime();
            syncRequest(dateRequestSelected);
        } else if (!requestNow) {
            // "Later" mode builds the Date from the picker fields; the same fields are then passed
            // to isDateValid, and only a time from one hour ahead up to three months ahead is
            // sent.
            Date dateRequestSelected = Utils.sendRequestDateAndTime(
                    selectedYear, selectedDayOfMonth, selectedMonthOfYear,
                    selectedHour, selectedMinute);

            boolean isDateValid = isDateValid(selectedDayOfMonth,selectedMonthOfYear, selectedYear, selectedHour, selectedMinute);
            if (!isDateValid) {
                Toast.makeText(AdvanceAmbulance.this,
                        getString(R.string.please_select_the_proper_date_and_time_within_3_months_bracket),
                        Toast.LENGTH_LONG).show();
            } else {
                syncRequest(dateRequestSelected);
            }
        }
    }

    //Responsible for sending the request to the nearest responders to it.
    public void syncRequest(Date dateRequestSelected) {

        // The ambulance type is fixed for every request sent from this screen.
        String ambulanceType = "Cardiac";
        // A null rate object means the getResponderRate lookup has not succeeded, so the method
        // stops before the loading dialog is shown.
        if (pObject == null) {
            Toast.makeText(AdvanceAmbulance.this, getString(R.string.internet_connection_has_some_problem),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The loading dialog is dismissed inside the cloud callback, on both success and failure.
        showLoadingDialog();

        params.put("ambulanceType", ambulanceType);
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        params.put("fromLat", latitudeFloat_PickUp);
        params.put("fromLng", longitudeFloat_PickUp);
        params.put("toLat", latitudeFloat_DropDown);
        params.put("toLng", longitudeFloat_DropDown);
        params.put("fromAddress", pickUpLocation);
        params.put("toAddress", dropDownLocation);
        // Free-text extra directions from the location-details field, sent as typed, including an
        // empty string.
        params.put("moreAddressDetail", edtLocationDetailsl
                .getText().toString());

        params.put("userid", ParseUser.getCurrentUser().getObjectId().toString());

        // validation
        if (pickState && dropState) {

            // The request date, the paid flag, the mode flag and the currency all depend on this
            // screen's state; country and state assume the rate object carries those pointers.
            params.put("date", dateRequestSelected);
            params.put("isPaid", "true");
            params.put("rideNow", dateType);
            params.put("currencySymbol", currencyString);
            params.put("country", pObject.getParseObject("country").getObjectId().toString());
            params.put("state", pObject.getParseObject("state").getObjectId().toString());
            params.put("currencyId", currencyId);
            // An empty medical concern is sent as an empty string rather than left out, so the key
            // is always present.
            if (edtConcern.getText().toString().equals("")) {
                params.put("medicalConcern", "");
            } else {
                params.put("medicalConcern", edtConcern.getText().toString());
            }
            // The rate object's own id serves as the city id.
            params.put("city", pObject.getObjectId().toString());
            // The live device location is read again here, without a guard, in addition to the
            // chosen pick-up coordinates.
            params.put("userGeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
            params.put("userGeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());

            // The call runs in the background; Parse delivers done() on the main thread, so it can
            // touch views and dialogs directly.
            ParseCloud.callFunctionInBackground("alertAmbulance", params,
                    new FunctionCallback<String>() {
                        public void done(final String object, ParseException e) {
                            dismissLoadingDialog();
                            if (e == null) {

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(AdvanceAmbulance.this);

                                builder1.setTitle(getString(R.string.your_advance_request_is_sent));
                                builder1.setMessage(getString(R.string.you_can_manage_your_request_from_your_requests_panel));

                                // Not cancelable, so the only way out of the success dialog is the
                                // "open request" button.
                                builder1.setCancelable(false);

                                builder1.setNeutralButton(getString(R.string.open_request), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The request id is the text after the last '-' of the
                                        // returned string: for "a-b-XYZ" it gives "XYZ", and with
                                        // no '-' lastIndexOf is -1, so the whole string is used.
                                        String channel = object.substring(object.lastIndexOf("-") + 1);
                                        // The id is handed to the waiting screen through its
                                        // static field and used to join the request's group chat
                                        // before the requests list opens.
                                        ResponderWaitingScreen.requestID = channel;
                                        ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), channel);
                                        try {
                                            // The dialog was already dismissed at the top of
                                            // done(), so any exception from this second dismissal
                                            // is ignored.
                                            dismissLoadingDialog();
                                        } catch (IllegalArgumentException ignored) {
                                        } catch (NullPointerException ignored) {
                                        } catch (Exception ignored) {
                                        }
                                        startActivity(new Intent(AdvanceAmbulance.this,
                                                MyRequestsActivity.class));
                                        finish();
                                    }
                                });

                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                            } else {
                                // On failure the screen closes first; the toasts use the base
                                // context so they can still appear after finish(), and codes other
                                // than these three close the screen silently.
                                dismissLoadingDialog();
                                int errorCode = e.getCode();
                                finish();

                                switch (errorCode) {
                                    case ParseException.CONNECTION_FAILED:
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.internet_connection_has_some_problem),
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    case ParseException.OBJECT_NOT_FOUND:
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.internet_connection_has_some_problem),
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    case ParseException.TIMEOUT:
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.internet_connection_has_some_problem),
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }
                    });
        } else {
            // Reached only when pickState or dropState is false.
            Toast.makeText(AdvanceAmbulance.this, getString(R.string.please_select_location),
                    Toast.LENGTH_LONG).show();
        }
    }

    //Fetches the responder rate object for the current location
    public void UpdateFeeObject(double latitude, double longitude) {

        // Local map, separate from the request map field; the location is read again from the
        // singleton rather than from the latitude and longitude arguments.
        HashMap<String, Object> params = new HashMap<String, Object>();

        // Without a location fix the lookup is skipped entirely, which leaves pObject unchanged
        // and later sends blocked if it is still null.
        try {
            params.put("GeoLat",locationPubnubIniti.getsMY_LOCATION().getLatitude());
            params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());

        } catch (NullPointerException e1) {
            return;
        } catch (Exception e1) {
            return;
        }
        try {
            ParseCloud.callFunctionInBackground("getResponderRate", params,
                    new FunctionCallback<ParseObject>() {
                        public void done(final ParseObject object, ParseException e) {
                            // The loading dialog is dismissed on every outcome of the lookup.
                            dismissLoadingDialog();
                            Log.e("Exception ===>", "" + e);
                            // A null rate object with no error means no service in this area. The user sees the
                            // coming-soon dialog, whose OK button closes the screen.
                            if (object != null || e != null) {
                                if (e == null) {
                                    // The currency fields are filled before pObject is published,
                                    // so a send that sees pObject set also sees them.
                                    UpdateRateLbl(object);
                                    pObject = object;
                                } else if (e.getMessage().equalsIgnoreCase("Service not available")) {
                                    try {
                                        String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                                                AdvanceAmbulance.this);
                                        builder1.setTitle(getString(R.string.coming_soon));
                                        builder1.setCancelable(false);
                                        builder1.setNeutralButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        finish();
                                                        dialog.cancel();
                                                    }
                                                });

                                        // A custom TextView carries the long message so it can be
                                        // centred at 15sp instead of using the dialog's default
                                        // message style.
                                        TextView myMsg = new TextView(
                                                AdvanceAmbulance.this);
                                        myMsg.setText(msg);
                                        myMsg.setTextSize((float) 15);
                                        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                        builder1.setView(myMsg);

                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    } catch (WindowManager.BadTokenException ex) {
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG
                                        ).show();
                                        ex.printStackTrace();
                                    } catch (NullPointerException ex) {
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG
                                        ).show();
                                        ex.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                } else {
                                    // Any other server error closes the screen; only connection
                                    // failure, object-not-found and timeout show a toast.
                                    int errorCode = e.getCode();
                                    finish();

                                    switch (errorCode) {
                                        case ParseException.CONNECTION_FAILED:
                                            Toast.makeText(
                                                    getBaseContext(),
                                                    getString(R.string.internet_connection_has_some_problem),
                                                    Toast.LENGTH_LONG).show();
                                            break;
                                        case ParseException.OBJECT_NOT_FOUND:
                                            Toast.makeText(
                                                    getBaseContext(),
                                                    getString(R.string.internet_connection_has_some_problem),
                                                    Toast.LENGTH_LONG).show();
                                            break;
                                        case ParseException.TIMEOUT:
                                            Toast.makeText(
                                                    getBaseContext(),
                                                    getString(R.string.internet_connection_has_some_problem),
                                                    Toast.LENGTH_LONG).show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                try {

                                    // Same coming-soon dialog as the error branch above; its OK
                                    // button closes the screen.
                                    String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(
                                            AdvanceAmbulance.this);
                                    builder1.setTitle(getString(R.string.coming_soon));
                                    builder1.setCancelable(false);
                                    builder1.setNeutralButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                    dialog.cancel();
                                                }
                                            });

                                    TextView myMsg = new TextView(
                                            AdvanceAmbulance.this);
                                    myMsg.setText(msg);
                                    myMsg.setTextSize((float) 15);
                                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                    builder1.setView(myMsg);

                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();
                                } catch (WindowManager.BadTokenException ex) {
                                    Toast.makeText(
                                            getBaseContext(),
                                            getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                            Toast.LENGTH_LONG
                                    ).show();
                                    ex.printStackTrace();
                                } catch (NullPointerException ex) {
                                    Toast.makeText(
                                            getBaseContext(),
                                            getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                            Toast.LENGTH_LONG
                                    ).show();
                                    ex.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(
                                            getBaseContext(),
                                            getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            }
                        }
                    });
        } catch (WindowManager.BadTokenException ex) {
            // These outer handlers only see exceptions thrown while the background call is being
            // started; exceptions raised later inside done() never reach them.
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                    Toast.LENGTH_LONG
            ).show();
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                    Toast.LENGTH_LONG
            ).show();
            ex.printStackTrace();
        } catch (ClassCastException nex) {
            Log.e("loadResponder ===>", "" + nex.getMessage());
            // A ClassCastException here shows the coming-soon dialog and then calls finish()
            // straight away.
            String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    AdvanceAmbulance.this);
            builder1.setTitle(getString(R.string.coming_soon));
            builder1.setCancelable(false);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });

            TextView myMsg = new TextView(
                    AdvanceAmbulance.this);
            myMsg.setText(msg);
            myMsg.setTextSize((float) 15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);

            AlertDialog alert11 = builder1.create();
            alert11.show();
            finish();
            nex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    //Stores the currency id and symbol of the rate object
    public void UpdateRateLbl(ParseObject object) {
        try {
            // Without an "emergencyRate" key the method returns early, so currencyId and
            // currencyString keep their previous values.
            if (!object.has("emergencyRate")) {
                return;
            }
            // A zero rate skips the formatting; the formatted text is not stored or displayed
            // anywhere.
            double amb = object.getDouble("emergencyRate");
            if (amb != 0) {
                DecimalFormat df = new DecimalFormat("#.00");
                df.format(amb);
            }
            try {

                // A missing currency pointer makes getParseObject return null; the resulting
                // exception is swallowed and currencyId keeps its previous value.
                currencyId = object.getParseObject("currency").getObjectId();

            } catch (NullPointerException e) {
                // no currency on the rate object
            }
            try {
                // The symbol is read from the currency object's "symbol" field; a missing pointer
                // is only logged, while a ClassCastException shows the coming-soon dialog and
                // closes the screen.
                currencyString = object.getParseObject("currency").get("symbol")
                        .toString();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (ClassCastException nex) {
                Log.e("loadResponder ===>", "" + nex.getMessage());
                String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        this);
                builder1.setTitle(getString(R.string.coming_soon));
                builder1.setCancelable(false);
                builder1.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                dialog.cancel();
                            }
                        });

                TextView myMsg = new TextView(
                        this);
                myMsg.setText(msg);
                myMsg.setTextSize((float) 15);
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                builder1.setView(myMsg);

                AlertDialog alert11 = builder1.create();
                alert11.show();
                finish();
                nex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (ClassCastException nex) {
            // Outer guard for a ClassCastException from the emergencyRate read; it shows the same
            // coming-soon dialog and closes the screen.
            Log.e("loadResponder ===>", "" + nex.getMessage());
            String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    this);
            builder1.setTitle(getString(R.string.coming_soon));
            builder1.setCancelable(false);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });

            TextView myMsg = new TextView(
                    this);
            myMsg.setText(msg);
            myMsg.setTextSize((float) 15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);

            AlertDialog alert11 = builder1.create();
            alert11.show();
            finish();
            nex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Responsible to check request now to request later date should be set within 3 months with restriction ot sending the request more than 3months.

    private static boolean isDateValid(int selectedDay, int selectedMonth, int selectedYear,
                                       int selectedHour, int selectedMint) {

        // Starts false and turns true only when the chosen moment falls inside the window.
        boolean isDate = false;

        Calendar c = Calendar.getInstance();

        // The lower bound is now plus one hour, so for example at 10:00 a pick of 10:45 today is
        // rejected and 11:30 is accepted.
        c.setTime(c.getTime());
        c.add(Calendar.HOUR, 1);
        Date today = c.getTime();

        // The upper bound is now plus one hour plus three months, matching the maximum date shown
        // in the picker.
        Calendar currentDateAfter3Months = Calendar.getInstance();
        currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
        currentDateAfter3Months.add(Calendar.HOUR, 1);
        currentDateAfter3Months.add(Calendar.MONTH, 3);
        Date After3MonthsDate = currentDateAfter3Months.getTime();
        // Now plus one hour minus three months is always earlier than the lower bound, so the
        // "after" check against it adds nothing beyond the lower-bound check.
        Calendar currentDateBefore3Months = Calendar.getInstance();
        currentDateBefore3Months.setTime(currentDateBefore3Months.getTime());
        currentDateBefore3Months.add(Calendar.HOUR, 1);
        currentDateBefore3Months.add(Calendar.MONTH, -3);
        Date before3MonthsDate = currentDateBefore3Months.getTime();

        // The calendar starts at the current instant, so its seconds and milliseconds are kept and
        // only the date, hour and minute are replaced; a lenient Calendar rolls HOUR_OF_DAY 24
        // into 00 of the next day.
        Calendar specCalnd = Calendar.getInstance();

        specCalnd.set(Calendar.YEAR, selectedYear);
        specCalnd.set(Calendar.MONTH, selectedMonth);
        specCalnd.set(Calendar.DAY_OF_MONTH, selectedDay);
        specCalnd.set(Calendar.HOUR_OF_DAY, selectedHour);
        specCalnd.set(Calendar.MINUTE, selectedMint);

        Date dateSpecified = specCalnd.getTime();
        // A moment exactly equal to the lower bound is accepted; any other moment must be strictly
        // after it and strictly before the three-month bound.
        if (dateSpecified.equals(today)) {
            if (dateSpecified.before(After3MonthsDate)
                    && dateSpecified.after(before3MonthsDate)) {
                isDate = true;
            }

        } else if (dateSpecified.after(today) && dateSpecified.before(After3MonthsDate)
                && dateSpecified.after(before3MonthsDate)) {
            isDate = true;
        }

        return isDate;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields change; the hour and minute from the earlier default or time pick
        // are kept.
        selectedDayOfMonth = dayOfMonth;
        selectedMonthOfYear = monthOfYear;
        selectedYear = year;
        // The label shows month/day/year with the 0-based month shifted by one, so monthOfYear 2
        // and day 9 display as "3/9/" followed by the year.
        editDatePciker.setText((selectedMonthOfYear + 1) + "/" + dayOfMonth + "/" + year);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // These feed requestForAmbulance; the seconds value is used only for the label.
        selectedHour = hourOfDay;
        selectedMinute = minute;

        // The time goes through a round trip for display: "14:5:0" is parsed as 24-hour time and
        // reformatted as "2:05PM", then lowercased to "2:05pm".
        String st = hourOfDay + ":" + minute + ":" + second;
        DateFormat f1 = new SimpleDateFormat("HH:mm:ss"); //HH for hour of the day (0 - 23)
        Date d = null;
        try {
            d = f1.parse(st);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        DateFormat f2 = new SimpleDateFormat("h:mma");
        String sts = f2.format(d).toLowerCase();
        editTimePicker.setText(sts);
    }
}
