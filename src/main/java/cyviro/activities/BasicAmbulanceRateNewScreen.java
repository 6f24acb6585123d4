/*
 * Shows a rate card for basic ambulances, with a Next button that opens BasicAmbulance. onCreate
 * requests the rates at once, using the location held by the LocationPubnubIniti singleton rather
 * than querying location providers itself. The GetAmbulanceRate cloud function returns a list of
 * rates. That list is filtered through Utils and rendered as one inflated row per rate in the
 * dynamiclinear container, showing the kms slab and ALS text. On failure the screen closes, with a
 * toast for three connection-related error codes.
 */
package cyviro.activities;

import android.content.Context;
import android.content.Intent;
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

public class BasicAmbulanceRateNewScreen extends BaseActivity {

    Button btnNext;
    LocationPubnubIniti pubnubIniti = LocationPubnubIniti.getInstance();
    Utils utilsInstance = Utils.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_ambulance_new_sample);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        
        
        btnNext = (Button) findViewById(R.id.btnNext);

        // The request starts before the click handlers are attached; its callback fills the card
        // later.
        populateRateCard();

        btnNext.setTransformationMethod(null);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(BasicAmbulanceRateNewScreen.this,
                        BasicAmbulance.class));

            }
        });

    }

    private void populateRateCard() {
        LinearLayout container = (LinearLayout) findViewById(R.id.dynamiclinear);

        HashMap<String, Object> params = new HashMap<String, Object>();

        // getsMY_LOCATION is called once per coordinate. If it returns null, the getLatitude call
        // throws inside onCreate, since no handler surrounds this path.
        params.put("geoLat", pubnubIniti.getsMY_LOCATION().getLatitude());
        params.put("geoLong", pubnubIniti.getsMY_LOCATION().getLongitude());
        // Besides the location source, the type Basic is the only difference from the cardiac
        // request made by AdvanceAmbulanceRateNewScreen.
        params.put("ambulanceType", "Basic");
        // getCurrentUser must return a logged-in user here, or getObjectId throws.
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        ParseCloud.callFunctionInBackground("GetAmbulanceRate", params,
                new FunctionCallback<ArrayList<ParseObject>>() {

                    @Override
                    public void done(
                            ArrayList<ParseObject> object,
                            ParseException e) {
                        {
                            dismissLoadingDialog();

                            if (e == null) {

                                // Only the filtered list is rendered; an empty result leaves the
                                // container without rows.
                                object = utilsInstance.filterRatesByMetro(object, false);

                                for (ParseObject pObject : object) {
                                    LayoutInflater inflater = (LayoutInflater) getBaseContext()
                                            .getSystemService(
                                                    Context.LAYOUT_INFLATER_SERVICE);

                                    // Each rate gets a new row view inflated without a parent,
                                    // then appended, so rows stack in the order the filtered list
                                    // gives them.
                                    View addView = inflater.inflate(
                                            R.layout.basic_ambulance_row_sample,
                                            null);
                                    TextView txtKMS_SLAB = (TextView) addView
                                            .findViewById(R.id.kmsSLAB);
                                    TextView txtALS = (TextView) addView
                                            .findViewById(R.id.ALS);

                                    // Missing fields leave the cell blank rather than reusing
                                    // text, since every row is new.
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
                                // Finishing comes before the toast, which uses the base context.
                                // Only CONNECTION_FAILED, OBJECT_NOT_FOUND and TIMEOUT show the
                                // connection message; other codes close the screen without one.
                                BasicAmbulanceRateNewScreen.this.finish();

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
