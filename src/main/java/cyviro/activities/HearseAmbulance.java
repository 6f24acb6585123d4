/*
 * Books a hearse-type ambulance request. On creation the screen starts two background Parse loads:
 * the getResponderRate cloud function fills the static pObject and currencyString, and an
 * AmbulanceRateCard query builds the rate table. The user picks Request Now, or Request Later with
 * date and time pickers whose results arrive in onDateSet and onTimeSet. The drop-off address
 * comes from DropDownLocationAmbulance through the static location fields, which onActivityResult
 * copies into the address view. Tapping the request button goes through requestForAmbulance and
 * isDateValid to syncRequest, which calls the alertAmbulance cloud function and then opens
 * MyRequestsActivity.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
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
import java.util.List;

import cyviro.framework.BaseActivity;

/**
 * The activity registers itself as the listener when it builds each picker, so the chosen values
 * come back through onDateSet and onTimeSet.
 */
public class HearseAmbulance extends BaseActivity implements TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener {
    /**
     * Holds the object returned by getResponderRate. syncRequest sends its id as the city and
     * reads its country and state pointers, and refuses to send while it is null. Being static, it
     * outlives this activity instance and keeps the last successful lookup.
     */
    public static ParseObject pObject;

    /**
     * The pick-up coordinates and address are static and this class only reads them, in
     * syncRequest. Their initial values are zero and an empty string.
     */
    public static double latitudeFloat_PickUp;
    public static double longitudeFloat_PickUp;
    public static String pickUpLocation = "";
    /**
     * dropDownLocation is also copied into txtDropDownAddress by onActivityResult, and
     * requestForAmbulance checks that view's text.
     */
    public static double latitudeFloat_DropDown;
    public static double longitudeFloat_DropDown;
    public static String dropDownLocation = "";
    /**
     * syncRequest sends only when both flags are true. This class reads them but never assigns
     * them.
     */
    public static boolean pickState = false;
    public static boolean dropState = false;
    public Date selectedDateTime;
    String Duration = "";
    Date dateRequestSelected;
    String dateRequestSelectedNormalFormat;
    EditText edtLocationDetailsl;
    TextView txtDropDownAddress;
    RelativeLayout rll_RequestBtn;
    Button btnRequestNow;
    Button btnRequestLater;
    LinearLayout ll_Pickers;
    int datePickerCounter = 0;
    int y;
    int m;
    int d;
    String state;
    int timesCalled = 1;
    /**
     * Set by UpdateRateLbl from the currency pointer of the rate object. It stays null if that
     * lookup fails or has no currency, and syncRequest then sends the null as currencySymbol.
     */
    String currencyString;
    private TextView editTimePicker;
    private TextView editDatePciker;
    /**
     * These hold the Request Later choice. The month is zero-based, as in Calendar and the date
     * picker. They are read by requestForAmbulance and isDateValid.
     */
    private int selectedYear;
    private int selectedMonthOfYear;
    private int selectedDayOfMonth;
    private int selectedHour;
    private int selectedMinute;
    boolean firstTimeAtleastClickOnPicker = false;
    Date sendDate;
    final Calendar cal = Calendar.getInstance();
    final Calendar calTesting = Calendar.getInstance();
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    /**
     * Sent as the dateType parameter, alongside the requestNow flag below, which the two mode
     * buttons set together with it.
     */
    String dateType = "now";
    /**
     * Chooses the path in requestForAmbulance: true sends the current time without validation,
     * false builds the date from the selected fields and validates it.
     */
    boolean requestNow = true;
    int yearStatic;
    int monthStatic;
    int dayStatic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_ambulance);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // UpdateFeeObject ignores the coordinates, so none are read here and a missing location
        // cannot stop the lookup. Both this call and populateRateCard finish in the background in
        // either order.
        UpdateFeeObject(0, 0);
        populateRateCard();
        btnRequestNow = (Button) findViewById(R.id.btnRequestNow);
        rll_RequestBtn = (RelativeLayout) findViewById(R.id.rll_RequestBtn);
        btnRequestLater = (Button) findViewById(R.id.btnRequestLater);
        ll_Pickers = (LinearLayout) findViewById(R.id.ll_Pickers);
        txtDropDownAddress = (TextView) findViewById(R.id.txtDropDownAddress);
        edtLocationDetailsl = (EditText) findViewById(R.id.edtLocationDetails);

        // This initial look matches the default requestNow = true. If the default changes, this
        // styling must change with it.
        btnRequestNow.setTextColor(Color.WHITE);
        btnRequestNow.setBackgroundResource(R.drawable.map_btn_left_selected);
        ll_Pickers.setVisibility(View.GONE);

        editTimePicker = (TextView) findViewById(R.id.timerpickerid);
        editDatePciker = (TextView) findViewById(R.id.date_pickerid);

        // Switching back to Request Now only hides the pickers. The selected date and time fields
        // keep their values, so choosing Request Later again restores the earlier choice.
        btnRequestNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRequestNow.setBackgroundResource(R.drawable.map_btn_left_selected);
                btnRequestLater.setBackgroundResource(R.drawable.rectangle_right_btn);
                btnRequestNow.setTextColor(Color.WHITE);
                btnRequestLater.setTextColor(Color.BLACK);
                ll_Pickers.setVisibility(View.GONE);
                Duration = "Request Now";
                dateType = "now";
                requestNow = true;
            }
        });
        // Request code 1 is passed, but onActivityResult reads the address from the static
        // dropDownLocation, not from the result Intent.
        txtDropDownAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HearseAmbulance.this, DropDownLocationAmbulance.class);
                startActivityForResult(i, 1);
            }
        });
        // Shows the pickers. From now on requestForAmbulance uses the selected fields and
        // isDateValid instead of the current time.
        btnRequestLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRequestNow.setBackgroundResource(R.drawable.rectangle_left_btn);
                btnRequestLater.setBackgroundResource(R.drawable.map_btn_right_selected);
                Duration = "Request Later";
                dateType = "later";
                ll_Pickers.setVisibility(View.VISIBLE);
                btnRequestNow.setTextColor(Color.BLACK);
                btnRequestLater.setTextColor(Color.WHITE);
                requestNow = false;
            }
        });
        // The texts show the current time and date from Utils, while the selected fields below
        // default to one hour ahead. The shown text and the stored values can differ until the
        // user picks.
        editTimePicker.setText(Utils.getCurrentTime() + "");
        editDatePciker.setText(Utils.getCurrentDate() + "");
        editTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timepPickerDialog();
            }
        });

        Calendar now = Calendar.getInstance();
        selectedYear = now.get(Calendar.YEAR);
        selectedMonthOfYear = now.get(Calendar.MONTH);
        selectedDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        // One hour ahead matches the earliest time isDateValid accepts. At 23:30 this gives hour
        // 24, and the lenient Calendar in isDateValid rolls it to 00:30 on the next day.
        selectedHour = now.get(Calendar.HOUR_OF_DAY) + 1;
        selectedMinute = now.get(Calendar.MINUTE);

        // Latest selectable date: one hour from now plus 3 months
        final Calendar currentDateAfter3Months = Calendar.getInstance();
        currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
        // Computed once and captured by the date listener, so the maximum stays fixed for the life
        // of the activity. Opened at 09:00, the last selectable day is the one three months ahead,
        // counted from 10:00.
        currentDateAfter3Months.add(Calendar.HOUR, 1);
        currentDateAfter3Months.add(Calendar.MONTH, 3);

        editDatePciker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today and cannot go earlier than today. The time of day is
                // not limited here; isDateValid checks it when the request is sent.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        HearseAmbulance.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                // Max and min dates
                dpd.setMaxDate(currentDateAfter3Months);
                dpd.setMinDate(now);
                dpd.setThemeDark(false);
                dpd.dismissOnPause(true);
                dpd.setAccentColor(Color.parseColor("#C62828"));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every tap goes through requestForAmbulance's checks, so the loading dialog appears only
        // after the drop-off address is set.
        rll_RequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestForAmbulance();
            }
        });
    }

    /**
     * Opens the time picker in 12-hour mode (the false argument), preset one hour from now.
     * setMinTime(0, 0, 0) allows any time of day, so a time too early for the chosen date is
     * caught only by isDateValid. Cancelling only logs, and the earlier selection stays.
     */
    public void timepPickerDialog() {

        Calendar now = Calendar.getInstance();
        now.setTime(now.getTime());
        now.add(Calendar.HOUR, 1);
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this, now.get(Calendar.HOUR_OF_DAY),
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
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Queries every AmbulanceRateCard object oldest first and appends one inflated column_row per
     * object to the dynamiclinear container. The loading dialog shown here is not dismissed in
     * this callback. The getResponderRate callback in UpdateFeeObject dismisses it, whichever of
     * the two finishes first.
     */
    private void populateRateCard() {

        final LinearLayout container = (LinearLayout) findViewById(R.id.dynamiclinear);

        ParseQuery<ParseObject> pQueryBranches = ParseQuery.getQuery("AmbulanceRateCard");
        showLoadingDialog();
        pQueryBranches.addAscendingOrder("createdAt");
        pQueryBranches.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // This loop variable shadows the static pObject, so rate-card rows never
                    // replace the fee object that syncRequest reads.
                    for (final ParseObject pObject : objects) {

                        LayoutInflater vi = (LayoutInflater) HearseAmbulance.this.getBaseContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View addView = vi.inflate(R.layout.column_row, null);

                        TextView txtSNO = (TextView) addView.findViewById(R.id.sno);
                        TextView txtKMS_SLAB = (TextView) addView.findViewById(R.id.kmsSLAB);
                        TextView txtALS = (TextView) addView.findViewById(R.id.ALS);
                        TextView txtBLS = (TextView) addView.findViewById(R.id.BLS);


                        // Each column falls back to empty text when its key is absent, so an
                        // object with missing fields still adds a row.
                        if (pObject.has("sno")) {
                            txtSNO.setText(pObject.get("sno").toString());
                        } else {
                            txtSNO.setText("");
                        }
                        if (pObject.has("kms")) {
                            txtKMS_SLAB.setText(pObject.getString("kms"));
                        } else {
                            txtKMS_SLAB.setText("");
                        }


                        if (pObject.has("blsText")) {
                            txtALS.setText(pObject.get("blsText").toString());
                        } else {
                            txtALS.setText("");
                        }

                        if (pObject.has("bls")) {
                            txtBLS.setText(pObject.get("bls").toString());
                        } else {
                            txtBLS.setText("");
                        }

                        // Rows are appended and the container is never cleared. A second call
                        // would add a duplicate set of rows; onCreate calls this once.
                        container.addView(addView);
                    }
                }
                // On error no rows are added. Only connection failure, object-not-found and
                // timeout produce a toast, and all three show the same message; any other error
                // code shows nothing.
                if (e != null) {

                    int errorCode = e.getCode();
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
                            Toast.makeText(HearseAmbulance.this.getBaseContext(),
                                    "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(HearseAmbulance.this.getBaseContext(),
                                    "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(HearseAmbulance.this.getBaseContext(),
                                    "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;

                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        txtDropDownAddress.setText(dropDownLocation);
    }

    /**
     * The drop-off text is the only gate before branching. Request Now sends the current time.
     * Request Later rejects with a toast, and sends nothing, when the selected fields fail
     * isDateValid.
     */
    public void requestForAmbulance() {


        if (txtDropDownAddress.getText().toString().equals("")) {
            Toast.makeText(this, "Please select location", Toast.LENGTH_LONG).show();
        } else {

            if (requestNow) {
                // This local shadows the field of the same name, which keeps its default value.
                Date dateRequestSelected = Utils.currentDateTime();
                syncRequest(dateRequestSelected);
            } else {
                Date dateRequestSelected = Utils.sendRequestDateAndTime(selectedYear, selectedDayOfMonth,
                        selectedMonthOfYear,selectedHour, selectedMinute);


                // Validation uses the same selected fields as the Date built just above, so the
                // two always describe the same choice.
                boolean isDateValid = isDateValid(selectedDayOfMonth, selectedMonthOfYear, selectedYear, selectedHour, selectedMinute);
                if (isDateValid == false) {
                    Toast.makeText(this, "Please put valid date", Toast.LENGTH_LONG).show();
                } else {
                    syncRequest(dateRequestSelected);
                }
            }


        }
    }

    /**
     * Shows the loading dialog, then fills the parameter map before checking anything. Every early
     * exit and the failure callback dismiss the dialog. On success it stays up behind the
     * confirmation until Open Request is tapped. The parameters come from the static location
     * fields, the fee object and the device location.
     */
    public void syncRequest(Date dateRequestSelected) {

        String ambulanceType = "hearse";
        HashMap<String, Object> params = new HashMap<>();
        showLoadingDialog();

        params.put("ambulanceType", ambulanceType);
        params.put("userid", ParseUser.getCurrentUser().getObjectId());

        params.put("fromLat", latitudeFloat_PickUp);
        params.put("fromLng", longitudeFloat_PickUp);

        params.put("toLat", latitudeFloat_DropDown);
        params.put("toLng", longitudeFloat_DropDown);

        params.put("fromAddress", pickUpLocation);
        params.put("toAddress", dropDownLocation);
        params.put("moreAddressDetail", edtLocationDetailsl.getText().toString());

        params.put("userid", ParseUser.getCurrentUser().getObjectId().toString());


        // Both static flags must be true, otherwise only the "Please select location!" toast
        // appears and nothing is sent.
        if (pickState && dropState) {

            params.put("date", dateRequestSelected);
            // isPaid is always the string "true", not a boolean.
            params.put("isPaid", "true");
            // dateType starts as "now" to match the Request Now mode the screen opens in, and
            // becomes "later" once Request Later is tapped.
            params.put("dateType", dateType);
            params.put("currencySymbol", currencyString);

            // pObject is null until getResponderRate has succeeded, and its pointers may be
            // absent. Returning here, before any id is read, keeps getObjectId from being called
            // on null.
            if (pObject == null || pObject.getParseObject("country") == null
                    || pObject.getParseObject("state") == null) {
                dismissLoadingDialog();
                Toast.makeText(this, "Please try again. In case of your location " +
                        "is not enabled please choose from your location settings either mobile network" +
                        " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                return;
            }
            params.put("country", pObject.getParseObject("country").getObjectId().toString());
            params.put("state", pObject.getParseObject("state").getObjectId().toString());
            params.put("city", pObject.getObjectId().toString());

            // This is the device location from the LocationPubnubIniti singleton, sent separately
            // from the chosen pick-up coordinates.
            params.put("userGeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
            params.put("userGeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());

            ParseCloud.callFunctionInBackground("alertAmbulance", params, new
                    FunctionCallback<String>() {
                public void done(final String object, ParseException e) {
                    if (e == null) {

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(HearseAmbulance.this);
                        builder1.setTitle("Your Basic Ambulance request is sent");
                        builder1.setMessage(
                                "You can manage your request from your Requests panel");
                        // The dialog cannot be cancelled, so Open Request is its only way out.
                        builder1.setCancelable(false);
                        builder1.setNeutralButton("Open Request",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // object = requestId-channel; the channel is the part after the last "-"
                                        String channel = object.substring(
                                                object.lastIndexOf("-") + 1);
                                        // The static request id is set before the chat connection
                                        // starts and before the requests screen opens.
                                        ResponderWaitingScreen.requestID = channel;
                                        ChatUtils.peapreToConnectToRequestGroupChat(
                                                HearseAmbulance.this.getBaseContext(), channel);
                                        // Any exception from dismissing the loading dialog is
                                        // swallowed, so the chat setup and the navigation that
                                        // follow still run.
                                        try {
                                            dismissLoadingDialog();
                                        } catch (IllegalArgumentException ex) {

                                        } catch (NullPointerException nex) {

                                        } catch (Exception ex) {

                                        }
                                        // Opens the requests list and closes this screen, so Back
                                        // does not return to a form that has already been sent.
                                        HearseAmbulance.this.startActivity(new Intent(HearseAmbulance.this,
                                                MyRequestsActivity.class));
                                        HearseAmbulance.this.finish();

                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();

                    } else {
                        // On a cloud error the screen shows the connection toast and closes; the
                        // form is not kept for a retry.
                        dismissLoadingDialog();
                        Toast.makeText(HearseAmbulance.this.getBaseContext(),
                                "Internet connection has some problem", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        } else {
            dismissLoadingDialog();
            Toast.makeText(this, "Please select location!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls getResponderRate and handles three outcomes. With a non-null object and no error,
     * UpdateRateLbl fills currencyString and the object is stored in pObject. With an error whose
     * message is "Service not available", or any other error, or a null object, a non-cancelable
     * "Coming Soon" dialog appears and its OK button closes the activity.
     */
    public void UpdateFeeObject(double lat, double lon) {


        HashMap<String, Object> params = new HashMap<>();
        // Fixed coordinates are sent; lat and lon are not used
        try {
            params.put("GeoLat", "25.27671");
            params.put("GeoLong", "55.3628");
        } catch (NullPointerException ex) {
            return;
        } catch (Exception e) {
            return;
        }
        try {
            ParseCloud.callFunctionInBackground("getResponderRate", params,
                    new FunctionCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            // Dismisses first, on every branch. This also closes the dialog that
                            // populateRateCard showed.
                            dismissLoadingDialog();
                            Log.e("Exception ===>", "" + e);
                            // A null object leads to the final else branch whatever the error is.
                            if (object != null) {
                                if (e == null) {
                                    // UpdateRateLbl gets the object directly, so it does not
                                    // depend on pObject, which is assigned only after it returns.
                                    UpdateRateLbl(object);
                                    pObject = object;
                                } else if (e.getMessage().equalsIgnoreCase("Service not available")) {

                                    // The emergency-number text goes in a centred TextView set as
                                    // the dialog's view, since the builder is given no message.
                                    try {
                                        String msg = "In life threatening situations, call your local emergency number for immediate assistance. (US, Canada - 911; Europe, Russia, Indonesia, Nigeria, Turkey - 112; " +
                                                "China, Japan, Iran - 110; India, Israel, Greece - 100; Brazil - 190; Mexico - 066; UK, Ireland, Malaysia, Saudi " +
                                                "Arabia, Singapore, Hong Kong, UAE, Bangladesh, Burma - 999; Philippines - 117; South Africa - 10111). CyviRo " +
                                                "Responder Network is being built region by region with full global coverage targeted by 01 Jan, 2020. " +
                                                "We shall inform you as soon as CyviRo Responder Network becomes available & active in your area.";
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(HearseAmbulance.this);
                                        builder1.setTitle("Coming Soon...");
                                        builder1.setCancelable(false);
                                        builder1.setNeutralButton(
                                                android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        HearseAmbulance.this.finish();
                                                        dialog.cancel();
                                                    }
                                                });
                                        TextView myMsg = new TextView(HearseAmbulance.this);
                                        myMsg.setText(msg);
                                        myMsg.setTextSize(15);
                                        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                        builder1.setView(myMsg);
                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();

                                    } catch (WindowManager.BadTokenException ex) {
                                        Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                                "is not enabled please choose from your location settings either mobile network" +
                                                " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                        ex.printStackTrace();
                                    } catch (NullPointerException nex) {
                                        Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                                "is not enabled please choose from your location settings either mobile network" +
                                                " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                        nex.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                                "is not enabled please choose from your location settings either mobile network" +
                                                " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Any other error, with a non-null object, shows the same
                                    // non-cancelable dialog.
                                    try {
                                        String msg = "In life threatening situations, call your local emergency number for immediate assistance. (US, Canada - 911; Europe, Russia, Indonesia, Nigeria, Turkey - 112; " +
                                                "China, Japan, Iran - 110; India, Israel, Greece - 100; Brazil - 190; Mexico - 066; UK, Ireland, Malaysia, Saudi " +
                                                "Arabia, Singapore, Hong Kong, UAE, Bangladesh, Burma - 999; Philippines - 117; South Africa - 10111). CyviRo " +
                                                "Responder Network is being built region by region with full global coverage targeted by 01 Jan, 2020. " +
                                                "We shall inform you as soon as CyviRo Responder Network becomes available & active in your area.";
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(HearseAmbulance.this);
                                        builder1.setTitle("Coming Soon...");
                                        builder1.setCancelable(false);
                                        builder1.setNeutralButton(
                                                android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        HearseAmbulance.this.finish();
                                                        dialog.cancel();
                                                    }
                                                });
                                        TextView myMsg = new TextView(HearseAmbulance.this);
                                        myMsg.setText(msg);
                                        myMsg.setTextSize(15);
                                        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                        builder1.setView(myMsg);
                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    } catch (WindowManager.BadTokenException ex) {
                                        Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                                "is not enabled please choose from your location settings either mobile network" +
                                                " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                        ex.printStackTrace();
                                    } catch (NullPointerException nex) {
                                        Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                                "is not enabled please choose from your location settings either mobile network" +
                                                " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                        nex.printStackTrace();
                                    } catch (ClassCastException nex) {
                                        nex.printStackTrace();
                                        Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                                "is not enabled please choose from your location settings either mobile network" +
                                                " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                                "is not enabled please choose from your location settings either mobile network" +
                                                " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                // A null object, with or without an error, shows the same dialog.
                                try {
                                    String msg = "In life threatening situations, call your local emergency number for immediate assistance. (US, Canada - 911; Europe, Russia, Indonesia, Nigeria, Turkey - 112; " +
                                            "China, Japan, Iran - 110; India, Israel, Greece - 100; Brazil - 190; Mexico - 066; UK, Ireland, Malaysia, Saudi " +
                                            "Arabia, Singapore, Hong Kong, UAE, Bangladesh, Burma - 999; Philippines - 117; South Africa - 10111). CyviRo " +
                                            "Responder Network is being built region by region with full global coverage targeted by 01 Jan, 2020. " +
                                            "We shall inform you as soon as CyviRo Responder Network becomes available & active in your area.";
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(HearseAmbulance.this);
                                    builder1.setTitle("Coming Soon...");
                                    builder1.setCancelable(false);
                                    builder1.setNeutralButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    HearseAmbulance.this.finish();
                                                    dialog.cancel();
                                                }
                                            });
                                    TextView myMsg = new TextView(HearseAmbulance.this);
                                    myMsg.setText(msg);
                                    myMsg.setTextSize(15);
                                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                    builder1.setView(myMsg);
                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();
                                } catch (WindowManager.BadTokenException ex) {
                                    Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                            "is not enabled please choose from your location settings either mobile network" +
                                            " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                    ex.printStackTrace();
                                } catch (NullPointerException nex) {
                                    Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                            "is not enabled please choose from your location settings either mobile network" +
                                            " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                    nex.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(HearseAmbulance.this.getBaseContext(), "Please try again. In case of your location " +
                                            "is not enabled please choose from your location settings either mobile network" +
                                            " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        } catch (WindowManager.BadTokenException ex) {
            Toast.makeText(getBaseContext(), "Please try again. In case of your location " +
                    "is not enabled please choose from your location settings either mobile network" +
                    " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        } catch (NullPointerException nex) {
            Toast.makeText(getBaseContext(), "Please try again. In case of your location " +
                    "is not enabled please choose from your location settings either mobile network" +
                    " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
            nex.printStackTrace();
        } catch (ClassCastException nex) {
            // This branch shows the Coming Soon dialog and then calls finish right away, instead
            // of waiting for OK as the callback branches do.
            Log.e("loadResponder ===>", "" + nex.getMessage());
            String msg = "In life threatening situations, call your local emergency number for immediate assistance. (US, Canada - 911; Europe, Russia, Indonesia, Nigeria, Turkey - 112; " +
                    "China, Japan, Iran - 110; India, Israel, Greece - 100; Brazil - 190; Mexico - 066; UK, Ireland, Malaysia, Saudi " +
                    "Arabia, Singapore, Hong Kong, UAE, Bangladesh, Burma - 999; Philippines - 117; South Africa - 10111). CyviRo " +
                    "Responder Network is being built region by region with full global coverage targeted by 01 Jan, 2020. " +
                    "We shall inform you as soon as CyviRo Responder Network becomes available & active in your area.";
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Coming Soon...");
            builder1.setCancelable(false);
            builder1.setNeutralButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            HearseAmbulance.this.finish();
                            dialog.cancel();
                        }
                    });
            TextView myMsg = new TextView(this);
            myMsg.setText(msg);
            myMsg.setTextSize(15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);
            AlertDialog alert11 = builder1.create();
            alert11.show();
            finish();
            nex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), "Please try again. In case of your location " +
                    "is not enabled please choose from your location settings either mobile network" +
                    " or wifi to enable your location in case GPS is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acts only when the object has an emergencyRate key, and only then reads the currency symbol.
     * An object without that key leaves currencyString as it was, which is null on a first load.
     */
    public void UpdateRateLbl(ParseObject object) {
        try {


            if (object.has("emergencyRate")) {


                double sRate = object.getDouble("emergencyRate");

                // A rate of exactly zero skips the formatting step.
                if (sRate != 0) {

                    DecimalFormat df = new DecimalFormat("#.00");
                    df.format(sRate);

                }
                try {

                    //object with symbol key
                    currencyString = object.getParseObject("currency").get("symbol").toString();

                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException nex) {
                    nex.printStackTrace();
                } catch (ClassCastException nex) {
                    // A wrongly typed currency field shows the Coming Soon dialog and closes the
                    // activity at once.
                    Log.e("loadResponder ===>", "" + nex.getMessage());
                    String msg = "In life threatening situations, call your local emergency number for immediate assistance. (US, Canada - 911; Europe, Russia, Indonesia, Nigeria, Turkey - 112; " +
                            "China, Japan, Iran - 110; India, Israel, Greece - 100; Brazil - 190; Mexico - 066; UK, Ireland, Malaysia, Saudi " +
                            "Arabia, Singapore, Hong Kong, UAE, Bangladesh, Burma - 999; Philippines - 117; South Africa - 10111). CyviRo " +
                            "Responder Network is being built region by region with full global coverage targeted by 01 Jan, 2020. " +
                            "We shall inform you as soon as CyviRo Responder Network becomes available & active in your area.";
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle("Coming Soon...");
                    builder1.setCancelable(false);
                    builder1.setNeutralButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    HearseAmbulance.this.finish();
                                    dialog.cancel();
                                }
                            });
                    TextView myMsg = new TextView(this);
                    myMsg.setText(msg);
                    myMsg.setTextSize(15);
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
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        } catch (ClassCastException nex) {
            Log.e("loadResponder ===>", "" + nex.getMessage());
            String msg = "In life threatening situations, call your local emergency number for immediate assistance. (US, Canada - 911; Europe, Russia, Indonesia, Nigeria, Turkey - 112; " +
                    "China, Japan, Iran - 110; India, Israel, Greece - 100; Brazil - 190; Mexico - 066; UK, Ireland, Malaysia, Saudi " +
                    "Arabia, Singapore, Hong Kong, UAE, Bangladesh, Burma - 999; Philippines - 117; South Africa - 10111). CyviRo " +
                    "Responder Network is being built region by region with full global coverage targeted by 01 Jan, 2020. " +
                    "We shall inform you as soon as CyviRo Responder Network becomes available & active in your area.";
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Coming Soon...");
            builder1.setCancelable(false);
            builder1.setNeutralButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            HearseAmbulance.this.finish();
                            dialog.cancel();
                        }
                    });
            TextView myMsg = new TextView(this);
            myMsg.setText(msg);
            myMsg.setTextSize(15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);
            AlertDialog alert11 = builder1.create();
            alert11.show();
            finish();
            nex.printStackTrace();
        } catch (Exception nex) {
            nex.printStackTrace();
        }
    }

    /**
     * A time is valid when it is no earlier than one hour from now and strictly earlier than that
     * point plus three months. For example, at 10:15, today at 11:20 passes and today at 11:10
     * fails. Month is zero-based. Out-of-range values such as hour 24 roll over through the
     * lenient Calendar.
     */
    private static boolean isDateValid(int day, int month, int year, int hour, int mint) {

        boolean isDate = false;

        Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        // This is the earliest allowed moment, one hour after the time of the call.
        c.add(Calendar.HOUR, 1);
        Date today = c.getTime();

        final Calendar currentDateAfter3Months = Calendar.getInstance();
        currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
        currentDateAfter3Months.add(Calendar.HOUR, 1);
        currentDateAfter3Months.add(Calendar.MONTH, 3);
        Date After3MonthsDate = currentDateAfter3Months.getTime();

        final Calendar currentDateBefore3Months = Calendar.getInstance();
        currentDateBefore3Months.setTime(currentDateBefore3Months.getTime());
        currentDateBefore3Months.add(Calendar.HOUR, 1);
        currentDateBefore3Months.add(Calendar.MONTH, -3);
        Date before3MonthsDate = currentDateBefore3Months.getTime();

        // Seconds and milliseconds are not set and keep the current clock's values. Picking
        // exactly one hour ahead in the same minute can therefore land a few milliseconds either
        // side of the limit.
        Calendar specCalnd = Calendar.getInstance();
        specCalnd.set(Calendar.YEAR, year);
        specCalnd.set(Calendar.MONTH, month);
        specCalnd.set(Calendar.DAY_OF_MONTH, day);
        specCalnd.set(Calendar.HOUR_OF_DAY, hour);
        specCalnd.set(Calendar.MINUTE, mint);
        Date dateSpecified = specCalnd.getTime();

        // Exact millisecond equality with the limit is rare. In practice the after branch decides,
        // and both branches apply the same window.
        if (dateSpecified.equals(today)) {
            if (dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate)) {
                isDate = true;
            } else {
                isDate = false;
            }
        } else if (dateSpecified.after(today)) {
            if (dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate)) {
                isDate = true;
            } else {
                isDate = false;
            }
        } else {
            isDate = false;
        }


        return isDate;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        selectedDayOfMonth = dayOfMonth;
        selectedMonthOfYear = monthOfYear;
        selectedYear = year;
        // monthOfYear is zero-based
        editDatePciker.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

        selectedHour = hourOfDay;
        selectedMinute = minute;
        String st = hourOfDay + ":" + minute + ":" + second;
        DateFormat f1 = new SimpleDateFormat("HH:mm:ss");
        Date d = null;
        // If parsing fails, d stays null and the format call below receives it.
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
