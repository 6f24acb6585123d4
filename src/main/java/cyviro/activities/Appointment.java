/*
 * Lets a patient pick a date and time to visit the clinic held in the static
 * parseObjectComingFromNearestDoctors_DocInfo, then sends the request to the Parse cloud function
 * DoctorAssist. onCreate loads the clinic's weekly slots into timingArray, lists them, and wires
 * the date and time pickers. Each handled picker change rebuilds the header text, the UTC-zoned
 * dateRequestSelected and the readable dateRequestSelectedNormalFormat. It then runs
 * getDateValueNew and dateValueChanged, which colour the panel by whether the time falls in a slot
 * for that weekday. prepareDate moves slot times and the picked time to one fixed day, so only the
 * time of day is compared. The request button checks that a picker was touched and that the date
 * is not before today, then calls requestAppointment, whose success dialog opens the requests
 * screen and a chat channel taken from the cloud reply.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;

import helper.ChatUtils;
import helper.LocationPubnubIniti;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import cyviro.framework.BaseActivity;

/**
 * Extends BaseActivity for showLoadingDialog and dismissLoadingDialog, which bracket the cloud
 * request.
 */
public class Appointment extends BaseActivity {
    EditText edtPatientFullName;
    EditText edtPatientContact;
    EditText edtPatientEmail;
    TextView txtDoctorDateAvailable;
    TextView txtDoctorTimeAvailable;
    TextView txtDoctorAvailability;
    TextView txtClinicalTimings;
    RelativeLayout rll_RequestBtn;
    /**
     * yearStatic, monthStatic and dayStatic hold the date last picked, or the picker's start date
     * set in onCreate. The time listener builds its calendars from them because it is not given
     * the date.
     */
    int yearStatic, dayStatic, monthStatic;
    TextView txtCalendarDate;
    /**
     * The picked wall-clock date and time, computed with the calendar zone switched to UTC;
     * requestAppointment sends it as the date parameter.
     */
    Date dateRequestSelected;
    /*
    sendDate variable is used to display the selected date on the Header Depending upon Month, Year, Day
     */
    Date sendDate;
    /*
    selectedDateTime is used to handle and keep track of the date change
     */
    public Date selectedDateTime;
    /**
     * Panel that dateValueChanged recolours to show availability.
     */
    RelativeLayout clinicTiming;
    TimePicker mTimePicker;
    /**
     * Raw timing entries of the clinic, replaced by the list read in fillTimingArrayNew.
     */
    private ArrayList<ParseObject> mItemsClinicInfoForListView = new ArrayList<>();
    /**
     * Clinic record supplied by the code that starts this activity; onCreate reads its
     * timingArray, so it must be non-null before the activity is created.
     */
    static ParseObject parseObjectComingFromNearestDoctors_DocInfo;
    DatePicker dp1;
    /**
     * d, m and y hold the day, 0-based month and year of the last handled picker change and feed
     * the request button's past-date checks. They stay 0 until a listener runs, which the
     * firstTimeAtleastClickOnPicker guard covers.
     */
    int d;
    int m;
    int y;
    /**
     * Meridiem suffix with a leading space, " am" or " pm", appended to the hour text passed to
     * getDateValueNew.
     */
    String state;
    /**
     * cal and calTesting are reused by both listeners. Each use starts with setTime(now) before
     * the date fields are set, and calTesting keeps the UTC zone once it has been set.
     */
    final Calendar cal = Calendar.getInstance();
    final Calendar calTesting = Calendar.getInstance();
    String dateSelectedForRequest;
    int timesCalled = 1;

    //Local Conversion Strings
    String dateRequestSelectedNormalFormat;
    /*
    datePickerCounter is used so that only every other value change
    of the date picker is considered
    */
    int datePickerCounter = 0;
    /*
    firstTimeAtleastClickOnPicker is used as such that user can only request on certain time/date
    not as default
    */
    boolean firstTimeAtleastClickOnPicker = false;

    /**
     * One weekday's clinic hours. title is the day name stored on the server and is compared with
     * the picked weekday's abbreviation; timing holds the slots found for that day.
     */
    public class TimingDay {
        public String title = "";
        public List<TimingSlot> timing = new ArrayList<>();
    }

