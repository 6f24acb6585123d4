/*
 * Lets a user compose a time-bounded request with a description and a search radius, then send it
 * to nearby users through the Parse Cloud function "Create1BCEvent". onCreate fills the date and
 * time fields with the current moment, sets up the radius slider and pickers, and asks
 * "getResponderRate" for the fee record at the current location. The pickers write the selected*
 * fields, which the submit button reads to build startDate and endDate. FeeObject arrives
 * asynchronously, so a request sent before that reply carries no country, state or city ids. On
 * success the user opens MyRequestsActivity and the request's group chat, and this screen
 * finishes.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import helper.ChatUtils;
import helper.LocationPubnubIniti;
import helper.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

public class One_BC_Events extends BaseActivity {
    TextView editTimePickerStart, editDatePcikerStart, editTimePickerEnd, editDatePcikerEnd, textView;
    EditText edtDescription;
    LinearLayout createEvent;
    ImageView imgBack;
    /**
     * yourprogress is the radius string sent as "distance"; it stays "5" until the slider moves,
     * because the initial setProgress runs before the listener is attached. description is
     * captured on submit and then read by SendAlert_NearByUsers.
     */
    String yourprogress = "5",description;
    /**
     * A submission is only started while this is false; the success dialog's button resets it to
     * false.
     */
    boolean isWorkingInBackground = false;
    /**
     * Holds the last known location; getsMY_LOCATION() can be null when no fix exists, which every
     * caller here checks or catches.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    Date startDate, endDate;
    /**
     * Set only by the "getResponderRate" reply when it reports isHomeServiceAvailable; while null,
     * the request is sent without region ids.
     */
    ParseObject FeeObject;
    /**
     * Filled from FeeObject at send time; only country, state and city go into the request, and
     * currencySymbol is just stored.
     */
    public String currencySymbol = "", country = "", state = "", city = "";
    /**
     * Months are zero-based as in Calendar.MONTH, hours are 0–23, and all ten start as the moment
     * onCreate ran, so an untouched form yields start equal to end.
     */
    int selectedStartYear, selectedStartMonthOfYear, selectedStartDayOfMonth, selectedStartHour, selectedStartMinute,
             selectedEndYear, selectedEndMonthOfYear, selectedEndDayOfMonth, selectedEndHour, selectedEndMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_sending);
        editTimePickerStart = (TextView) findViewById(R.id.timerpickerid);
        editDatePcikerStart = (TextView) findViewById(R.id.date_pickerid);
        editTimePickerEnd = (TextView) findViewById(R.id.timerpickeridEnd);
        editDatePcikerEnd = (TextView) findViewById(R.id.date_pickeridEnd);
        textView = (TextView) findViewById(R.id.txtSeekBar);
        edtDescription = (EditText) findViewById(R.id.edtDescription);
        createEvent = (LinearLayout) findViewById(R.id.footer);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These labels and the selected* fields below are set separately, so each label only
        // matches its field until a picker changes one.
        editTimePickerStart.setText(Utils.getCurrentTimeUtil() + "");
        editDatePcikerStart.setText(Utils.getCurrentDate() + "");
        editTimePickerEnd.setText(Utils.getCurrentTimeUtil() + "");
        editDatePcikerEnd.setText(Utils.getCurrentDate() + "");

        Calendar now = Calendar.getInstance();
        selectedStartYear = now.get(Calendar.YEAR);
        selectedStartMonthOfYear = now.get(Calendar.MONTH);
        selectedStartDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        selectedStartHour = now.get(Calendar.HOUR_OF_DAY);
        selectedStartMinute = now.get(Calendar.MINUTE);
        selectedEndYear = now.get(Calendar.YEAR);
        selectedEndMonthOfYear = now.get(Calendar.MONTH);
        selectedEndDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        selectedEndHour = now.get(Calendar.HOUR_OF_DAY);
        selectedEndMinute = now.get(Calendar.MINUTE);

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);
        // Progress 50 shown on the bar matches the 5 km default, since one step is 0.1 km.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step is 0.1 km, so progress 73 gives 7.3 and the label "7.3 km".
                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                float currentProgress = seekBar.getProgress() * 0.1F;
                yourprogress = String.format("%.1f", currentProgress);
                textView.setText(yourprogress + " km");
            }
        });
        try {
            // When there is no location fix, getsMY_LOCATION() is null and getLatitude throws
            // here, so the catch skips the fee lookup and FeeObject stays null.
            UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(), locationPubnubIniti.getsMY_LOCATION().getLongitude());
        } catch (NullPointerException e) {
        }
        createEvent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dates are rebuilt from the selected* fields on every tap, so the latest picker
                // choices are used even if an earlier tap failed validation. Note the argument
                // order: year, day, month, hour, minute.
                startDate = Utils.sendRequestDateAndTime(selectedStartYear, selectedStartDayOfMonth, selectedStartMonthOfYear, selectedStartHour, selectedStartMinute);
                endDate = Utils.sendRequestDateAndTime(selectedEndYear, selectedEndDayOfMonth, selectedEndMonthOfYear, selectedEndHour, selectedEndMinute);
                description = edtDescription.getText().toString();
                // Empty input and input under 10 characters get the same message; 10 to 140
                // characters inclusive passes. For example, 9 characters is rejected and 140 is
                // accepted.
                if (description.equalsIgnoreCase("")) {
                    Toast.makeText(getBaseContext(), "Please type minimum 10 characters of request description", Toast.LENGTH_LONG).show();
                } else if (description.toString().length() < 10) {
                    Toast.makeText(getBaseContext(), "Please type minimum 10 characters of request description", Toast.LENGTH_LONG).show();
                } else if (description.toString().length() > 140) {
                    Toast.makeText(getBaseContext(), "Maximum 140 characters are allowed", Toast.LENGTH_LONG).show();
                } else {
                    if (!isWorkingInBackground) {
                        SendAlert_NearByUsers();
                    }
                }
            }
        });

        editTimePickerStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimePickerDialog();
            }
        });
        editTimePickerEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimepPickerDialog();
            }
        });
        editDatePcikerStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on the date chosen earlier.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                selectedStartDayOfMonth = dayOfMonth;
                                selectedStartMonthOfYear = monthOfYear;
                                selectedStartYear = year;
                                // monthOfYear is zero-based, so March 5, 2024 arrives as 2 and
                                // shows as "3/5/2024" while the field keeps 2 for building the
                                // Date.
                                String date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                                editDatePcikerStart.setText(date);
                            }
                        },
                        now.get(Calendar.YEAR), // Initial year selection
                        now.get(Calendar.MONTH), // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH) // Initial day selection
                );
                dpd.setThemeDark(false);
                // Closes the dialog when the activity pauses, so no callback writes fields after
                // the screen has gone to the background.
                dpd.dismissOnPause(true);

                dpd.setAccentColor(Color.parseColor("#C62828"));

                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        editDatePcikerEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the start-date handler but writes the end fields; the dialog opens on
                // today whatever was picked before.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                selectedEndDayOfMonth = dayOfMonth;
                                selectedEndMonthOfYear = monthOfYear;
                                selectedEndYear = year;
                                String date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                                editDatePcikerEnd.setText(date);
                            }
                        },
                        now.get(Calendar.YEAR), // Initial year selection
                        now.get(Calendar.MONTH), // Initial month selection
                        now.get(Calendar.DAY_OF_MONTH) // Initial day selection
                );
                dpd.setThemeDark(false);
                dpd.dismissOnPause(true);

                dpd.setAccentColor(Color.parseColor("#C62828"));

                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
    }

    /**
     * Opens a time picker preset to the current hour and minute; the chosen hour and minute go to
     * the start fields, and the label shows a lower-cased 12-hour time.
     */
    public void startTimePickerDialog() {
        Calendar now = Calendar.getInstance();
        now.setTime(now.getTime());
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        selectedStartHour = hourOfDay;
                        selectedStartMinute = minute;

                        // The picked time is joined without padding, e.g. "14:5:0". Parsing it as
                        // HH:mm:ss and formatting it as h:mma then gives "2:05pm" after
                        // lower-casing. Seconds go into the label text only; they are never
                        // stored.
                        String _24HourTime = hourOfDay + ":" + minute + ":" + second;
                        DateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
                        Date _24HourDt = null;
                        try {
                            _24HourDt = _24HourSDF.parse(_24HourTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat _12HourSDF = new SimpleDateFormat("h:mma");
                        String sts = _12HourSDF.format(_24HourDt).toLowerCase();
                        editTimePickerStart.setText(sts);
                    }
                },
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.setThemeDark(false);
        tpd.dismissOnPause(true);
        tpd.setAccentColor(Color.parseColor("#C62828"));
        // Cancelling only logs; the end fields keep their earlier values.
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Same as startTimePickerDialog but writes selectedEndHour, selectedEndMinute and the end
     * label.
     */
    public void endTimepPickerDialog() {
        Calendar now = Calendar.getInstance();
        now.setTime(now.getTime());
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        selectedEndHour = hourOfDay;
                        selectedEndMinute = minute;
                        // Same label conversion as the start picker: 9, 30, 0 becomes "9:30:0",
                        // parsed and shown as "9:30am".
                        String _24HourTime = hourOfDay + ":" + minute + ":" + second;
                        DateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
                        Date _24HourDt = null;
                        try {
                            _24HourDt = _24HourSDF.parse(_24HourTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat _12HourSDF = new SimpleDateFormat("h:mma");
                        String sts = _12HourSDF.format(_24HourDt).toLowerCase();
                        editTimePickerEnd.setText(sts);
                    }
                },
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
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
     * Sends the request with the current location, the dates built on submit, the radius string
     * and the description. Region ids are added only when FeeObject holds a state pointer. A
     * loading dialog stays up until the user taps the success dialog's button or an error arrives.
     */
    public void SendAlert_NearByUsers() {

        // Without a fix, only a toast is shown; nothing is sent and no loading dialog appears.
        if (locationPubnubIniti.getsMY_LOCATION() == null) {
            Toast.makeText(getBaseContext(), "You GPS position is not fixed, please check your gps option in mobile settings", Toast.LENGTH_SHORT).show();
        } else {
            try {
                HashMap<String, Object> params = new HashMap<>();
                // If no user is signed in, getCurrentUser() is null and this throws; the outer
                // catch then finishes the activity.
                params.put("userid", ParseUser.getCurrentUser().getObjectId());
                params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION()
                        .getLatitude());
                params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION()
                        .getLongitude());
                params.put("startDate", startDate);
                params.put("endDate", endDate);
                params.put("distance", yourprogress);
                params.put("description", description);
                try {
                    // All four reads come before any put, so if a country or currency pointer is
                    // missing the catch below leaves all three region ids out of the request.
                    // state and city may already be overwritten by then.
                    if (FeeObject != null && FeeObject.containsKey("state")) {
                        state = FeeObject.getParseObject("state").getObjectId();
                        city = FeeObject.getObjectId();
                        country = FeeObject.getParseObject("country").getObjectId();
                        currencySymbol = FeeObject.getParseObject("currency").getString("symbol");

                        params.put("country", country);
                        params.put("state", state);
                        params.put("city", city);

                    }
                } catch (NullPointerException nlr) {
                }
                try {
                    // Failures while showing the loading dialog are ignored so the cloud call
                    // still goes out.
                    showLoadingDialog();
                } catch (IllegalArgumentException | NullPointerException nlr) {
                } catch (Exception nlr) {
                }

                ParseCloud.callFunctionInBackground("Create1BCEvent",
                        params, new FunctionCallback<String>() {
                            @Override
                            public void done(final String object, com.parse.ParseException e) {
                                // The success dialog cannot be cancelled, so its single button is
                                // the only way on. The loading dialog is dismissed inside that
                                // button handler, not here.
                                if (e == null) {
                                    ResponderWaitingScreen.dontShowWaitingThing = false;
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(One_BC_Events.this);
                                    builder1.setTitle("Your request is sent");
                                    builder1.setMessage("You can manage your request from your Requests panel");
                                    builder1.setCancelable(false);
                                    builder1.setNeutralButton("Open Request", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int id) {

                                            startActivity(new Intent(One_BC_Events.this, MyRequestsActivity.class));
                                            isWorkingInBackground = false;
                                            // The channel id is the text after the last '-', e.g.
                                            // "req-42-abc" gives "abc"; with no '-', lastIndexOf
                                            // returns -1 and the whole string is used.
                                            String id_channel = object.substring(object.lastIndexOf("-") + 1);
                                            ChatUtils.peapreToConnectToRequestGroupChat(One_BC_Events.this.getBaseContext(),id_channel);
                                            dismissLoadingDialog();
                                            // Finishing after startActivity leaves
                                            // MyRequestsActivity in place of this screen in the
                                            // back stack.
                                            finish();
                                        }
                                    });
                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();
                                } else {
                                    // On failure, the loading dialog is closed and a toast is
                                    // shown. The screen stays open, so the user can submit again.
                                    dismissLoadingDialog();
                                    Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            } catch (NullPointerException nex) {
                // Any exception while building the parameters or starting the call closes the
                // screen, discarding what the user typed; only a log line records why.
                Log.e("NullPo", " THis finish is called");
                finish();
            } catch (IllegalArgumentException et) {
                Log.e("IllegalA", " THis finish is called");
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
     * Asks "getResponderRate" for the fee record near the given coordinates and keeps it in
     * FeeObject when the reply marks home service as available. lat and lon are used only if a
     * location fix still exists when this runs.
     */
    public void UpdateFeeObject(double lat, double lon) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            if (locationPubnubIniti.getsMY_LOCATION() != null) {
                params.put("GeoLat", lat);
                params.put("GeoLong", lon);
            } else {
                // With no fix at this moment, the string "0" is sent for both coordinates instead
                // of the passed numbers.
                params.put("GeoLat", "0");
                params.put("GeoLong", "0");

            }
        } catch (NullPointerException nex) {
            return;
        } catch (Exception ex) {
            return;
        }

        try {
            ParseCloud.callFunctionInBackground("getResponderRate",
                    params, new FunctionCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, com.parse.ParseException e) {
                            // Dismisses the loading dialog on every reply, even when this lookup
                            // started from onCreate where none was shown.
                            dismissLoadingDialog();
                            // A successful response with a null object is ignored completely. The
                            // error message is checked whenever an error came back.
                            if (object != null || e != null) {
                                if (e == null) {
                                    try {
                                        // A reply without isHomeServiceAvailable, or with it
                                        // false, leaves FeeObject as it was, so a later send omits
                                        // region ids.
                                        if (object.has("isHomeServiceAvailable") && object.getBoolean("isHomeServiceAvailable")) {
                                            FeeObject = object;
                                        }
                                    } catch (NullPointerException nex) {

                                    } catch (Exception ex) {

                                    }


                                } else {
                                    // Only this exact message, ignoring case, produces a toast;
                                    // any other error is dropped without notice. The application
                                    // context is used, so the toast still shows if the activity is
                                    // gone.
                                    if (e.getMessage()
                                            .equalsIgnoreCase("Service not available")) {
                                        try {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Service is not available in your area",
                                                    Toast.LENGTH_LONG).show();

                                        } catch (WindowManager.BadTokenException ex) {
                                            ex.printStackTrace();
                                        } catch (NullPointerException ex) {
                                            ex.printStackTrace();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    });

        } catch (WindowManager.BadTokenException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (ClassCastException nex) {
            Log.e("loadResponder ===>", "" + nex.getMessage());
            nex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
