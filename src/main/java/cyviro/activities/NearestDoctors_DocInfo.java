/*
 * Shows one doctor's profile and clinic list, taking the doctor record from the static field
 * parseObjectComingFromSpecialisationDoctor, which must be set before the activity starts; if it
 * is null the screen shows a toast and finishes. onCreate binds the views, then doctorDisplayInfo
 * fills name, degrees, photo, specialisation, experience and fee, and getQualifications fills
 * qualifications and then calls getAwards and getMembership. Each entry of the user's
 * medicalConnectArray becomes a row through addChild, which fills the row and runs
 * fillTimingArrayNew and getTimingText to write that row's hours, with the fields timingArray and
 * txtClinicTime carrying state between them. Row buttons dial the clinic, hand the entry to
 * Appointment through a static field, or open map directions from the device location.
 */
package cyviro.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import helper.LocationPubnubIniti;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

public class NearestDoctors_DocInfo extends BaseActivity {
    private LinearLayout listViewHospital, listViewFurtherDetails;
    private GenericAdapter<ParseObject> mAdapter;
    private TextView txtDegree, txtDegree2, txtDocName, txtSpecialisation, txtExperience, txtFee;
    /**
     * Static hand-off from the launching screen; onCreate and the profile methods read it
     * directly, and the binder's click handler overwrites it with the clicked row.
     */
    public static ParseObject parseObjectComingFromSpecialisationDoctor;
    /**
     * Singleton that supplies the device location used as the start point for directions.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    private CircularImageView imgDoc_;
    private TextView txtQualifaction, txtQualifaction1, txtInstitution, txtInstitution1, txtAward, txtAwardYear, txtMembership, txtMembershipYear;
    /**
     * Year-only formatter, recreated in getAwards and getMembership; it formats in the default
     * time zone.
     */
    private SimpleDateFormat mSDF;
    private ArrayList<ParseObject> mItemsClinicInfo = new ArrayList<>();
    private ArrayList<ParseObject> mItemsClinicCertifications = new ArrayList<>();
    private ArrayList<ParseObject> mItemsAwardsInfo = new ArrayList<>();
    private ArrayList<ParseObject> mItemsClinicInfoForListView = new ArrayList<>();
    private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
    /**
     * Selects the binder's branch: while true, each bound row looks up and fills its views; when
     * false, the binder only reads the holder back from the row's tag.
     */
    boolean isLoadingFirstTime = true;
    /**
     * One holder shared by every row the binder touches; each bind overwrites its view references.
     */
    ViewHolder mHolder = new ViewHolder();