    /**
     * Filled by fillTimingArrayNew in onCreate; entries are appended, never cleared.
     */
    public List<TimingDay> timingArray = new ArrayList<>();

    /**
     * Half-open interval from datefrom up to, but not including, dateTo. Both ends are normalised
     * to a fixed date so only the time of day counts.
     */
    public class TimingSlot {
        public Date datefrom = new Date();
        public Date dateTo = new Date();
    }

    /**
     * Supplies the device location sent with the request.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_new);
        edtPatientFullName = (EditText) findViewById(R.id.edtPatientFullName);
        edtPatientContact = (EditText) findViewById(R.id.edtPatientContact);
        edtPatientEmail = (EditText) findViewById(R.id.edtPatientEmail);
        txtDoctorDateAvailable = (TextView) findViewById(R.id.txtDoctorDateAvailable);
        txtDoctorTimeAvailable = (TextView) findViewById(R.id.txtDoctorTimeAvailable);
        txtDoctorAvailability = (TextView) findViewById(R.id.txtDoctorAvailability);
        txtClinicalTimings = (TextView) findViewById(R.id.txtClinicalTimings);
        rll_RequestBtn = (RelativeLayout) findViewById(R.id.rll_RequestBtn);
        clinicTiming = (RelativeLayout) findViewById(R.id.clinicTiming);
        dp1 = (DatePicker) findViewById(R.id.datePicker1);
        // init keeps the picker's current date and attaches the listener. The listener reads
        // mTimePicker, which is assigned further down in onCreate, before any user change can fire
        // it.
        dp1.init(dp1.getYear(), dp1.getMonth(), dp1.getDayOfMonth(),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        // The change is handled while datePickerCounter is even; the counter is
                        // only advanced in the other branch.
                        if (datePickerCounter % 2 == 0) {
                            firstTimeAtleastClickOnPicker = true;
                            // Reads the current time so the request combines the new date with the
                            // time already chosen.
                            int hour = mTimePicker.getCurrentHour();
                            int minute = mTimePicker.getCurrentMinute();

                            Date value = new Date(); // your date
                            cal.setTime(value);
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DATE, dayOfMonth);
                            // sendDate keeps the current time of day with the new date; the header
                            // shows only its date parts, e.g. "Sat 05 Mar, ".
                            sendDate = cal.getTime();
                            dayStatic = dayOfMonth;
                            monthStatic = monthOfYear;
                            yearStatic = year;
                            SimpleDateFormat simpleDateFormatForTextView = new SimpleDateFormat("EE dd MMM, ");
                            txtDoctorDateAvailable.setText(" " + simpleDateFormatForTextView.format(sendDate).toString() + " ");

                            /*********  TESTING CODE   ***********/
                            SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy hh:mm aa");
                            // Relies on selectedDateTime already being set, which the
                            // getDateValueNew call at the end of onCreate does; the local
                            // conversion below replaces this value.
                            dateRequestSelectedNormalFormat = dateFormat.format(selectedDateTime);
                            /**
                             *
                             * The one used right after the time zone date selected by user
                             */

                            Date value2 = new Date(); // your date
                            // Builds the request instant from the picked date plus the time
                            // picker's hour and minute.
                            calTesting.setTime(value2);
                            calTesting.set(Calendar.YEAR, year);
                            calTesting.set(Calendar.MONTH, monthOfYear);
                            calTesting.set(Calendar.DATE, dayOfMonth);
                            calTesting.set(Calendar.HOUR_OF_DAY, hour);
                            calTesting.set(Calendar.MINUTE, minute);

                            // The zone is switched after the fields are set, so getTime reads
                            // these wall-clock values as UTC when it computes the instant.
                            calTesting.setTimeZone(TimeZone.getTimeZone("UTC"));
                            dateRequestSelected = calTesting.getTime();


