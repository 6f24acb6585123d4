/*
 * Runs the screen where a signed-in user asks for a home doctor visit. On creation it sends the
 * device location to the Parse cloud function "getResponderRate" and keeps the reply in the static
 * FeeObject only when it reports home service as available. The user then sets a pickup address
 * through PickUpLocationAmbulance, a date and a time through the picker dialogs, and a concern and
 * an address. onDateSet and onTimeSet store the chosen values in the selected* fields, which
 * RequestForHomeDoctor reads when it builds the "alertHomeDoctor" call. On success it opens
 * MyRequestsActivity and joins the request's group chat, and broadcast receivers are registered in
 * onStart and released in onStop.
 */
package cyviro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * Implements both picker listener interfaces, so the date and time dialogs opened here report back
 * to onDateSet and onTimeSet on this instance.
 */
public class Doctor_Request extends BaseActivity implements TimePickerDialog.OnTimeSetListener ,DatePickerDialog.OnDateSetListener{

    private EditText edtConcern;
    private EditText edtAddress;
    /**
     * Static, so it outlives this screen and is shown again on the next open. onCreate and
     * onActivityResult copy it into the label, and RequestForHomeDoctor rejects a request while it
     * is empty.
     */
    public static String pickUpLocation = "";
    /**
     * RequestForHomeDoctor checks only the latitude: at 0.0 it sends the string "0" for both
     * coordinates, otherwise the two doubles as stored here.
     */
    public static double latitudeFloat_PickUp = 0.0;
    public static double longitudeFloat_PickUp = 0.0;
    public static String latitude_For_Selected_Pin ;
    public static String longitude_For_Selected_Pin ;
    ParseUtil parseUtil = ParseUtil.getInstance();
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();


    private boolean isTimeePickerSelect=false;

    private  String desc="";
    private TextView editTimePicker,editDatePciker;
    private RelativeLayout rll_RequestBtn;
     TextView txtPickUpAddress ;

    private TextView txtCurrency;
    public  static  boolean pickState=false;
    /**
     * Shared by every instance. It is written only by the UpdateFeeObject callback, and
     * RequestForHomeDoctor reads fees and currency, country and state ids from it; null means no
     * usable rate is known.
     */
    public static ParseObject FeeObject;

   /**
    * Instance fields, so when FeeObject is null the request sends whatever they already hold,
    * which is 0.0 on a fresh screen.
    */
   private double homeDoctorVisit, homeDoctorDay;

    /**
     * Must stay paired with the registrations in onStart; Android throws IllegalArgumentException
     * when a receiver that is not registered is unregistered.
     */
    @Override
    protected void onStop() {
        unregisterReceiver(notReceiver);
        unregisterReceiver(showToastReceiver);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
        registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_activity_request_for_a_doctor);
        txtCurrency = (TextView) findViewById(R.id.txtCurrency);
        rll_RequestBtn = (RelativeLayout) findViewById(R.id.rll_RequestBtn);
        edtConcern = (EditText) findViewById(R.id.edtConcern);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        editTimePicker = (TextView) findViewById(R.id.timerpickerid);
        editDatePciker = (TextView) findViewById(R.id.date_pickerid);
        txtPickUpAddress = (TextView) findViewById(R.id.txtPickUpAddress);

        // Keeps the keyboard closed when the form first opens, even though it has text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        txtPickUpAddress.setText(pickUpLocation);

        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        final Bundle bundle = new Bundle();
        bundle.putString("DoctorReqOpen", "DoctorRequest");
        // The logged event name joins the prefix with the class's simple name, giving
        // "DoctorReqOpenDoctor_Request".
        firebaseAnalytics.logEvent("DoctorReqOpen"+this.getClass().getSimpleName(), bundle);

