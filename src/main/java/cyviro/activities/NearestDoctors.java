/*
 * Lists up to 100 active doctors of one specialisation, ordered nearest first from a search point,
 * and lets the user open a doctor's details or send a help request. onCreate shows a loading
 * dialog and calls getDocList with the static parseObjectNearestDoctors, which must be set before
 * this activity starts. The query callback dismisses the dialog and passes the results to
 * getCategoriesList, which wraps them in a GenericAdapter whose rows mNotificationsBinder fills.
 * The search point is the MedicalAssist coordinates when setLocationMap is true, otherwise the
 * LocationPubnubIniti location. sendHelpRequest calls a cloud function and then sends the user to
 * the requests screen.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import helper.ChatUtils;
import helper.LocationPubnubIniti;
import helper.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cyviro.adapters.AdapterDataBinder;
import cyviro.adapters.GenericAdapter;
import cyviro.framework.BaseActivity;

import views.CircularImageView;

public class NearestDoctors extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * NearestDoctorsLocationMap writes the picked map centre here, but getDocList reads the
     * MedicalAssist coordinates instead.
     */
    static double latitudeFloat;
    static double longitudeFloat;
    /**
     * The specialisation whose doctors are listed. onCreate passes it to getDocList and the
     * empty-result toast reads its title, so it must be non-null before this activity starts.
     */
    public static ParseObject parseObjectNearestDoctors;
    public static List<ParseObject> lst;
    /**
     * When true, getDocList searches around the MedicalAssist coordinates chosen on the map screen
     * rather than the tracked device location; NearestDoctorsLocationMap sets it to true on back.
     */
    public static boolean setLocationMap = false;

    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

    private ArrayList<ParseObject> mItems = new ArrayList<ParseObject>();
    /**
     * Holds the academicInfo list of the row bound most recently.
     */
    private ArrayList<ParseObject> mItemsClinicInfo = new ArrayList<ParseObject>();

    /**
     * Chooses whether bind finds and fills the row views or only reads the holder back from the
     * view's tag.
     */
    boolean isLoadingFirstTime = true;
    private SimpleDateFormat mSDF;
    private GenericAdapter<ParseObject> mAdapter;


    /**
     * Fills one row from a DoctorAssist object whose user, clinicInfo and currency pointers were
     * fetched by the query's includes. Every row shares the single mHolder, whose fields are
     * reassigned on each bind and then stored as that row's tag.
     */
    private AdapterDataBinder<ParseObject> mNotificationsBinder = new AdapterDataBinder<ParseObject>() {
        @Override
        public void bind(final ParseObject data, View view, int position) {

            if (isLoadingFirstTime) {
                mHolder.txtDocTitle = (TextView) view
                        .findViewById(R.id.txtDoctorNameTitle);
                mHolder.imgDocImage = (CircularImageView) view
                        .findViewById(R.id.imgDoc_NearestDoc);
                mHolder.txtDegree = (TextView) view.findViewById(R.id.txtDegreeNearestDoc);
                mHolder.txtDegreeNearestDoc2 = (TextView) view.findViewById(R.id.txtDegreeNearestDoc2);
                mHolder.txtClinicInfo = (TextView) view.findViewById(R.id.txtClinicInfo);
                mHolder.ll_NearestDocs = (LinearLayout) view.findViewById(R.id.ll_NearestDocs);
                mHolder.txtArea = (TextView) view.findViewById(R.id.txtArea);
                mHolder.txtFeeNearestDoctors = (TextView) view.findViewById(R.id.txtFeeNearestDoctors);
                mHolder.txtFeeNearestDoctorsCurrency = (TextView) view.findViewById(R.id.txtFeeNearestDoctorsCurrency);
                mHolder.txtExperienceNearestDoctors = (TextView) view.findViewById(R.id.txtExperienceNearestDoctors);

                // Any exception in this block is logged and skips the rest of the block, including
                // the name. The experience, fee and image steps below still run.
                try {
                    if (data.has("clinicInfo")&& data.getParseObject("clinicInfo").has("title")) {
                        mHolder.txtClinicInfo.setText(data.getParseObject("clinicInfo").getString("title").toString());
                    }

                    // The row container opens the details screen. The doctor is handed over
                    // through a static field of NearestDoctors_DocInfo, which is set before the
                    // activity starts.
                    mHolder.ll_NearestDocs.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NearestDoctors_DocInfo.parseObjectComingFromSpecialisationDoctor = data;
                            startActivity(new Intent(NearestDoctors.this,NearestDoctors_DocInfo.class));
                        }
                    });

                    mHolder.txtDocTitle.setVisibility(View.VISIBLE);
                    if(data.getParseUser("user").has("academicInfo")){
                        List<ParseObject> lst = data.getParseUser("user").getList("academicInfo");
                        mItemsClinicInfo = (ArrayList<ParseObject>) lst;
                        // Each entry with a non-blank degree overwrites the same view, so the last
                        // such entry wins. degree1 is shown after a comma and a tab, for example
                        // ",\tMD".
                        for (ParseObject x : (mItemsClinicInfo))
                        {
                            if (x.has("degree")&&x.getString("degree").trim().length()>0) {
                                mHolder.txtDegree.setText(x.getString("degree"));
                            }
                            if (x.has("degree1")&&x.getString("degree1").trim().length()>0) {
                                mHolder.txtDegreeNearestDoc2.setText(",\t"+x.getString("degree1"));
                            }
                        }
                    }
                    // Built as "Dr. " + firstName + " " + lastName.
                    mHolder.txtDocTitle.setText("Dr. "+ data.getParseUser("user").getString("firstName")
                            .toString()+" "+data.getParseUser("user").getString("lastName").toString());

                } catch (Exception ex) {
                    Log.e("Exception = Error", ""+ex);
                }
                if(data.getParseUser("user").has("yearsOfExperience"))
                {

                    // getDouble appends a decimal, so a value of 5 shows as "Exp. 5.0 yrs".
                    mHolder.txtExperienceNearestDoctors.setText("Exp. "+ data.getParseUser("user").getDouble("yearsOfExperience")  + " yrs");
                }
                // Both currency and fee must be present. With symbol "$" and fee 500 the text is
                // "Fee. $ 500.0/-"; with no symbol, s stays empty and the text is "Fee.  500.0/-".
                if (data.has("currency")&&data.has("dayConsultationFee")) {
                    String s = "";
                    if(data.getParseObject("currency").has("symbol"))
                    {
                        s = data.getParseObject("currency").getString("symbol");
                    }
                    mHolder.txtFeeNearestDoctorsCurrency.setText("Fee. "+ s + " "+ data.getDouble("dayConsultationFee") + "/-");
                }

                mSDF = new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a");
                try {
                    // A user with no profileImage gets the bundled default face; otherwise Picasso
                    // loads the file's URL into the circular view. Errors here, including running
                    // out of memory, are only logged.
                    ParseFile image = data.getParseUser("user").getParseFile("profileImage");
                    if(image==null)
                    {
                        Picasso.with(view.getContext()).load(R.drawable.defaultface).into(mHolder.imgDocImage);
                    }
                    else
                    {
                        Picasso.with(view.getContext()).load(image.getUrl()).into(mHolder.imgDocImage);
                    }
                } catch (NullPointerException nEx) {
                    Log.e("Exception = Error", ""+nEx);
                } catch (OutOfMemoryError oOME) {
                    Log.e("Exception = Error", ""+oOME);
                } catch (Exception nEx) {
                    Log.e("Exception = Error", ""+nEx);
                }
                // Stored so that the else branch can recover the holder from a reused view.
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
        }

        @Override
        public void bind(ParseObject data, View view) {

        }

    };

    ViewHolder mHolder = new ViewHolder();
    Intent intent;
    private ListView mListView;
    ParseObject parseObject;
    boolean locUpdateflag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nearest_doctors);
        mListView = (ListView) findView(R.id.listView_NearestDoctors);

        try {
            // The dialog is dismissed in the query callback. If getDocList throws before the query
            // is sent, the catches here dismiss it.
            showLoadingDialog();
            getDocList(parseObjectNearestDoctors);

        } catch (NullPointerException e) {
            dismissLoadingDialog();
        } catch (Exception e) {
            dismissLoadingDialog();
        }

    }

    /**
     * The query results become the adapter's backing list, with rows inflated from
     * list_view_nearest_doctors. Any exception here is swallowed, and the list then keeps its
     * previous adapter, if it had one.
     */
    private void getCategoriesList(List<ParseObject> lst) {
        try {
            mItems = (ArrayList<ParseObject>) lst;
            mAdapter = new GenericAdapter<ParseObject>(getApplicationContext(),
                    mItems, R.layout.list_view_nearest_doctors, mNotificationsBinder);
            mListView.setAdapter(mAdapter);

        } catch (NullPointerException e) {

        } catch (Exception e) {

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {

        // Records the doctor at the tapped position.
        parseObject = mItems.get(position);

    }


    /**
     * Every menu item, the up button included, acts as back.
     */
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
     * Queries active DoctorAssist rows whose specialisation points to pObject's id, capped at 100.
     * The includes fetch the user, currency, clinic, timing and nested medicalConnectArray objects
     * in the same request. This lets the binder and the details screen read those objects
     * directly.
     */
    public void getDocList(ParseObject pObject) {

        ParseQuery<ParseObject> queryGetCategoriesList = ParseQuery
                .getQuery("DoctorAssist");
        queryGetCategoriesList = queryGetCategoriesList.whereEqualTo("isActive", true).whereEqualTo("specialisation", ParseObject.createWithoutData("DoctorSpecialisation", pObject.getObjectId()))
                .include("specialisation").include("user").include("currency").include("clinicInfo").include("timingArray").include("user.awards")
                .include("user.medicalConnectArray").include("user.medicalConnectArray.currency").include("user.medicalConnectArray.timingArray").include("user.medicalConnectArray.clinicInfo").include("user.medicalConnectArray.user")
                .include("user.membership").include("user.academicInfo").setLimit(100);

        // whereNear also orders the results nearest first. The else branch needs a non-null
        // LocationPubnubIniti location; a NullPointerException there is thrown before the query is
        // sent and is caught by onCreate, which then dismisses the dialog.
        if(setLocationMap){
            queryGetCategoriesList = queryGetCategoriesList.whereNear("location", new ParseGeoPoint(MedicalAssist.latitudeFloat, MedicalAssist.longitudeFloat));
        }
        else{
            queryGetCategoriesList = queryGetCategoriesList.whereNear("location", new ParseGeoPoint(locationPubnubIniti.getsMY_LOCATION().getLatitude(), locationPubnubIniti.getsMY_LOCATION().getLongitude()));
        }
        queryGetCategoriesList.findInBackground(new FindCallback<ParseObject>() {

            public void done(final List<ParseObject> objects, ParseException e) {
                try {
                    // Hide the progress loader
                    dismissLoadingDialog();
                } catch (RuntimeException e1) {

                } catch (Exception e1) {

                }
                if (e == null) {
                    // An empty result shows a toast that names the specialisation title and leaves
                    // the list unchanged.
                    if (objects.size() == 0) {
                        Toast.makeText(getBaseContext(),
                                "We could not find any " + parseObjectNearestDoctors.getString("title") + " in your area",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    getCategoriesList(objects);

                } else {
                    // Something went wrong.
                    int errorCode = e.getCode();
                    // Only connection failure, object-not-found and timeout show a message, and
                    // all three show the same one. Any other error code ends without feedback.
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:

                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            return;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            return;
                        case ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            return;
                    }
                }
            }
        });
    }

    /**
     * Sends a help request to one doctor through the DoctorAssist cloud function. Without a
     * tracked location it shows the location alert instead. If a location exists but GPS is
     * reported off, nothing happens. The coordinates sent are the MedicalAssist statics, not the
     * tracked location.
     */
    public void sendHelpRequest(final String docId) {
        if (locationPubnubIniti.getsMY_LOCATION() != null) {
            try {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSOn = Utils.getGpsStatus(lm, this);

                if (isGPSOn) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userid", ParseUser.getCurrentUser().getObjectId());
                    params.put("GeoLat", MedicalAssist.latitudeFloat);
                    params.put("GeoLong", MedicalAssist.longitudeFloat);
                    params.put("docId", docId);
                    params.put("description", "");

                    // Show the progress loader
                    showLoadingDialog();

                    // On success the loading dialog stays up until the user taps Open Request.
                    ParseCloud.callFunctionInBackground("DoctorAssist", params, new FunctionCallback<String>() {
                        @Override
                        public void done(final String object, ParseException e) {
                            if (e == null) {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(NearestDoctors.this);
                                builder1.setTitle("Your request is sent");
                                builder1.setMessage("You can manage your request from your Requests panel");
                                // The dialog cannot be cancelled, so Open Request is the only way
                                // out, and that button does the cleanup.
                                builder1.setCancelable(false);

                                builder1.setNeutralButton("Open Request", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        startActivity(new Intent(NearestDoctors.this, MyRequestsActivity.class));
                                        // The chat channel is the text after the last '-' of the
                                        // reply, so "req-42" gives "42". With no '-', lastIndexOf
                                        // returns -1 and the whole reply is used.
                                        String channel = object.substring((object.lastIndexOf("-")) + 1);
                                        ChatUtils.peapreToConnectToRequestGroupChat(NearestDoctors.this.getBaseContext(), channel);
                                        dismissLoadingDialog();
                                        NearestDoctors.this.finish();
                                    }
                                });
                                AlertDialog alert11 = builder1.create();
                                alert11.show();

                            } else {
                                // Something went wrong.
                                int errorCode = e.getCode();
                                // On failure the dialog is dismissed and the activity finished
                                // before any toast is shown.
                                dismissLoadingDialog();
                                NearestDoctors.this.finish();
                                switch (errorCode) {
                                    case ParseException.CONNECTION_FAILED:

                                        Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                        return;
                                    case ParseException.OBJECT_NOT_FOUND:
                                        Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                        return;
                                    case ParseException.TIMEOUT:
                                        Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                                        return;
                                }

                            }
                        }
                    });
                }
            } catch (OutOfMemoryError | Exception e) {
                // Any exception or OutOfMemoryError while building or sending the request closes
                // the screen.
                this.finish();
            }
        } else {
            showGPSDisabledAlertToUser();
        }

    }

    /**
     * Holds references to the row views. One instance is shared by every row through mHolder and
     * each row's tag.
     */
    static class ViewHolder {
        private TextView txtDocTitle;
        private TextView txtDegree;
        private TextView txtDegreeNearestDoc2;
        private CircularImageView imgDocImage;
        private LinearLayout ll_NearestDocs;
        private TextView txtClinicInfo;
        private TextView txtArea;
        private TextView txtFeeNearestDoctors;
        private TextView txtFeeNearestDoctorsCurrency;
        private TextView txtExperienceNearestDoctors;


    }

    /**
     * Asks the user to turn on location. Enable Location opens the system location settings and
     * Cancel only closes the dialog; neither resends the request.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("Location is not enabled in your device. Please enable it for CyviRo to work effectively. Select wifi/mobile network mode for Low Battery use and GPS mode for highest location accuracy (but high battery use).")
                .setCancelable(false)
                .setPositiveButton("Enable Location",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);

                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

}