                            /*
                              Local Dates Conversions is used as request date will be used only
                              and not the UTC format 0 offsetdate
                             */
                            String modifiedTimeZone = "a";
                            // Builds a loose string and reformats it. For example, month index 2,
                            // day 5, year 2016 at 14:07 gives "3 5, 2016 2:7 pm", and the two
                            // formats turn it into "Saturday, March 05, 2016 02:07 PM".
                            if (hour < 12) {
                                modifiedTimeZone = "am";
                            } else {
                                modifiedTimeZone = "pm";
                            }
                            // Calendar months are 0-based, so 1 is added for the text.
                            int newMonthOfTheYear = monthOfYear + 1;
                            dateRequestSelectedNormalFormat = newMonthOfTheYear + " " + dayOfMonth + ", " + year + " " + (hour % 12) + ":" + minute + " " + modifiedTimeZone;
                            SimpleDateFormat oldSdf = new SimpleDateFormat("MM dd, yyyy hh:mm a");
                            SimpleDateFormat newSdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm a");
                            // If parsing fails, the unformatted string is kept and later sent as
                            // dateString.
                            try {
                                dateRequestSelectedNormalFormat = newSdf.format(oldSdf.parse(dateRequestSelectedNormalFormat));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            //End of Local Conversion after Date Change

                            d = dayOfMonth;
                            // Saved for the request button's past-date checks.
                            y = year;
                            m = monthOfYear;

                            // Passes the 24-hour hour together with the state left from an earlier
                            // change; dateValueChanged then recomputes selectedDateTime from the
                            // pickers themselves.
                            getDateValueNew(dayOfMonth, monthOfYear, year, hour, minute, state);

                        } else {
                            datePickerCounter++;
                        }

                    }
                });
   //on_Request Click
        rll_RequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks the request until a picker change has set d, m, y and both request dates.
                if (!firstTimeAtleastClickOnPicker) {
                       Toast.makeText(getApplicationContext(),"Please select any date and time",Toast.LENGTH_LONG).show();
                } else {
                    // The doctor's name and id come from the clinic's user pointer; the id becomes
                    // docId in the cloud call.
                    final String docName = parseObjectComingFromNearestDoctors_DocInfo.getParseUser("user").getString("firstName") + " " + parseObjectComingFromNearestDoctors_DocInfo.getParseUser("user").getString("lastName");
                    final String objectId = parseObjectComingFromNearestDoctors_DocInfo.getParseUser("user").getObjectId();

                    Calendar c = Calendar.getInstance();
                    int cyear = c.get(Calendar.YEAR);
                    // Rejects dates before today by comparing the year, then the month, then the
                    // day; both the picker and Calendar use 0-based months. Only date parts are
                    // compared, so any time on today's date passes. For example, with today 10 Mar
                    // 2016, a pick of 9 Mar 2016 reaches the day check and is refused.
                    if (y < cyear) {
                        Toast.makeText(getBaseContext(), "Please select a proper year", Toast.LENGTH_SHORT).show();
                    } else {
                        Calendar c2 = Calendar.getInstance();
                        int cmonth = c2.get(Calendar.MONTH);
                        if (y == cyear && m < cmonth) {
                            Toast.makeText(getBaseContext(), "Please select a proper month", Toast.LENGTH_SHORT).show();
                        } else {
                            Calendar c3 = Calendar.getInstance();
                            int cdate = c3.get(Calendar.DAY_OF_MONTH);
                            if (y == cyear && m == cmonth && d < cdate) {
                                Toast.makeText(getBaseContext(), "Please select a proper day", Toast.LENGTH_SHORT).show();
                            } else {
                                // requestAppointment's callback dismisses this dialog on both
                                // success and error.
                                showLoadingDialog();
                                requestAppointment(objectId,docName);
                            }
                        }
                    }
                }
            }
        });
        // Shows the initial header for the picker's starting date, before any change.
        Date value = new Date(); // your date
        cal.setTime(value);
        cal.set(Calendar.YEAR, dp1.getYear());
        cal.set(Calendar.MONTH, dp1.getMonth());
        cal.set(Calendar.DATE, dp1.getDayOfMonth());
        sendDate = cal.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE dd MMM, ");
        txtDoctorDateAvailable.setText(" " + simpleDateFormat.format(sendDate).toString() + " ");

        /*** Displaying 12 hour format time  ***/
        mTimePicker = (TimePicker) findViewById(R.id.timePicker1);
        // Converts the starting hour to 12-hour text. Hour 0 stays 0 with " am", 12 shows as 12 "
        // pm" and 13 becomes 1 " pm". DecimalFormat pads the result, e.g. "01: 05 pm" or "00: 05
        // am".
        int hourOfDay = mTimePicker.getCurrentHour();
        final int min = mTimePicker.getCurrentMinute();
        // Seeds the stored date from the picker so the time listener has a date before any date
        // change.
        yearStatic = dp1.getYear();
        dayStatic = dp1.getDayOfMonth();
        monthStatic = dp1.getMonth();
        if (hourOfDay < 12 && hourOfDay >= 0) {
            state = " am";
        } else {
            hourOfDay -= 12;
            if (hourOfDay == 0) {
                hourOfDay = 12;
            }
            state = " pm";
        }

        String timeSet = hourOfDay + ":" + min + ":" + state;
        DecimalFormat df = new DecimalFormat("00");
        txtDoctorTimeAvailable.setText(df.format(hourOfDay)
                + ": " + df.format(min) + state);

        // Loads the slots before the first availability check; a ParseException is only printed.
        try {
            fillTimingArrayNew();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTimePicker
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay,
                                              int minute) {

                        // Any time change counts as a pick and enables the request button.
                        firstTimeAtleastClickOnPicker = true;
                        final DecimalFormat df = new DecimalFormat("00");
                        Date value = new Date(); // your date
                        cal.setTime(value);
                        // Builds sendDate and the request instant from the date stored by the date
                        // listener rather than from dp1.
                        cal.set(Calendar.YEAR, yearStatic);
                        cal.set(Calendar.MONTH, monthStatic);
                        cal.set(Calendar.DATE, dayStatic);
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);

                        sendDate = cal.getTime();
                        SimpleDateFormat simpleDateFormatForTextView = new SimpleDateFormat("EE dd MMM, ");
                        txtDoctorDateAvailable.setText(" " + simpleDateFormatForTextView.format(sendDate).toString() + " ");

                        /*********  TESTING CODE   ***********/
                        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy hh:mm aa");
                        dateRequestSelectedNormalFormat = dateFormat.format(selectedDateTime);

                        Date value2 = new Date(); // your date
                        calTesting.setTime(value2);
                        calTesting.set(Calendar.YEAR, yearStatic);
                        calTesting.set(Calendar.MONTH, monthStatic);
                        calTesting.set(Calendar.DATE, dayStatic);
                        calTesting.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calTesting.set(Calendar.MINUTE, minute);

                        calTesting.setTimeZone(TimeZone.getTimeZone("UTC"));
                        dateRequestSelected = calTesting.getTime();

                        /*
                          Local Dates Conversions is used as request date will be used only
                          and not the UTC format 0 offsetdate
                         */
                        String modifiedTimeZone = "a";
                        if (hourOfDay < 12) {
                            modifiedTimeZone = "am";
                        } else {
                            modifiedTimeZone = "pm";
                        }
                        int newMonthOfTheYear = monthStatic + 1;
                        dateRequestSelectedNormalFormat = newMonthOfTheYear + " " + dayStatic + ", " + yearStatic + " " + (hourOfDay % 12) + ":" + minute + " " + modifiedTimeZone;
                        SimpleDateFormat oldSdf = new SimpleDateFormat("MM dd, yyyy hh:mm a");
                        SimpleDateFormat newSdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm a");
                        try {
                            dateRequestSelectedNormalFormat = newSdf.format(oldSdf.parse(dateRequestSelectedNormalFormat));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        //End of Local Conversion after Date Change

                        d = dp1.getDayOfMonth();
                        y = dp1.getYear();
                        m = dp1.getMonth();


                        // state is updated only after this call, so getDateValueNew receives the
                        // suffix from the previous change. The conversion below only affects the
                        // displayed time.
                        getDateValueNew(dp1.getDayOfMonth(), dp1.getMonth(), dp1.getYear(), hourOfDay, minute, state);

                        if (hourOfDay < 12 && hourOfDay >= 0) {
                            state = " am";
                        } else {
                            hourOfDay -= 12;
                            if (hourOfDay == 0) {
                                hourOfDay = 12;
                            }
                            state = " pm";
                        }
                        txtDoctorTimeAvailable.setText(df.format(hourOfDay)
                                + ": " + df.format(minute) + state);
                    }
                });

        // Prefills the form from the logged-in user.
        getPatientData();

        /*
        This will get the date value NEW Condition
         */

        int hour = mTimePicker.getCurrentHour();
        if (hour < 12 && hour >= 0) {
            state = " am";
        } else {
            hour -= 12;
            if (hour == 0) {
                hour = 12;
            }
            state = " pm";
        }
        int minute = mTimePicker.getCurrentMinute();

        getDateValueNew(dp1.getDayOfMonth(), dp1.getMonth(), dp1.getYear(), hour, minute, state);

    }

    /*
       Parses the picked date and time into selectedDateTime and refreshes the availability display
    */
    public void getDateValueNew(int dayOfMonth, int month, int year, int hour, int minutes, String state) {

        // The month arrives 0-based and is made 1-based for the dd/MM pattern; e.g. 5, 2, 2016, 2,
        // 7, " pm" gives "5/3/2016 2:7 pm". A failed parse is only printed, and dateValueChanged
        // runs either way.
        SimpleDateFormat stest = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
        month = month + 1;
        try {
            selectedDateTime = stest.parse(dayOfMonth + "/" + month + "/" + year + " " + hour + ":" + minutes + state);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dateValueChanged();
    }

    /**
     * Writes one line per TimingDay in stored order, e.g. "Mon: 09:00 AM-01:00 PM, 05:00 PM-08:00
     * PM".
     */
    void getTimingText(){
        String txtViewData = "";
        txtClinicalTimings.setText("");
        for (TimingDay t2: timingArray) {
            String slots = "";
            for(TimingSlot data : t2.timing)
            {
                // This is a reference comparison. slots is the empty literal only until the first
                // slot is appended, so a separator goes before every slot but the first.
                if (slots != "")
                    slots = slots + ", ";
                SimpleDateFormat print = null;
                String dateTest = "", dateTo = "";
                Date dF = null;
                Date dTo = null;
                try {

                    // Each Date is printed with toString, read back with the matching English
                    // pattern, then reformatted to 12-hour time.
                    dateTest = ""  + data.datefrom;
                    dateTo = ""  + data.dateTo;
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                    dF = formatter.parse(dateTest);
                    dTo = formatter.parse(dateTo);
                    print = new SimpleDateFormat("hh:mm aa");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.e("dateFrom", "" + print.format(dF));
                Log.e("dateTo", "" + data.dateTo);

                slots = slots + print.format(dF) + "-" + print.format(dTo);
            }
            txtViewData = txtViewData + t2.title + ": " + slots + "\n";
        }
            txtClinicalTimings.setText(txtViewData);
    }

    public void dateValueChanged() {
        // isAvailable stays false when no TimingDay title matches or timingArray is empty.
        boolean isAvailable = false;

        SimpleDateFormat stest1 = new SimpleDateFormat("EE");
        long ts = selectedDateTime.getTime();


        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.YEAR, dp1.getYear());
        calendar2.set(Calendar.DATE, dp1.getDayOfMonth());
        calendar2.set(Calendar.MONTH, dp1.getMonth());
        calendar2.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        calendar2.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        calendar2.set(Calendar.SECOND, 0);
        // Rebuilds selectedDateTime from the two pickers with seconds zeroed, replacing the value
        // getDateValueNew parsed; milliseconds come from the current clock.
        selectedDateTime = calendar2.getTime();

        // The weekday abbreviation in the default locale, lowercased, e.g. "sat". A TimingDay
        // title must equal it, ignoring case, for its slots to be checked.
        String day = stest1.format(selectedDateTime).toLowerCase();
        Log.e("Day Of The Month", day + " " + dp1.getDayOfMonth());
        Log.e("ts", "" + ts);
        Log.e("day", "" + stest1.format(selectedDateTime).toLowerCase());
        // Within a matching day, the first slot containing the time ends the loop with true. If
        // several entries share the title, the last one that has slots decides.
        for (TimingDay check : timingArray) {
            if (check.title.toLowerCase().equalsIgnoreCase(day.toLowerCase())) {

                for (TimingSlot s : check.timing) {
                    if (dateChecker(s.datefrom, s.dateTo, selectedDateTime)) {
                        isAvailable = true;
                        break;
                    } else
                        isAvailable = false;
                }
            }
        }
        if (isAvailable) {
            txtDoctorAvailability.setText("Appointment request available at ");
            clinicTiming.setBackgroundColor(Color.parseColor("#26A69A"));
        } else {
            txtDoctorAvailability.setText("Doctor not available at ");
            clinicTiming.setBackgroundColor(Color.parseColor("#DD2C00"));
        }

        Log.e("My New man", "" + dateRequestSelected);
    }

    /**
     * Prints the date's UTC wall-clock reading to the minute, then parses that text in the default
     * zone, so the instant moves by the device's offset. For example, at UTC+5, 09:30 local is
     * 04:30 UTC, so the result is 04:30 local. Seconds are dropped, and null is returned if
     * parsing fails.
     */
    private Date getDateUTC_Converter(Date dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value = null;

        final String DATE_FORMAT = "MM/d/yy hh:mm a";
        DateFormat gmtFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        gmtFormat.setTimeZone(utcTimeZone);

        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        try {
            value = dateFormat.parse(gmtFormat.format(dateString));
        } catch (ParseException e) {
        }
        return value;
    }

    /**
     * Builds the same TimingDay list as fillTimingArrayNew but without prepareDate or the UTC
     * shift. Each setTime replaces the fields set just before it, so slots keep the fetched dates.
     */
    void fillTimingArray() throws ParseException {
        if (parseObjectComingFromNearestDoctors_DocInfo.has("timingArray")) {
            List<ParseObject> lst = parseObjectComingFromNearestDoctors_DocInfo.getList("timingArray");
            mItemsClinicInfoForListView = (ArrayList<ParseObject>) lst;
            for (ParseObject x : mItemsClinicInfoForListView) {
                TimingDay t = new TimingDay();
                if (x.has("day")) {
                    t.title = x.getString("day");
                }
                // A slot is added only when both its From and To keys exist.
                if (x.has("s1From") && x.has("s1To")) {
                    TimingSlot s1 = new TimingSlot();

                    s1.datefrom = x.getDate("s1From");
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, 0);
                    c.set(Calendar.DATE, 0);
                    c.set(Calendar.MONTH, 0);
                    c.setTimeZone(TimeZone.getTimeZone("UTC"));
                    c.setTime(s1.datefrom);
                    Date DateInUTC = c.getTime();
                    s1.datefrom = DateInUTC;
                    s1.dateTo = x.getDate("s1To");
                    Log.e("s1From++++> ", "" + s1.datefrom);
                    Log.e("s1To", "" + s1.dateTo);
                    t.timing.add(s1);
                }
                if (x.has("s2From") && x.has("s2To")) {
                    TimingSlot s1 = new TimingSlot();

                    s1.datefrom = x.getDate("s2From");
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, 0);
                    c.set(Calendar.DATE, 0);
                    c.set(Calendar.MONTH, 0);
                    c.setTimeZone(TimeZone.getTimeZone("UTC"));
                    c.setTime(s1.datefrom);
                    Date DateInUTC = c.getTime();
                    s1.datefrom = DateInUTC;
                    s1.dateTo = x.getDate("s2To");
                    c.setTime(s1.dateTo);
                    DateInUTC = c.getTime();
                    s1.dateTo = DateInUTC;
                    Log.e("s2From", "" + s1.datefrom);
                    Log.e("s2To", "" + s1.dateTo);

                    t.timing.add(s1);
                }
                if (x.has("s3From") && x.has("s3To")) {
                    TimingSlot s1 = new TimingSlot();

                    s1.datefrom = x.getDate("s3From");
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, 0);
                    c.set(Calendar.DATE, 0);
                    c.set(Calendar.MONTH, 0);
                    c.setTimeZone(TimeZone.getTimeZone("UTC"));
                    c.setTime(s1.datefrom);
                    Date DateInUTC = c.getTime();
                    s1.datefrom = DateInUTC;
                    s1.dateTo = x.getDate("s3To");
                    c.setTime(s1.dateTo);
                    DateInUTC = c.getTime();
                    s1.dateTo = DateInUTC;
                    Log.e("s3From", "" + s1.datefrom);
                    Log.e("s3To", "" + s1.dateTo);

                    t.timing.add(s1);
                }
                timingArray.add(t);
            }
        }
    }

    /**
     * Normalises all three dates to one day and tests from <= selected < to. For example, a
     * 09:00-13:00 slot accepts 09:00 and 12:59 but not 13:00. A slot whose end is earlier than its
     * start, as across midnight, never matches.
     */
    public boolean dateChecker(Date dtFrom, Date dtTo, Date dtSelected) {
        Date date = prepareDate(dtFrom);
        Date date1 = prepareDate(dtTo);
        Date date2 = prepareDate(dtSelected);
        Log.e("dtFrom", " " + date + " ");
        Log.e("dtSelect", " " + date2);
        Log.e("dtTo", " " + date1 + " ");
        boolean isValid = false;
        long dtF = date.getTime();
        long dtT = date1.getTime();
        long dtS = date2.getTime();
        if (dtS >= dtF && dtS < dtT) {
            isValid = true;
            Log.e("--Comparison--", "dtS   >=    dtF &&    dtS < dtT");
            Log.e("--ComparisonTrue--", dtS + " >= " + dtF + " " + "&&" + " " + dtS + " < " + dtT);
        } else {
            Log.e("--Comparison False--", "dts " + dtS + " dtF " + dtF + " " + "dtS " + dtS);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Keeps the time of day in the default zone and moves the date to 1 February 2016, since MONTH
     * 1 is February; e.g. 15 Jul 2019 09:30 becomes 1 Feb 2016 09:30.
     */
    public Date prepareDate(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        c.set(Calendar.YEAR, 2016);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.MONTH, 1);
        return c.getTime();

    }

    /**
     * Reads the clinic's timingArray into timingArray, one TimingDay per entry, then refreshes the
     * timings text. Without that key nothing is added, and every availability check reports
     * unavailable.
     */
    void fillTimingArrayNew() throws ParseException {
        if (parseObjectComingFromNearestDoctors_DocInfo.has("timingArray")) {
            List<ParseObject> lst = parseObjectComingFromNearestDoctors_DocInfo.getList("timingArray");
            mItemsClinicInfoForListView = (ArrayList<ParseObject>) lst;
            for (ParseObject x : mItemsClinicInfoForListView) {
                TimingDay t = new TimingDay();
                if (x.has("day")) {
                    t.title = x.getString("day");
                }
                if (x.has("s1From") && x.has("s1To")) {
                    TimingSlot s1 = new TimingSlot();

                    // Each bound is fixed to 1 February 2016 and then shifted by
                    // getDateUTC_Converter. dateChecker normalises again, so only the shifted time
                    // of day matters.
                    s1.datefrom = prepareDate(x.getDate("s1From"));
                    /**
                     * This new Date is from universal time or what i mean
                     * is getting the return date in universal time
                     */
                    s1.datefrom = getDateUTC_Converter(s1.datefrom);
                    s1.dateTo = prepareDate(x.getDate("s1To"));
                    s1.dateTo = getDateUTC_Converter(s1.dateTo);
                    Log.e("s1From++++UTC > ", "" + s1.datefrom);
                    Log.e("s1To", "" + s1.dateTo);

                    t.timing.add(s1);
                }
                if (x.has("s2From") && x.has("s2To")) {
                    TimingSlot s1 = new TimingSlot();

                    s1.datefrom = prepareDate(x.getDate("s2From"));
                    s1.datefrom = getDateUTC_Converter(s1.datefrom);
                    s1.dateTo = prepareDate(x.getDate("s2To"));
                    s1.dateTo = getDateUTC_Converter(s1.dateTo);
                    Log.e("s2From++++> ", "" + s1.datefrom);
                    Log.e("s2To", "" + s1.dateTo);

                    t.timing.add(s1);
                }
                if (x.has("s3From") && x.has("s3To")) {
                    TimingSlot s1 = new TimingSlot();

                    s1.datefrom = prepareDate(x.getDate("s3From"));
                    s1.datefrom = getDateUTC_Converter(s1.datefrom);
                    s1.dateTo = prepareDate(x.getDate("s3To"));
                    s1.dateTo = getDateUTC_Converter(s1.dateTo);
                    Log.e("s3From++++> ", "" + s1.datefrom);
                    Log.e("s3To", "" + s1.dateTo);
                    t.timing.add(s1);
                }
                // The day is added even when none of its slots exist, giving it an empty timing
                // list.
                timingArray.add(t);
            }
            getTimingText();
        }
    }


    /**
     * Requires a logged-in user; each field is filled only when the user has that key.
     */
    public void getPatientData() {
        if (ParseUser.getCurrentUser().has("email")) {
            edtPatientEmail.setText(ParseUser.getCurrentUser().getString("email"));
        }

        if (ParseUser.getCurrentUser().has("contactNumber")) {
            String contact = ParseUser.getCurrentUser().getString("contactNumber");
            // Drops the first two characters and prefixes "+", e.g. a stored "00123" shows as
            // "+123". A value shorter than two characters would throw.
            edtPatientContact.setText("+" + contact.substring(2));
        }

        if (ParseUser.getCurrentUser().has("firstName") && ParseUser.getCurrentUser().has("lastName")) {
            edtPatientFullName.setText(ParseUser.getCurrentUser().getString("firstName") + " " + ParseUser.getCurrentUser().getString("lastName"));
        }
    }

    /**
     * Sends the form fields, the two request dates prepared by the picker listeners and the device
     * location to DoctorAssist, which is expected to reply with a String.
     */
    public void requestAppointment(String docId, final String docName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        params.put("docId", docId);
        params.put("clinicId", parseObjectComingFromNearestDoctors_DocInfo.getObjectId());
        params.put("description", "");
        params.put("fullName", edtPatientFullName.getText().toString());
        params.put("email", edtPatientEmail.getText().toString());
        params.put("contact", edtPatientContact.getText().toString());
        params.put("dateString", dateRequestSelectedNormalFormat);
        params.put("date",dateRequestSelected);
        params.put("doctorName", docName);
        params.put("GeoLat",locationPubnubIniti.getsMY_LOCATION().getLatitude());
        params.put("GeoLong",locationPubnubIniti.getsMY_LOCATION().getLongitude());

        // The callback runs once the call completes. On success the activity stays open behind a
        // non-cancelable dialog until its button is pressed.
        ParseCloud.callFunctionInBackground("DoctorAssist", params, new FunctionCallback<String>() {
            @Override
            public void done(final String object, com.parse.ParseException e) {
                if (e == null) {

                    dismissLoadingDialog();
                    final AlertDialog.Builder builder1 = new AlertDialog.Builder(Appointment.this);
                    builder1.setTitle(R.string.your_request_is_sent);
                    builder1.setMessage(R.string.confirmation_awaited_you_can_manage_your_request_from_your_requests_panel);
                    builder1.setCancelable(false);
                    builder1.setNeutralButton(
                            getString(R.string.open_request),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent i = new Intent(Appointment.this,MyRequestsActivity.class);
                                    startActivity(i);

                                 // The channel is the text after the last '-', e.g. "abc-123"
                                 // gives "123"; with no '-', the whole reply is used.
                                 String channel = object.substring(object.lastIndexOf("-") + 1);
                                    ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), channel);
                                    dismissLoadingDialog();
                                   finish();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else {
                    // Any error closes the screen. Only the three listed codes show a message;
                    // other codes close it silently.
                    int errorCode = e.getCode();
                    dismissLoadingDialog();
                    finish();
                    switch (errorCode) {
                        case com.parse.ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            break;
                        case com.parse.ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            break;
                        case com.parse.ParseException.CONNECTION_FAILED:
                            Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }
}
