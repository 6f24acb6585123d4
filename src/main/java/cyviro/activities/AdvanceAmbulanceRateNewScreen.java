/*
 * Shows a rate card for cardiac ambulances near the device, with a Next button that opens
 * AdvanceAmbulance. onCreate reads the last known location from the system location providers into
 * locOther, and calls populateRateCard the first time one is found. That method sends the
 * coordinates, the fixed type and the current user's id to the GetAmbulanceRate cloud function. It
 * filters the returned rates through Utils and inflates one row per rate into the dynamiclinear
 * container. A failed call closes the screen, and three connection-related error codes also show a
 * toast.
 */
package cyviro.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

import helper.LocationPubnubIniti;
import helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;

public class AdvanceAmbulanceRateNewScreen extends BaseActivity {

    Button btnNext;
    public static String ambulanceCategory = "";
    LocationPubnubIniti pubnubIniti = LocationPubnubIniti.getInstance();
    /**
     * Location used for the rate request; after the loop it holds the last non-null fix seen
     * across all providers.
     */
    Location locOther;
    /**
     * Guards populateRateCard so only the first available fix triggers a request.
     */
    boolean firstTime = true;
    Utils utilsInstance = Utils.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_ambulance_new_sample);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        btnNext = (Button) findViewById(R.id.btnNext);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            LocationManager lm = (LocationManager) getApplicationContext()
                    .getSystemService(LOCATION_SERVICE);
            new Geocoder(getApplicationContext());


            // Providers are checked in the order getAllProviders returns them. Example: if the
            // first has no fix and the second and third both have one, the request uses the
            // second's coordinates while locOther ends as the third's. If no provider has a fix,
            // no request is made and the card stays empty.
            for (String provider : lm.getAllProviders()) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    try{

                        locOther = location;
                        if (firstTime) {
                            firstTime = false;
                            populateRateCard();
                        }
                    }
                    catch (NullPointerException e)
                    {

                        e.printStackTrace();

                    }
                }
            }
        } catch (NullPointerException ne)
        {

            // Failures while reading providers are only printed; the screen stays open, and the
            // Next button is still wired below.
            ne.printStackTrace();

        } catch (Exception ne)
        {

            ne.printStackTrace();

        }

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdvanceAmbulanceRateNewScreen.this,
                        AdvanceAmbulance.class));

            }
        });

        // Clearing the transformation shows the button label as written, without the all-caps
        // transformation a button may apply by default.
        btnNext.setTransformationMethod(null);

    }

    private void populateRateCard() {
        LinearLayout container = (LinearLayout) findViewById(R.id.dynamiclinear);

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("geoLat", locOther.getLatitude());
        params.put("geoLong", locOther.getLongitude());

        // The ambulance type is fixed to Cardiac for this screen.
        params.put("ambulanceType", "Cardiac");
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        // The callback runs after the call completes, so rows are added only then, not during
        // onCreate.
        ParseCloud.callFunctionInBackground("GetAmbulanceRate", params,
                new FunctionCallback<ArrayList<ParseObject>>() {

                    @Override
                    public void done(
                            ArrayList<ParseObject> object,
                            ParseException e) {
                        {
                            dismissLoadingDialog();

                            if (e == null) {

                                // Rows are built from the list returned by filterRatesByMetro, not
                                // from the raw server result.
                                object = utilsInstance.filterRatesByMetro(object, false);

                                for (ParseObject pObject : object) {
                                    LayoutInflater inflater = (LayoutInflater) getBaseContext()
                                            .getSystemService(
                                                    Context.LAYOUT_INFLATER_SERVICE);

                                    // Inflating with a null parent means the row root's layout
                                    // attributes are not applied; addView then gives it the
                                    // container's default layout parameters.
                                    View addView = inflater.inflate(
                                            R.layout.basic_ambulance_row_sample,
                                            null);
                                    TextView txtKMS_SLAB = (TextView) addView
                                            .findViewById(R.id.kmsSLAB);
                                    TextView txtALS = (TextView) addView
                                            .findViewById(R.id.ALS);

                                    // Each row is freshly inflated, so a missing kms or alsText
                                    // just leaves that cell blank.
                                    if (pObject.has("kms")) {
                                        txtKMS_SLAB
                                                .setText(pObject.getString("kms"));

                                    } else {
                                        txtKMS_SLAB.setText("");
                                    }

                                    //ALS
                                    if (pObject.has("alsText")) {
                                        txtALS.setText(pObject.get("alsText")
                                                .toString());
                                    } else {
                                        txtALS.setText("");
                                    }

                                    container.addView(addView);

                                }
                                dismissLoadingDialog();

                            } else {

                                int errorCode = e.getCode();

                                dismissLoadingDialog();
                                // The screen is finished before the toast, which uses the base
                                // context so it still shows. Error codes other than the three
                                // below close the screen without any message.
                                AdvanceAmbulanceRateNewScreen.this.finish();

                                switch (errorCode) {
                                    case ParseException.CONNECTION_FAILED:
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                                        break;
                                    case ParseException.OBJECT_NOT_FOUND:
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();

                                        break;
                                    case ParseException.TIMEOUT:
                                        Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();

                                        break;
                                }

                            }
                        }
                    }
                });


    }

}