    /**
     * Row binder for the GenericAdapter that getCategoriesList builds over mItems; it fills a
     * doctor_info_appointment row from one clinic entry.
     */
    private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {

        @Override
        public void bind(final ParseObject data, View view) {
        }

        @Override
        public void bind(final ParseObject data, View view, int position) {
            if (isLoadingFirstTime) {
                mHolder.txtHospitalName = (TextView) view.findViewById(R.id.txtHospitalName);
                mHolder.txtHospitalAddress = (TextView) view.findViewById(R.id.txtHospitalAddress);
                mHolder.txtConsultationFee = (TextView) view.findViewById(R.id.txtConsultationFee);
                mHolder.txtClinicTime = (TextView) view.findViewById(R.id.txtClinicTime);
                // Clinic name and address come from the nested clinicInfo object and are set only
                // when that object holds them; otherwise the row keeps the layout's text.
                if (data.has("clinicInfo") && data.getParseObject("clinicInfo").has("title")) {
                    mHolder.txtHospitalName.setText(
                            data.getParseObject("clinicInfo").getString("title")
                                    .toString());
                }
                if (data.has("clinicInfo") && data.getParseObject("clinicInfo").has("address"))
                    mHolder.txtHospitalAddress.setText(
                            data.getParseObject("clinicInfo").getString("address")
                                    .toString());

                if (data.has("fee")) {
                }

                // Fee text is the currency symbol, a space and the raw double, e.g. symbol "$" and
                // fee 500 give "$ 500.0".
                if (data.has("currency") && data.has("fee"))
                    mHolder.txtConsultationFee.setText(
                            data.getParseObject("currency").getString("symbol")
                                    + " "
                                    + data.getDouble("fee"));

                // An exception while wiring the click handler is logged, and binding carries on to
                // tag the row.
                try {
                    if (data.has("clinicInfo")
                            && data.getParseObject("clinicInfo")
                            .has("title")
                            ) {
                    }
                    mHolder.ll_NearestDocs.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    // Clicking stores this entry in the static field, so a later
                                    // read of parseObjectComingFromSpecialisationDoctor sees the
                                    // clicked row.
                                    parseObjectComingFromSpecialisationDoctor = data;

                                }
                            });
                } catch (Exception ex) {
                    Log.e("Exception = Error", "" + ex);
                }
                // The tag lets the else-branch recover the holder when the row is bound again.
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
        }

    };
    /**
     * Timings of the row currently being built; fillTimingArrayNew clears and refills it for each
     * row, so after onCreate it holds only the last row's days.
     */
    public List<TimingDay> timingArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearestdoctors_doctor_info);
        txtDegree = (TextView) findView(R.id.txtDegree);
        txtDegree2 = (TextView) findView(R.id.txtDegree2);
        txtQualifaction = (TextView) findView(R.id.txtQualifaction);
        txtQualifaction1 = (TextView) findView(R.id.txtQualifaction1);
        txtInstitution = (TextView) findView(R.id.txtInstitution);
        txtInstitution1 = (TextView) findView(R.id.txtInstitution1);
        txtAward = (TextView) findView(R.id.txtAward);
        txtAwardYear = (TextView) findView(R.id.txtAwardYear);
        txtMembership = (TextView) findView(R.id.txtMembership);
        txtMembershipYear = (TextView) findView(R.id.txtMembershipYear);
        txtExperience = (TextView) findView(R.id.txtExperience);
        txtFee = (TextView) findView(R.id.txtFee);
        txtDocName = (TextView) findView(R.id.txtDocName);
        txtSpecialisation = (TextView) findView(R.id.txtSpecialisation);
        imgDoc_ = (CircularImageView) findView(R.id.imgDoc_);
        listViewHospital = (LinearLayout) findView(R.id.list1);
        listViewFurtherDetails = (LinearLayout) findView(R.id.list2);

        // Both calls share one try: an exception in doctorDisplayInfo skips the rest of it and
        // getQualifications, and the affected views keep the layout's default text.
        if (parseObjectComingFromSpecialisationDoctor != null) {
            try {
                doctorDisplayInfo(parseObjectComingFromSpecialisationDoctor);
                getQualifications();

            } catch (NullPointerException nex) {
                nex.printStackTrace();
            } catch (Exception e) {
            }
        } else {
            // finish() does not return; the null test below keeps the clinic rows from being built
            // in this case.
            Toast.makeText(getBaseContext(), "Please try again later", Toast.LENGTH_LONG).show();
            finish();
        }

        // Each clinic entry becomes a row appended to listViewHospital, in list order.
        if (parseObjectComingFromSpecialisationDoctor != null && parseObjectComingFromSpecialisationDoctor.getParseUser("user").has("medicalConnectArray")) {
            List<ParseObject> lst = parseObjectComingFromSpecialisationDoctor.getParseUser("user").getList("medicalConnectArray");
            mItemsClinicInfoForListView = (ArrayList<ParseObject>) lst;
            // The for-each holds its own iterator, so fillTimingArrayNew reassigning
            // mItemsClinicInfoForListView inside addChild does not change which entries this loop
            // visits.
            for (ParseObject parseObject : mItemsClinicInfoForListView) {
                addChild(parseObject);
            }
        }

    }

    /**
     * Points at the clinic-time view of the row most recently inflated by addChild; getTimingText
     * writes into it, so addChild must set it before calling fillTimingArrayNew.
     */
    TextView txtClinicTime;

    /**
     * Inflates one clinic row, fills it from this entry, and appends it to listViewHospital. The
     * button handlers act on this entry.
     */
    private void addChild(ParseObject data) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so explicit layout params are set below: full width, height
        // wrapping its content.
        LinearLayout childView = (LinearLayout) mInflater.inflate(R.layout.doctor_info_appointment, null);
        childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView txtHospitalName = (TextView) childView.findViewById(R.id.txtHospitalName);
        TextView txtHospitalAddress = (TextView) childView.findViewById(R.id.txtHospitalAddress);
        TextView txtConsultationFee = (TextView) childView.findViewById(R.id.txtConsultationFee);
        txtClinicTime = (TextView) childView.findViewById(R.id.txtClinicTime);

        TextView view1 = (TextView) childView.findViewById(R.id.txtDocName);
        Button btnCall = (Button) childView.findViewById(R.id.btnCallDoctocInfo);
        Button btnAppointment = (Button) childView.findViewById(R.id.btnAppointment);
        Button btnDirection = (Button) childView.findViewById(R.id.btnDirection);

        if (data.has("clinicInfo") && data.getParseObject("clinicInfo").has("address"))
            txtHospitalAddress.setText(data.getParseObject("clinicInfo").getString("address").toString());
        if (data.has("clinicInfo") && data.getParseObject("clinicInfo").has("title"))
            txtHospitalName.setText(data.getParseObject("clinicInfo").getString("title").toString());

        if (data.has("clinicInfo") && data.getParseObject("clinicInfo").has("address"))
            txtHospitalAddress.setText(data.getParseObject("clinicInfo").getString("address").toString());

        if (data.has("fee")) {
        }

        // Same fee format as the binder: symbol "$" and fee 500 give "$ 500.0".
        if (data.has("currency") && data.has("fee"))
            txtConsultationFee.setText(data.getParseObject("currency").getString("symbol") + " " + data.getDouble("fee"));

        try {
            // This runs once per row and fills timingArray from this entry only.
            fillTimingArrayNew(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.getParseUser("user").getString("");
                // Dialling needs a landLine in clinicInfo and an already granted CALL_PHONE
                // permission; if either is missing the tap does nothing and no permission is
                // requested.
                if (data.has("clinicInfo") && data.getParseObject("clinicInfo").has("landLine")) {

                    String number = data.getParseObject("clinicInfo").getString("landLine");
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    if (ActivityCompat.checkSelfPermission(NearestDoctors_DocInfo.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                }
            }
        });
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this clinic entry to Appointment through its static field, the same
                // pattern this screen uses.
                Appointment.parseObjectComingFromNearestDoctors_DocInfo = data;

                startActivity(new Intent(NearestDoctors_DocInfo.this, Appointment.class));
            }
        });

        btnDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.getParseUser("user").getString("");
                // Directions need the entry's location GeoPoint; without it the tap does nothing.
                if (data.has("location")) {
                    String sDestinationLatitude = "" + data.getParseGeoPoint("location").getLatitude();
                    String sDestinationLongitude = "" + data.getParseGeoPoint("location").getLongitude();
                    // userLocation holds the clinic's point and distLocation the device's, each as
                    // "lat,lng", e.g. latitude 10.5 and longitude 20.25 give "10.5,20.25".
                    String userLocation = sDestinationLatitude + "," + sDestinationLongitude;
                    String distLocation = locationPubnubIniti.getsMY_LOCATION().getLatitude() + "," + locationPubnubIniti.getsMY_LOCATION().getLongitude();
                    // From the device location held by LocationPubnubIniti to the doctor's.
                    String url = "https://maps.google.com/maps?f=d&saddr=" + distLocation + "&daddr=" + userLocation;

                    // ACTION_VIEW with this URL lets the system choose a maps app or browser to
                    // show the route.
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            }
        });
        listViewHospital.addView(childView);
    }

    public void doctorDisplayInfo(ParseObject data) {

        // A later academicInfo entry with a non-blank degree replaces an earlier one's text, so
        // the last such entry is shown; degree1 goes to its own view with a leading ", ".
        if (data.getParseUser("user").has("academicInfo")) {
            List<ParseObject> lst = data.getParseUser("user").getList("academicInfo");
            mItemsClinicInfo = (ArrayList<ParseObject>) lst;
            for (ParseObject x : mItemsClinicInfo) {
                if (x.has("degree")
                        && x.getString("degree").trim().length() > 0) {
                    txtDegree.setText(x.getString("degree"));
                }
                if (x.has("degree1")
                        && x.getString("degree1").trim().length() > 0) {
                    txtDegree2.setText(", " + x.getString("degree1"));
                }
            }
        }
        // Reads "Dr. " followed by firstName, a space and lastName.
        txtDocName.setText("Dr. " + data.getParseUser("user")
                .getString("firstName").toString()
                + " "
                + data.getParseUser("user")
                .getString("lastName").toString());
        // Picasso loads asynchronously; a missing profileImage shows the bundled default face, and
        // any error here is logged without stopping the rest of the method.
        try {
            ParseFile image = data.getParseUser("user").getParseFile(
                    "profileImage");
            if (image == null) {
                Picasso.with(getBaseContext()).load(R.drawable.defaultface)
                        .into(imgDoc_);
            } else
                Picasso.with(getBaseContext()).load(image.getUrl())
                        .into(imgDoc_);
        } catch (NullPointerException nEx) {
            Log.e("Exception = Error", "" + nEx);
        } catch (OutOfMemoryError oOME) {
            Log.e("Exception = Error", "" + oOME);
        } catch (Exception nEx) {
            Log.e("Exception = Error", "" + nEx);
        }

        // Specialisation
        if (data.has("specialisation") && data.getParseObject("specialisation").has("title"))
            txtSpecialisation.setText(data.getParseObject("specialisation").getString("title").toString());
        // get experience
        if (data.getParseUser("user").has(
                "yearsOfExperience")) {
            // getDouble makes the value print with a decimal, e.g. 5 years shows as "Exp. 5.0
            // yrs".
            txtExperience.setText("Exp. "
                    + data.getParseUser("user").getDouble(
                    "yearsOfExperience") + " yrs");
        }

        // Shown only when both currency and dayConsultationFee exist; a currency without a symbol
        // gives an empty symbol, e.g. fee 300 shows "Fee.  300.0/-" with two spaces.
        if (data.has("currency") && data.has("dayConsultationFee")) {
            String currencySymbol = "";
            if (data.getParseObject("currency").has("symbol"))
                currencySymbol = data.getParseObject("currency")
                        .getString("symbol");
            txtFee.setText("Fee. " + currencySymbol + " "
                    + data.getDouble("dayConsultationFee") + "/-");
        }
    }

    /**
     * Wraps the list in a GenericAdapter that renders rows with mNotificationsBinder; a failing
     * cast or constructor is swallowed and leaves mAdapter as it was.
     */
    private void getCategoriesList(List<ParseObject> obj) {
        try {
            mItems = (ArrayList<ParseObject>) obj;
            mAdapter = new GenericAdapter<>(getApplicationContext(), mItems,
                    R.layout.doctor_info_appointment, mNotificationsBinder);
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    private void getQualifications() {

        // Same selection as doctorDisplayInfo: the last academicInfo entry with a non-blank degree
        // (or degree1) sets the qualification, and sets its institution only when that key exists.
        if (parseObjectComingFromSpecialisationDoctor.getParseUser("user").has("academicInfo")) {
            List<ParseObject> lst = parseObjectComingFromSpecialisationDoctor.getParseUser("user").getList("academicInfo");
            mItemsClinicInfo = (ArrayList<ParseObject>) lst;
            for (ParseObject x : mItemsClinicInfo) {
                if (x.has("degree")
                        && x.getString("degree").trim().length() > 0) {
                    txtQualifaction.setText(x.getString("degree"));
                    if (x.has("institutionName"))
                        txtInstitution.setText(x.getString("institutionName"));
                }
                if (x.has("degree1")
                        && x.getString("degree1").trim().length() > 0) {
                    txtQualifaction1.setText("" + x.getString("degree1"));
                    if (x.has("institutionName1"))
                        txtInstitution1.setText(x.getString("institutionName1"));
                }
            }
            // Awards and membership load only inside this branch, so a doctor without academicInfo
            // shows neither.
            getAwards();
            getMembership();

        }

    }

    /**
     * get awards
     */
    void getAwards() {

        mSDF = new SimpleDateFormat("yyyy");
        if (parseObjectComingFromSpecialisationDoctor

                .getParseUser("user").has("awards")) {
            List<ParseObject> lst = parseObjectComingFromSpecialisationDoctor

                    .getParseUser("user")
                    .getList("awards");
            mItemsAwardsInfo = (ArrayList<ParseObject>) lst;
            // Two parallel columns, titles and years, one line per entry.
            StringBuilder tile = new StringBuilder();
            StringBuilder date = new StringBuilder();
            for (ParseObject x : mItemsAwardsInfo) {
                if (x.has("title") && x.getString("title").trim().length() > 0) {
                    tile.append(x.getString("title") + "\n");
                    // A year is appended only for titled entries that have a date, so the columns
                    // can fall out of step: with three titled awards where only the first and
                    // third have dates, the third year sits beside the second title.
                    if (x.has("date")) {
                        String formatedDate = mSDF.format(x
                                .getDate("date"));
                        date.append(formatedDate + "\n");
                    }
                }


            }
            // Drops the trailing newline from each column; lastIndexOf gives -1 for an empty
            // builder, which the test skips.
            int last;
            last = tile.lastIndexOf("\n");
            if (last >= 0)
                tile.delete(last, tile.length());
            last = date.lastIndexOf("\n");
            if (last >= 0)
                date.delete(last, date.length());
            txtAward.setText(tile);
            txtAwardYear.setText(date);
        }

    }

    /**
     * get Membership
     */
    void getMembership() {
        mSDF = new SimpleDateFormat("yyyy");
        ParseUser u = parseObjectComingFromSpecialisationDoctor

                .getParseUser("user");
        // Builds the same two columns as getAwards from the membership list, but keeps the
        // trailing newline.
        if (u.has("membership")) {
            List<ParseObject> lst = u
                    .getList("membership");
            mItemsClinicCertifications = (ArrayList<ParseObject>) lst;
            StringBuilder tile = new StringBuilder();
            StringBuilder date = new StringBuilder();
            for (ParseObject x : mItemsClinicCertifications) {
                if (x.has("title") && x.getString("title").trim().length() > 0) {
                    tile.append(x.getString("title") + "\n");
                    if (x.has("date")) {
                        String formatedDate = mSDF.format(x
                                .getDate("date"));
                        date.append(formatedDate + "\n");
                    }
                }
                // Rewritten after every entry, so the views end with the full text; an empty list
                // leaves them untouched.
                txtMembership.setText(tile);
                txtMembershipYear.setText(date);
            }

        }
    }


    /**
     * Rebuilds timingArray from one clinic entry: each element gives a TimingDay named by its day
     * key, with up to three slots, each added only when both its From and To dates exist. Every
     * slot time is pinned to a fixed calendar day by prepareDate and then shifted by
     * getDateUTC_Converter. getTimingText runs only when the key exists, so a row without it keeps
     * the layout's clinic-time text.
     */
    void fillTimingArrayNew(ParseObject data) throws ParseException {
        // Cleared first so each row shows only its own days.
        timingArray.clear();
        if (data.has("timingArray")) {
            List<ParseObject> lst = data.getList("timingArray");
            mItemsClinicInfoForListView = (ArrayList<ParseObject>) lst;
            for (ParseObject x : mItemsClinicInfoForListView) {
                TimingDay t = new TimingDay();
                if (x.has("day")) {
                    t.title = x.getString("day");
                }

                if (x.has("s1From") && x.has("s1To")) {
                    TimingSlot s1 = new TimingSlot();
                    s1.datefrom = prepareDate((x.getDate("s1From")));
                    s1.datefrom = getDateUTC_Converter(s1.datefrom);
                    s1.dateTo = prepareDate((x.getDate("s1To")));
                    s1.dateTo = getDateUTC_Converter(s1.dateTo);
                    Log.e("s1From++++UTC > ", "" + s1.datefrom);
                    Log.e("s1To", "" + s1.dateTo);
                    t.timing.add(s1);
                }

                if (x.has("s2From") && x.has("s2To")) {
                    TimingSlot s1 = new TimingSlot();
                    s1.datefrom = prepareDate((x.getDate("s2From")));
                    s1.datefrom = getDateUTC_Converter(s1.datefrom);
                    s1.dateTo = prepareDate((x.getDate("s2To")));
                    s1.dateTo = getDateUTC_Converter(s1.dateTo);
                    Log.e("s2From++++> ", "" + s1.datefrom);
                    Log.e("s2To", "" + s1.dateTo);
                    t.timing.add(s1);
                }

                if (x.has("s3From") && x.has("s3To")) {
                    TimingSlot s1 = new TimingSlot();
                    s1.datefrom = prepareDate((x.getDate("s3From")));
                    s1.datefrom = getDateUTC_Converter(s1.datefrom);
                    s1.dateTo = prepareDate((x.getDate("s3To")));
                    s1.dateTo = getDateUTC_Converter(s1.dateTo);
                    Log.e("s3From++++> ", "" + s1.datefrom);
                    Log.e("s3To", "" + s1.dateTo);
                    t.timing.add(s1);
                }

                timingArray.add(t);
            }
            getTimingText();
        }
    }

    /**
     * Turns timingArray into one line per day, "day: from-to, from-to", and writes the lines into
     * txtClinicTime; e.g. a Mon day with slots 09:00-13:00 and 17:00-20:00 gives "Mon: 09:00
     * AM-01:00 PM, 05:00 PM-08:00 PM".
     */
    void getTimingText() {
        txtClinicTime.setText("");
        String txtViewData;
        ArrayList<String> item = new ArrayList<>();
        for (TimingDay t : timingArray) {
            txtViewData = "";
            int size = 0;
            for (TimingSlot data : t.timing) {

                // The separator goes before every slot but the first: txtViewData is the ""
                // literal only until the first slot is appended.
                if (txtViewData != "") {
                    txtViewData += ", ";
                }
                SimpleDateFormat print = null;
                size++;
                Date dF = null, dTo = null;
                try {
                    String dateTest = "" + (data.datefrom);
                    String dateTo = "" + (data.dateTo);
                    // The pattern matches Date.toString() output, so each slot is turned into text
                    // and parsed back into a Date.
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                    dF = formatter.parse("" + dateTest);
                    dTo = formatter.parse("" + dateTo);
                    // No locale is given, so the AM/PM marker follows the device's default locale.
                    print = new SimpleDateFormat("hh:mm aa");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.e("dateFrom", "" + print.format(dF));
                Log.e("dateTo", "" + data.dateTo);
                txtViewData += print.format(dF) + "-" + print.format(dTo);
                Log.e("txtViewData In For each", "" + txtViewData + "");
            }
            // Prefixes the day title; an empty title gives a line starting with ": ".
            String start = t.title + ": ";
            if (!txtViewData.startsWith(start)) {
                txtViewData = t.title + ": " + txtViewData;
            }

            Log.e("txtViewData", "" + txtViewData + "");

            // Only item 0 is compared: a day is dropped when item 0 already starts with its title,
            // e.g. a second "Mon" after "Mon: ...", but a repeat of any later day is kept; an
            // empty title always matches and is dropped.
            if (item.size() == 0) {
                item.add(txtViewData);
            } else {
                if (!item.get(0).startsWith(t.title))
                    item.add(txtViewData);

            }

        }
        // Each line ends with "\n", including the last.
        txtViewData = "";
        for (String s : item) {
            txtViewData += s + "\n";
        }
        txtClinicTime.setText(txtViewData);
    }

    /**
     * Shifts the wall-clock time. The date is formatted in UTC as "MM/d/yy hh:mm a", then parsed
     * back with the same pattern in the default zone. For example, at UTC+5:30, 09:00 local is
     * 03:30 UTC and comes back as 03:30 local. Seconds are lost.
     */
    private Date getDateUTC_Converter(Date dateString) {

        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value = null;
        DateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy");
        try {
            f.parse("" + dateString);
        } catch (ParseException e) {
        }
        // Both formats use Locale.ENGLISH so the AM/PM text written by one parses with the other.
        DateFormat gmtFormat = new SimpleDateFormat("MM/d/yy hh:mm a", Locale.ENGLISH);
        TimeZone gmtTime = TimeZone.getTimeZone("UTC");
        gmtFormat.setTimeZone(gmtTime);
        DateFormat format = new SimpleDateFormat("MM/d/yy hh:mm a", Locale.ENGLISH);
        try {
            // A ParseException leaves value null, and null is returned.
            value = format.parse(String.valueOf(gmtFormat.format(dateString)));
        } catch (ParseException e) {
        }
        return value;

    }

    /**
     * Keeps the time of day of dt but sets a fixed year, day 1 and Calendar month 1, which is
     * February because months count from 0. Since the day is fixed, getDateUTC_Converter then
     * applies the zone offset in force on that day rather than on the stored one.
     */
    public Date prepareDate(Date dt) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        calendar.set(Calendar.YEAR, 2016);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    /**
     * View references for one adapter row; the binder above fills the hospital name, address, fee
     * and clinic-time fields and reads ll_NearestDocs.
     */
    static class ViewHolder {

        private LinearLayout ll_NearestDocs;
        private TextView txtDegreeNearestDoc2, txtHospitalName, txtHospitalAddress,
                txtExperienceNearestDoctors, txtConsultationFee, txtFeeNearestDoctors,
                txtFeeNearestDoctorsCurrency, txtDegree, txtClinicTime;
        private CircularImageView imgDocImage;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * One opening period; both ends default to the current time until fillTimingArrayNew
     * overwrites them.
     */
    public class TimingSlot {
        public TimingSlot() {
            this.datefrom = new Date();
            this.dateTo = new Date();
        }

        public Date datefrom;
        public Date dateTo;
    }

    /**
     * One weekday entry; title defaults to "" and timing to an empty list, filled in slot order
     * s1, s2, s3.
     */
    public class TimingDay {
        public TimingDay() {
            this.title = "";
            this.timing = new ArrayList<>();
        }

        public String title;
        public List<TimingSlot> timing;
    }
}
