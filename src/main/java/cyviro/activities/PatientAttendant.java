/*
 * A screen that gathers a patient attendant request and sends it to the Parse cloud function
 * "alertHomePatientAttendant". The request holds a concern, an address, details, a short or long
 * term duration, a date and time, and a pickup location. On creation, UpdateFeeObject asks
 * "getResponderRate" for the rate at the device location and keeps the result in the static
 * FeeObject, which the request later reads for currency, country, state and city ids. The date and
 * time pickers write the selected* fields through onDateSet and onTimeSet, and
 * RequestForHomePhysiotherapist checks those with Utils before sending. The pickup text comes from
 * the static pickUpLocation, which is reread after returning from PickUpLocationAmbulance.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.MenuItem;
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
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import helper.ChatUtils;
import helper.Constants;
import helper.LocationPubnubIniti;
import helper.ParseUtil;
import helper.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

public class PatientAttendant extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Assigned when the rate lookup reports home service as available, and cleared when a
     * lookup comes back without that flag or with "Service not available".
     */
    public static ParseObject FeeObject;
    public static String latitude_For_Selected_Pin, longitude_For_Selected_Pin;
    /**
     * Being static, this keeps its value across instances of the screen; onCreate and
     * onActivityResult both copy it into txtPickUpAddress.
     */
    public static String pickUpLocation = "";
    /**
     * RequestForHomePhysiotherapist treats a latitude of exactly 0 as no pickup chosen and then
     * sends the string "0" for both values; only the latitude is tested.
     */
    public static double latitudeFloat_PickUp = 0, longitudeFloat_PickUp = 0;
    public static boolean pickState = false;
    ParseUtil parseUtil = ParseUtil.getInstance();
    /**
     * Sent as "description" with each request; nothing in this class changes it from the empty
     * string.
     */
    String desc = "";
    /**
     * Sent as "visitAmount" and "dayAmount"; this class never assigns them, so they go out as 0.
     */
    double homePhysioVisit = 0;
    double homePhysioDay = 0;
    Button btnShortTerm, btnLongTerm;
    EditText edtConcern, edtAddress, edtDetails;
    LinearLayout ll_details;
    RelativeLayout rll_RequestBtn;
    private TextView editDatePciker, editTimePicker;
    private TextView txtPickUpAddress;
    String state;
    /**
     * Month uses Calendar's zero-based numbering; onCreate starts these at the current date and
     * one hour ahead, and the picker callbacks overwrite them.
     */
    int selectedYear, selectedMonthOfYear, selectedDayOfMonth, selectedHour, selectedMinute;
    Date sendDate;
    final Calendar cal = Calendar.getInstance();
    private TextView txtCurrency;
    private boolean isTimeePickerSelect = false;
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    String detailDescription = "";

    /**
     * Shows the loading dialog and sends the coordinates only when a device location exists,
     * otherwise the strings "0". The callback dismisses the dialog and decides whether FeeObject
     * holds the returned rate object.
     */
    public void UpdateFeeObject(double GeoLat, double GeoLng) {
        showLoadingDialog();

        HashMap<String, Object> params = new HashMap<>();

        try {
            if (locationPubnubIniti.getsMY_LOCATION() != null) {
                params.put("GeoLat", GeoLat);
                params.put("GeoLong", GeoLng);
            } else {
                params.put("GeoLat", "0");
                params.put("GeoLong", "0");
            }
        } catch (NullPointerException e) {
            return;
        } catch (Exception e) {
            return;
        }

        try {
            ParseCloud.callFunctionInBackground("getResponderRate", params, new FunctionCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {

                    dismissLoadingDialog();

                    // When the result and the error are both null, FeeObject is left as it was.
                    if (object != null || e != null) {

                        if (e == null) {
                            try {
                                // The has() check comes first so that a reply without the flag is
                                // treated like an unavailable service rather than read as a
                                // missing boolean.
                                if (object.has("isHomeServiceAvailable") && object.getBoolean("isHomeServiceAvailable")) {
                                    FeeObject = object;
                                } else {
                                    FeeObject = null;
                                }
                            } catch (NullPointerException e1) {
                            } catch (Exception e1) {
                            }
                        } else if (e.getMessage().equalsIgnoreCase("Service not available")) {
                            // Only this exact error text (case ignored) clears FeeObject; any
                            // other cloud error leaves the previous static value in place.
                            FeeObject = null;

                            try {
                                Toast.makeText(getApplicationContext(), getString(R.string.service_is_not_available_in_your_area), Toast.LENGTH_LONG).show();
                            } catch (WindowManager.BadTokenException e2) {
                                e2.printStackTrace();
                            } catch (NullPointerException e2) {
                                e2.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException nex) {
            Log.e("loadResponder ===>", "" + nex.getMessage());
            nex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The default matches the short term button highlighted in onCreate, so a request sent without
     * touching either button says "Short Term".
     */
    private String Duration = "Short Term";

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here pairs with the unregister calls in onStop; Android throws
        // IllegalArgumentException when a receiver that isn't registered is unregistered, so the
        // two must stay balanced.
        registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
        registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
        Log.e("Reg", "Physio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(notReceiver);
        unregisterReceiver(showToastReceiver);
        Log.e("unreg", "PatientAttendant");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_activity_request_for_patient_attendant);
        txtCurrency = (TextView) findViewById(R.id.txtCurrency);
        rll_RequestBtn = (RelativeLayout) findViewById(R.id.rll_RequestBtn);
        edtConcern = (EditText) findViewById(R.id.edtConcern);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtDetails = (EditText) findViewById(R.id.edtDetails);
        ll_details = (LinearLayout) findViewById(R.id.ll_details);
        btnShortTerm = (Button) findViewById(R.id.btnDayNight);
        btnLongTerm = (Button) findViewById(R.id.btnLongTerm);

        // Removing the transformation method turns off the buttons' automatic all-caps, so the
        // labels show as written.
        btnShortTerm.setTransformationMethod(null);
        btnLongTerm.setTransformationMethod(null);
        txtPickUpAddress = (TextView) findViewById(R.id.txtPickUpAddress);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // When no device location is known, getsMY_LOCATION() is null and the swallowed
        // NullPointerException skips the lookup, leaving FeeObject as it was.
        try {
            UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(), locationPubnubIniti.getsMY_LOCATION()
                    .getLongitude());
        } catch (NullPointerException e) {
        }

        txtPickUpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientAttendant.this, PickUpLocationAmbulance.class);
                // The static flag is set before the picker starts so that the picker sees it on
                // creation; request code 1 is not checked in onActivityResult.
                PickUpLocationAmbulance.fromHomeCare = true;
                startActivityForResult(intent, 1);
            }
        });

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets the initial toggle look to match the default Duration of "Short Term".
        btnShortTerm.setTextColor(Color.WHITE);
        btnShortTerm.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
        ll_details.setVisibility(View.VISIBLE);

        btnShortTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnShortTerm.setBackgroundResource(R.drawable.rectangle_left_btn_red_filled);
                btnLongTerm.setBackgroundResource(R.drawable.rectangle_right_btn_red_unfilled);
                btnShortTerm.setTextColor(Color.WHITE);
                btnLongTerm.setTextColor(Color.BLACK);

                ll_details.setVisibility(View.VISIBLE);
                // The hint hints at a short stay; the long term handler swaps in a months-based
                // hint.
                edtDetails.setHint(getString(R.string.need_a_patient_attendant_for_3_days));

                Duration = "Short Term";
            }
        });

        btnLongTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnLongTerm.setBackgroundResource(R.drawable.rectangle_right_btn_red_filled);
                btnShortTerm.setBackgroundResource(R.drawable.rectangle_left_btn_red);

                edtDetails.setHint(getString(R.string.need_a_patient_attendant_for_3_months));
                btnLongTerm.setTextColor(Color.WHITE);
                btnShortTerm.setTextColor(Color.BLACK);

                ll_details.setVisibility(View.VISIBLE);
                Duration = "Long Term";
            }
        });

        rll_RequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sign) {
                RequestForHomePhysiotherapist();
            }
        });

        //binding
        editTimePicker = (TextView) findViewById(R.id.timerpickerid);

        editDatePciker = (TextView) findViewById(R.id.date_pickerid);

        editTimePicker.setText("" + Utils.getCurrentTime());
        editDatePciker.setText("" + Utils.getCurrentDate());

        editTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timepPickerDialog();
            }
        });

        txtPickUpAddress.setText(pickUpLocation);

        Calendar now = Calendar.getInstance();
        selectedYear = now.get(Calendar.YEAR);
        selectedMonthOfYear = now.get(Calendar.MONTH);
        selectedDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        // The default hour is one ahead of the current hour, so a request sent without opening the
        // time picker aims an hour from now.
        selectedHour = now.get(Calendar.HOUR_OF_DAY) + 1;
        selectedMinute = now.get(Calendar.MINUTE);

        // The upper bound for the date picker is one hour plus three months from now; for example,
        // on the 31st of a month at 10:00 Calendar clamps the month addition to the last valid
        // day, at 11:00. This local sendDate hides the field of the same name.
        final Calendar currentDateAfter3Months = Calendar.getInstance();
        Date sendDate = currentDateAfter3Months.getTime();
        currentDateAfter3Months.setTime(sendDate);
        currentDateAfter3Months.add(Calendar.HOUR, 1);// this adds one hour to current time/date
        currentDateAfter3Months.add(Calendar.MONTH, 3);//this adds 3 months to current date

        editDatePciker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Calendar on each click makes today, at the moment of the click, the
                // minimum selectable date.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        PatientAttendant.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                //Limits the selection to between today and three months ahead
                dpd.setMinDate(now);
                dpd.setMaxDate(currentDateAfter3Months);

                dpd.setThemeDark(false);
                dpd.dismissOnPause(true);
                dpd.setAccentColor(Color.parseColor("#C62828"));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever the request or result code, and simply reshows the
        // static pickUpLocation.
        txtPickUpAddress.setText(pickUpLocation);
    }

    /**
     * Opens a 12-hour time picker preset to one hour ahead. setMinTime(0, 0, 0) leaves the whole
     * day selectable, so future-time checking happens only when the request is sent.
     */
    public void timepPickerDialog() {
        Calendar now = Calendar.getInstance();

        now.setTime(now.getTime());
        now.add(Calendar.HOUR, 1);// this adds one hour to current time/date

        TimePickerDialog tpd = TimePickerDialog.newInstance(
                PatientAttendant.this,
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
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Without a device location, only a toast is shown. Otherwise it checks that the three text
     * fields are filled and that the chosen time passes Utils.isDateValid, then builds the
     * parameter map and calls the cloud function. Any exception thrown on the way closes the
     * screen.
     */
    public void RequestForHomePhysiotherapist() {
        if (locationPubnubIniti.getsMY_LOCATION() == null) {
            Toast.makeText(getBaseContext(), "You GPS position is not fixed, please check your gps option in mobile settings", Toast.LENGTH_SHORT).show();
        } else {
            try {
                final String isPaid = "false";

                // The two Utils calls take their arguments in different orders (day before month
                // here, day first in isDateValid), so the order must follow each method's own
                // signature.
                Date dateRequestSelected = Utils.sendRequestDateAndTime(selectedYear, selectedDayOfMonth, selectedMonthOfYear, selectedHour, selectedMinute);

                boolean isDateValid = Utils.isDateValid(selectedDayOfMonth, selectedMonthOfYear, selectedYear, selectedHour, selectedMinute);

                // Only truly empty strings fail this check; a field holding just spaces counts as
                // filled.
                if (edtAddress.getText().toString().equals("") || edtConcern.getText().toString().equals("") || edtDetails.getText().toString().equals("")) {
                    Toast.makeText(this, "Please fill full information", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isDateValid) {
                        Toast.makeText(this, "Please select a valid time in the future", Toast.LENGTH_LONG).show();
                    } else {
                        HashMap<String, Object> params = new HashMap<>();

                        params.put("concern", edtConcern.getText().toString());
                        params.put("duration", Duration);
                        // Joins the typed address and the picked location, e.g. "Flat 4" and "Main
                        // Road" give "Flat 4 , Main Road".
                        params.put("locationDetail", edtAddress.getText().toString() + " , " + pickUpLocation);
                        params.put("date", dateRequestSelected);
                        // ParseUser.getCurrentUser() returns null when nobody is logged in; the
                        // NullPointerException that follows lands in the catch below and closes
                        // the screen.
                        params.put("userid", ParseUser.getCurrentUser().getObjectId());
                        params.put("visitAmount", homePhysioVisit);
                        params.put("dayAmount", homePhysioDay);
                        params.put("details", edtDetails.getText().toString());
                        params.put("isPaid", isPaid);
                        params.put("description", desc);
                        params.put("details", edtDetails.getText().toString());

                        // The rate object's own id is sent as the city, and its currency, country
                        // and state pointers give the other ids; if any pointer is missing,
                        // getObjectId() on null throws and the screen closes.
                        if (FeeObject != null) {

                            params.put("currencyId", FeeObject.getParseObject("currency").getObjectId());
                            params.put("currencySymbol", FeeObject.getParseObject("currency").getString("symbol"));
                            params.put("country", FeeObject.getParseObject("country").getObjectId());
                            params.put("state", FeeObject.getParseObject("state").getObjectId());
                            params.put("city", FeeObject.getObjectId());

                        }

                        if (latitudeFloat_PickUp != 0) {
                            params.put("GeoLat", latitudeFloat_PickUp);
                            params.put("GeoLong", longitudeFloat_PickUp);
                        } else {
                            params.put("GeoLat", "0");
                            params.put("GeoLong", "0");
                        }

                        // Any failure to show the loading dialog is ignored so that the request is
                        // still sent.
                        try {
                            showLoadingDialog();
                        } catch (IllegalArgumentException e) {
                        } catch (NullPointerException e) {
                        } catch (Exception e) {

                        }

                        // A successful reply is either "notfound", meaning no attendant in the
                        // region, or a string whose text after the last '-' names the request's
                        // chat channel.
                        ParseCloud.callFunctionInBackground("alertHomePatientAttendant", params, new FunctionCallback<String>() {
                            @Override
                            public void done(final String object, ParseException e) {
                                if (e == null) {

                                    if (object.equalsIgnoreCase("notfound")) {
                                        Toast.makeText(PatientAttendant.this, "Dear User \nWe don't have any Patient Attendant in the selected region at the moment", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Cleared before the confirmation dialog, so
                                        // ResponderWaitingScreen reads it as false after a
                                        // successful request.
                                        ResponderWaitingScreen.dontShowWaitingThing = false;

                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(PatientAttendant.this);
                                        builder1.setTitle("Your Patient Attendant request is sent");
                                        builder1.setMessage("You can manage your request from your Requests panel");
                                        // Not cancelable, so the dialog closes only through "Open
                                        // Request".
                                        builder1.setCancelable(false);
                                        builder1.setNeutralButton("Open Request", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                finish();
                                                // For example, "req-abc" yields the channel "abc";
                                                // with no '-' at all, lastIndexOf gives -1 and the
                                                // whole string is used.
                                                String channel = object.substring(object.lastIndexOf("-") + 1);
                                                // finish() only schedules the close, so the chat
                                                // setup and the start of MyRequestsActivity below
                                                // still run from this activity.
                                                ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), channel);
                                                startActivity(new Intent(PatientAttendant.this, MyRequestsActivity.class));
                                            }
                                        });

                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    }

                                    // The dialog is dismissed for both the "notfound" and the sent
                                    // outcome.
                                    try {
                                        dismissLoadingDialog();
                                    } catch (IllegalArgumentException ex) {
                                    } catch (NullPointerException ex) {
                                    } catch (Exception ex) {

                                    }


                                } else {
                                    // Any cloud error, whatever its cause, is reported to the user
                                    // as a connection problem.
                                    dismissLoadingDialog();
                                    Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            } catch (NullPointerException e) {
                // Each caught failure, including OutOfMemoryError, is logged and then ends the
                // activity.
                Log.e("NullPointerExceptio", " THis finish is called");
                finish();
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentExceptio", " THis finish is called");
                finish();
            } catch (OutOfMemoryError e) {
                Log.e("OutOfMemoryError ===>", " THis finish is called");
                finish();
            } catch (Exception e) {
                Log.e("Exception ===>", " THis finish is called");
                finish();
            }
        }
    }

    /**
     * Accepts a time after one hour from now and before three months plus one hour from now. For
     * example, at 10:00 a time of 10:30 today fails, while 12:00 today passes. The request flow
     * calls Utils.isDateValid instead of this method.
     */
    private static boolean isDateValid(int day, int month, int year, int hour, int mint) {
        boolean isDate = false;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendar.getTime());
        calendar.add(Calendar.HOUR, 1);

        Date today = calendar.getTime();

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


        // Date Selected By Client
        Calendar specCalnd = Calendar.getInstance();

        // Only the date, hour and minute are set, so the seconds and milliseconds of the moment of
        // the call remain; the equals branch below therefore matches only when the two instants
        // are identical to the millisecond.
        specCalnd.set(Calendar.YEAR, year);
        specCalnd.set(Calendar.MONTH, month);
        specCalnd.set(Calendar.DAY_OF_MONTH, day);

        specCalnd.set(Calendar.HOUR_OF_DAY, hour);
        specCalnd.set(Calendar.MINUTE, mint);

        Date dateSpecified = specCalnd.getTime();

        if (dateSpecified.equals(today)) {

            if (dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate))
                isDate = true;
        } else {
            if (dateSpecified.after(today) && dateSpecified.before(After3MonthsDate) && dateSpecified.after(before3MonthsDate))
                isDate = true;
        }
        return isDate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home arrow included, closes the screen, and true marks the
        // selection as handled.
        super.onOptionsItemSelected(item);

        item.getItemId();
        finish();

        return true;
    }

    @Override
    protected void showMessageToast(String chatMsgJson, String groupChannel, boolean me) {
        try {
            // The channel name is split on whitespace and its first word picks the route. For
            // example, "Emergency 42" shows a notification, "Request 42" shows nothing, and any
            // other first word falls through to showChatMessage.
            String[] splited = groupChannel.split("\\s+");

            if (splited[0].equalsIgnoreCase("CyviRo")) {
                ChatUtils.showNotificationMessage(this, chatMsgJson);
            } else if (splited[0].equalsIgnoreCase("Virtual")) {
                ChatUtils.showNotificationMessage(this, chatMsgJson);
            } else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
                ChatUtils.showNotificationMessage(this, chatMsgJson);
            } else if (splited[0].equalsIgnoreCase("Responder")) {
                ChatUtils.showNotificationMessage(this, chatMsgJson);
            } else if (splited[0].equalsIgnoreCase("Emergency")) {
                ChatUtils.showNotificationMessage(this, chatMsgJson);
            } else if (splited[0].equalsIgnoreCase("Ask")) {
                ChatUtils.showNotificationMessage(this, chatMsgJson);
            } else if (splited[0].equalsIgnoreCase("Medical")) {
                ChatUtils.showNotificationMessage(this, chatMsgJson);
            } else if (splited[0].equalsIgnoreCase("Request")) {
                // request channel messages are not shown here
            } else {
                ChatUtils.showChatMessage(this, chatMsgJson, groupChannel, me);
            }
        } catch (NullPointerException nex) {
            // A null channel or an empty split ends up here, and the message is shown as a plain
            // chat message.
            ChatUtils.showChatMessage(this, chatMsgJson, groupChannel, me);
            System.out.print(nex.getMessage());
        } catch (ArrayIndexOutOfBoundsException nex) {
            ChatUtils.showChatMessage(this, chatMsgJson, groupChannel, me);
            System.out.print(nex.getMessage());
        } catch (Exception ex) {
            ChatUtils.showChatMessage(this, chatMsgJson, groupChannel, me);
            System.out.print(ex.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install is called once the base context is attached, so that classes in
        // secondary dex files can load on older runtimes.
        MultiDex.install(this);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so the display adds one; for example, monthOfYear 2 and
        // dayOfMonth 5 show as "3/5/" followed by the year.
        selectedDayOfMonth = dayOfMonth;
        selectedMonthOfYear = monthOfYear;
        selectedYear = year;
        String date = (selectedMonthOfYear + 1) + "/" + dayOfMonth + "/" + year;
        editDatePciker.setText(date);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // Keeps the chosen hour and minute for the request, then reformats them for display. For
        // example, 14, 5 and 0 build "14:5:0", which the lenient HH:mm:ss parse accepts, and
        // "h:mma" lowercased gives "2:05pm".
        isTimeePickerSelect = true;
        selectedHour = hourOfDay;
        selectedMinute = minute;
        String timeText = hourOfDay + ":" + minute + ":" + second;
        SimpleDateFormat displayFormat = null;

        DateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
        Date parsedDate = null;
        try {
            parsedDate = parseFormat.parse(timeText);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // The display pattern uses a 12-hour clock with an am/pm marker; toLowerCase() turns "PM"
        // into "pm" under the default locale's marker text.
        displayFormat = new SimpleDateFormat("h:mma");

        String formattedTime = displayFormat.format(parsedDate).toLowerCase();

        editTimePicker.setText(formattedTime);
    }
}