        txtPickUpAddress.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of this launch is not inspected: onActivityResult only rereads
                // pickUpLocation, whatever the request or result code.
                Intent pickUp_location = new Intent(Doctor_Request.this, PickUpLocationAmbulance.class);
                PickUpLocationAmbulance.fromHomeCare = true;
                startActivityForResult(pickUp_location, 1);
            }
        });


        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getsMY_LOCATION() can be null here, and the chained getLatitude() then throws; the fee
        // lookup is skipped and FeeObject keeps its previous value.
        try {
            UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(), locationPubnubIniti.getsMY_LOCATION().getLongitude());
        }
        catch (NullPointerException e){
            // no location fix yet
        }

        rll_RequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestForHomeDoctor();
            }
        });



        // Both labels start at the current time and date, though the stored time selection below
        // starts one hour later.
        editTimePicker.setText(""+Utils.getCurrentTime());
        editDatePciker.setText(""+Utils.getCurrentDate());

        editTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timepPickerDialog();
            }
        });

        // Defaults used when the user never opens a picker: today's date and the current hour plus
        // one, so at 14:20 the request is for hour 15, minute 20.
        final Calendar now = Calendar.getInstance();
         selectedYear = now.get(Calendar.YEAR);
         selectedMonthOfYear = now.get(Calendar.MONTH);
         selectedDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        selectedHour = now.get(Calendar.HOUR_OF_DAY)+1;
        selectedMinute = now.get(Calendar.MINUTE);

        // latest selectable date: one hour and three months from now
        final Calendar currentDateAfter3Months = Calendar.getInstance();
        currentDateAfter3Months.setTime(currentDateAfter3Months.getTime());
        // The hour is added before the months, so a screen opened at 23:30 moves to the next day
        // first and then three months on. The limit is fixed at creation and does not move while
        // the screen stays open.
        currentDateAfter3Months.add(Calendar.HOUR, 1);
        currentDateAfter3Months.add(Calendar.MONTH, 3);
        editDatePciker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earliest date is taken at click time, so today is the minimum even after
                // midnight passes on an open screen.
                Calendar now = Calendar.getInstance();
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        Doctor_Request.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setMinDate(now);
                dpd.setMaxDate(currentDateAfter3Months);

                dpd.setThemeDark(false);
                dpd.dismissOnPause(true);
                dpd.setAccentColor(Color.parseColor("#C62828"));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });



    }

    /**
     * Shows the loading dialog and calls "getResponderRate". Only the callback dismisses it, so
     * the dialog remains if the call never reports back.
     */
    public void UpdateFeeObject( double lat,  double lon){

        showLoadingDialog();

        final HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            // Tests the live location rather than the arguments; without a fix it sends the string
            // "0", not the number, for both coordinates.
            if (locationPubnubIniti.getsMY_LOCATION() != null) {
                params.put("GeoLat", lat);
                params.put("GeoLong", lon);
            }
            else {
                params.put("GeoLat", "0");
                params.put("GeoLong", "0");
            }
        }catch (NullPointerException e){
            return;
        } catch (Exception e){
            return;
        }

        try {
            ParseCloud.callFunctionInBackground("getResponderRate", params, new FunctionCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    dismissLoadingDialog();
                    // When the reply and the error are both null, only the dialog is dismissed and
                    // FeeObject is left as it was.
                    if (object != null || e != null) {
                        if (e == null) {
                            try {
                                // A reply without the "isHomeServiceAvailable" key counts as
                                // unavailable, just as a false value does.
                                if (object.has("isHomeServiceAvailable") && object.getBoolean("isHomeServiceAvailable")) {
                                    // FeeObject is static. It is replaced when the reply reports
                                    // home service available, and cleared otherwise.
                                    FeeObject = object;
                                } else {
                                    FeeObject = null;
                                }
                            } catch (NullPointerException e1) {
                            } catch (Exception e1) {
                            }

                        }
                        else {
                            // Only this message, matched without regard to case, clears FeeObject
                            // and warns the user. Any other error leaves FeeObject as it was and
                            // shows nothing.
                            if (e.getMessage().equalsIgnoreCase("Service not available")) {
                                FeeObject = null;
                                try {
                                    Toast.makeText(getApplicationContext(), Doctor_Request.this.getString(R.string.service_is_not_available_in_your_area), Toast.LENGTH_LONG).show();
                                }catch (WindowManager.BadTokenException e1) {
                                    e1.printStackTrace();
                                } catch (NullPointerException e1) {
                                    e1.printStackTrace();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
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
     * Opens a 12-hour time picker preset to one hour from now. setMinTime(0, 0, 0) lets any time
     * of day be picked, so whether the combined date and time lie in the future is checked later
     * by Utils.isDateValid.
     */
    public void timepPickerDialog(){


        Calendar now = Calendar.getInstance();
        now.setTime(now.getTime());
        now.add(Calendar.HOUR, 1);

        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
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
     * Checks run in order: location fix, required text, then date validity. Only when all pass are
     * parameters built and "alertHomeDoctor" called; a failure in building them finishes the
     * screen.
     */
    public void RequestForHomeDoctor(){

        if (locationPubnubIniti.getsMY_LOCATION() == null){
            Toast.makeText(getBaseContext(), getString(R.string.you_gps_position_is_not_fixed_please_check_your_gps_option_in_mobile_settings), Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                final String isPaid;
                isPaid = "false";

                Date dateRequestSelected;

                // The month is zero-based, as the pickers deliver it. The two Utils calls take
                // day, month and year in different orders, so the argument order has to match each
                // signature.
                dateRequestSelected = Utils.sendRequestDateAndTime(selectedYear, selectedDayOfMonth, selectedMonthOfYear, selectedHour, selectedMinute);
                boolean isDateValid = Utils.isDateValid(selectedDayOfMonth, selectedMonthOfYear, selectedYear, selectedHour, selectedMinute);

                // An exact comparison with "", so text of only spaces passes this check.
                if (edtAddress.getText().toString().equals("") || edtConcern.getText().toString().equals("") || pickUpLocation.equals("")) {
                    Toast.makeText(this, getString(R.string.please_fill_full_information), Toast.LENGTH_LONG).show();
                } else if (!isDateValid) {
                    Toast.makeText(this, "Please select a valid time in the future", Toast.LENGTH_LONG).show();
                } else {
                    final HashMap<String, Object> params = new HashMap<String, Object>();

                    params.put("concern", edtConcern.getText().toString());
                    params.put("duration", "Procedure");
                    // The typed address and the picked location are joined with " , ", for example
                    // "Flat 4 , " followed by the pickup address.
                    params.put("locationDetail", edtAddress.getText().toString() + " , " + pickUpLocation);
                    params.put("date", dateRequestSelected);
                    // With no signed-in user this throws NullPointerException, which the catch
                    // below turns into a toast and finish().
                    params.put("userid", ParseUser.getCurrentUser().getObjectId());
                    if (FeeObject != null) {
                        homeDoctorVisit = FeeObject.getDouble("homeDoctorVisit");
                        homeDoctorDay = FeeObject.getDouble("homeDoctorDay");
                    }
                    params.put("visitAmount", homeDoctorVisit);
                    params.put("dayAmount", homeDoctorDay);
                    params.put("isPaid", isPaid);
                    params.put("description", desc);


                    // "city" is FeeObject's own id, while currency, country and state come from
                    // its pointers. A missing pointer throws NullPointerException, which ends the
                    // screen through the catch below.
                    if (FeeObject != null) {
                        params.put("currencyId", FeeObject.getParseObject("currency").getObjectId());
                        params.put("currencySymbol", FeeObject.getParseObject("currency").getString("symbol"));
                        params.put("country", FeeObject.getParseObject("country").getObjectId());
                        params.put("state", FeeObject.getParseObject("state").getObjectId());
                        params.put("city", FeeObject.getObjectId());
                    }

                    if (latitudeFloat_PickUp != 0.0) {
                        params.put("GeoLat", latitudeFloat_PickUp);
                        params.put("GeoLong", longitudeFloat_PickUp);
                    } else {
                        params.put("GeoLat", "0");
                        params.put("GeoLong", "0");
                    }


                    // Shown just before the asynchronous call; both callback branches dismiss it.
                    try{
                        showLoadingDialog();
                    } catch (IllegalArgumentException | NullPointerException nw) {
                    } catch (Exception e) {
                    }

                    ParseCloud.callFunctionInBackground("alertHomeDoctor", params, new FunctionCallback<String>() {
                        @Override
                        public void done(String object, ParseException e) {
                            if (e == null) {
                                // "notfound" means no doctor serves the region; the screen stays
                                // open so the user can change the request.
                                if (object.equalsIgnoreCase("notfound")) {
                                    Toast.makeText(Doctor_Request.this, getString(R.string.dear_user_nwe_dont_have_any_doctor_in_the_selected_region_at_the_moment), Toast.LENGTH_SHORT).show();

                                } else {
                                    ResponderWaitingScreen.dontShowWaitingThing = false;
                                    Toast.makeText(Doctor_Request.this, getString(R.string.your_request_is_sentnconfirmation_awaited_you_can_manage_your_request_from_your_requests_panel), Toast.LENGTH_SHORT).show();
                                    // finish() only schedules the close, so the lines after it
                                    // still run and start chat and the requests screen.
                                    finish();
                                    // the request's chat channel is the part after the last dash
                                    String channel = object.substring(object.lastIndexOf("-") + 1);

                                    ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), channel);

                                    Intent myrequest = new Intent(Doctor_Request.this, MyRequestsActivity.class);
                                    startActivity(myrequest);
                                }
                                try{
                                    dismissLoadingDialog();
                                } catch (IllegalArgumentException | NullPointerException nw) {
                                } catch (Exception e1) {
                                }

                            } else {
                                // Any error from the call gets the same generic message and leaves
                                // the screen open so the user can retry.
                                dismissLoadingDialog();
                                Toast.makeText(getBaseContext(), "There is some problem. Please try again later.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            } catch (NullPointerException e) {
                Log.e("NullPo>"," THis finish is called");
                Toast.makeText(getApplication(), getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                finish();
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgu"," THis finish is called");
                Toast.makeText(getApplication(), getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                finish();
            } catch (OutOfMemoryError e) {
                Log.e("OutOfMemoryError ===>"," THis finish is called");
                Toast.makeText(getApplication(), getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                finish();
            }catch (Exception e) {
                Log.e("Exception ===>"," THis finish is called");
                Toast.makeText(getApplication(), getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
                finish();
            }

    }
    }


    /**
     * Routes an incoming message by the first whitespace-separated word of the channel name. The
     * listed keywords show a notification, "Request" shows nothing, and any other word, an empty
     * name or a failure shows a chat message. For example, "Emergency 42" becomes a notification.
     */
    @Override
    protected void showMessageToast(String message, String chatChannel, boolean isUserCustomChannelName) {
        try {
            String[] splited = chatChannel.split("\\s+");
            if (splited[0].equalsIgnoreCase("CyviRo")) {
                ChatUtils.showNotificationMessage(Doctor_Request.this, message);
            } else if (splited[0].equalsIgnoreCase("Virtual")) {
                ChatUtils.showNotificationMessage(Doctor_Request.this, message);
            } else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
                ChatUtils.showNotificationMessage(Doctor_Request.this, message);
            } else if (splited[0].equalsIgnoreCase("Responder")) {
                ChatUtils.showNotificationMessage(Doctor_Request.this, message);
            } else if (splited[0].equalsIgnoreCase("Emergency")) {
                ChatUtils.showNotificationMessage(Doctor_Request.this, message);
            } else if (splited[0].equalsIgnoreCase("Ask")) {
                ChatUtils.showNotificationMessage(Doctor_Request.this, message);
            } else if (splited[0].equalsIgnoreCase("Medical")) {
                ChatUtils.showNotificationMessage(Doctor_Request.this, message);
            } else if (splited[0].equalsIgnoreCase("your")) {
                ChatUtils.showNotificationMessage(Doctor_Request.this, message);
            } else if (splited[0].equalsIgnoreCase("Request")) {
            }
            else {
                ChatUtils.showChatMessage(Doctor_Request.this, message, chatChannel, isUserCustomChannelName);
            }
        } catch (NullPointerException nex) {
            ChatUtils.showChatMessage(Doctor_Request.this, message, chatChannel, isUserCustomChannelName);
            System.out.print(nex.getMessage());
        } catch (ArrayIndexOutOfBoundsException nex) {
            ChatUtils.showChatMessage(Doctor_Request.this, message, chatChannel, isUserCustomChannelName);
            System.out.print(nex.getMessage());
        } catch (Exception ex) {
            ChatUtils.showChatMessage(Doctor_Request.this, message, chatChannel, isUserCustomChannelName);
            System.out.print(ex.getMessage());
        }
    }


    /**
     * Written by onTimeSet and preset in onCreate; RequestForHomeDoctor reads them as a 24-hour
     * hour and a minute.
     */
    int selectedHour;
    int selectedMinute;
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        isTimeePickerSelect=true;
        selectedHour=hourOfDay;
        selectedMinute=minute;
        // For 9:05 this builds "9:5:0", which the lenient parser reads as 09:05:00; "h:mma"
        // formats that as "9:05AM", shown lowercased as "9:05am". The AM/PM text follows the
        // default locale.
        String st  = hourOfDay + ":" + minute + ":"+second;
        DateFormat f1 = new SimpleDateFormat("HH:mm:ss");
        Date d = null;
        try {
            d = f1.parse(st);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        DateFormat f2 = new SimpleDateFormat("h:mma");
        String sts=f2.format(d).toLowerCase();
        editTimePicker.setText(sts);
    }

    /**
     * The month stays zero-based as the picker gives it, matching what RequestForHomeDoctor passes
     * to Utils.
     */
    int selectedDayOfMonth;
    int selectedMonthOfYear;
    int selectedYear;
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        selectedDayOfMonth=dayOfMonth;
        selectedMonthOfYear=monthOfYear;
        selectedYear=year;
        // Shown as month/day/year with the month moved to one-based, so month 2, day 7 appears as
        // "3/7/" followed by the year.
        editDatePciker.setText( (selectedMonthOfYear+1)+"/"+dayOfMonth+"/"+year);

    }





    /**
     * Runs for every returning activity and only refreshes the label from the static
     * pickUpLocation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        txtPickUpAddress.setText(pickUpLocation);
    }

}
