/*
 * Shows the doctor home-care rate card for the user's location. When Next is pressed, it turns the
 * current position into a pickup address before opening Doctor_Request. onCreate wires the
 * buttons, shows the loading dialog and calls populateRateCard. That method asks the
 * GetHomeCareRate cloud function for rates, filters them through Utils and inflates one row per
 * rate into the dynamiclinear container. Next runs PlacesAPICallAddress: its background step
 * writes the address and coordinates into Doctor_Request's static fields, and its post step closes
 * this screen and starts Doctor_Request. Both paths read the current location from the
 * LocationPubnubIniti singleton.
 */
package cyviro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import helper.LocationPubnubIniti;
import helper.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

public class Doctor_Rate extends BaseActivity {

    Button btnNext;
    ImageView imgBack;
    TextView txtCurrencySymbol;
    Utils utilsInstance=Utils.getInstance();
    LocationPubnubIniti pubnubIniti=LocationPubnubIniti.getInstance();

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        setContentView(R.layout.doctor_rates);
        super.onCreate (savedInstanceState);
        btnNext=(Button)findViewById(R.id.btnNext);
        txtCurrencySymbol=(TextView)findViewById(R.id.txtCurrencySymbol);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PlacesAPICallAddress().execute();
            }
        });
        imgBack=(ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showLoadingDialog();
        populateRateCard();
        // A null transformation method shows the button text as written, without the all-caps
        // transform a theme may apply.
        btnNext.setTransformationMethod(null);
        // The event name is "DoctorRate" plus the simple class name, giving
        // "DoctorRateDoctor_Rate".
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("DoctorRate", "DoctorRate");
        mFirebaseAnalytics.logEvent("DoctorRate" + getClass().getSimpleName(), bundle);
    }
    private void populateRateCard() {
        final LinearLayout container = (LinearLayout) findViewById(R.id.dynamiclinear);
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            // When no location is known, the getter returns null and the NullPointerException path
            // sends the strings "0" instead of numeric coordinates.
            params.put("geoLat", pubnubIniti.getsMY_LOCATION().getLatitude());
            params.put("geoLong", pubnubIniti.getsMY_LOCATION().getLongitude());
        } catch (NullPointerException ex) {
            params.put("geoLat", "0");
            params.put("geoLong", "0");
        }
        params.put("type", "Doctor");
        // A logged-in Parse user is required here, since the object ID is read from the current
        // user before the call is made.
        params.put("userid", ParseUser.getCurrentUser().getObjectId());
        ParseCloud.callFunctionInBackground("GetHomeCareRate", params, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> parseObjects, ParseException e) {
                dismissLoadingDialog();
                {
                    if (e == null) {
                        // Only the rates returned by filterRatesByMetro, called with false, get
                        // rows on screen.
                        ArrayList<ParseObject> object=utilsInstance.filterRatesByMetro(parseObjects, false);
                        for (ParseObject pObject : object) {
                            // Each rate gets its own inflated row, appended to the container in
                            // list order. A missing title or amountText leaves that field empty.
                            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View addView = inflater.inflate(R.layout.nurse_rate_sample, null);
                            TextView txtKMS_SLAB = (TextView) addView.findViewById(R.id.kmsSLAB);
                            TextView txtALS = (TextView) addView.findViewById(R.id.ALS);
                            View viewCurrency=addView.findViewById(R.id.viewCurrency);
                            if (pObject.has("title"))
                                txtKMS_SLAB.setText(pObject.getString("title"));
                            else
                                txtKMS_SLAB.setText("");
                            if (pObject.has("amountText"))
                                txtALS.setText(pObject.get("amountText").toString());
                            else
                                txtALS.setText("");
                            // The symbol goes into the single screen-level txtCurrencySymbol, so
                            // with several rates the last one that has a currency decides the
                            // symbol. A row's own viewCurrency is hidden when the rate has no
                            // currency key, or when the currency pointer is null and the lookup
                            // throws.
                            try {
                                if (pObject.has("currency")) {
                                    txtCurrencySymbol.setText(pObject.getParseObject("currency").getString("symbol"));
                                } else {
                                    viewCurrency.setVisibility(View.GONE);
                                }
                            } catch (NullPointerException npe) {
                                                viewCurrency.setVisibility(View.GONE);
                            }
                            container.addView(addView);
                        }
                        dismissLoadingDialog();
                    } else {
                        // On failure the screen finishes before the toast appears. The three
                        // listed codes share the connection message, and every other code shows
                        // the exception's own message.
                        int errorCode = 0;
                        errorCode = e.getCode();
                        dismissLoadingDialog();
                        finish();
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
                            default:
                                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                break;

                        }

                    }
                }
            }
        });

    }
    /**
     * This is the same singleton as pubnubIniti and is the reference the AsyncTask uses.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    String address="";
    /**
     * Runs when Next is pressed. onPreExecute shows the dialog, doInBackground performs the lookup
     * off the main thread, and onPostExecute navigates whether or not the lookup succeeded.
     */
    class PlacesAPICallAddress extends AsyncTask<Void, Void, Void> {
        JSONObject jObject;

        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no location available the lookup is skipped, and the Doctor_Request pickup
            // coordinates and address are left as they were.
            String latitude = "0.0", longitude = "0.0";
            try {
                latitude = "" + locationPubnubIniti.getsMY_LOCATION().getLatitude();
                longitude = "" + locationPubnubIniti.getsMY_LOCATION().getLongitude();

            } catch (NullPointerException ex) {
                return null;
            } catch (Exception ex) {
            }

            BufferedReader reader = null;
            // For example, latitude 12.5 and longitude 77.25 give GEOCODE_API_BASE +
            // "/json?latlng=12.5,77.25&sensor=true".
            String url = helper.Constants.GEOCODE_API_BASE + "/json?latlng=" + latitude + "," + longitude + "&sensor=true";
            try {
                // Create URL
                URL oracle = new URL(url);
                // Create Connection
                URLConnection yc = oracle.openConnection();
                yc.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        yc.getOutputStream());

                wr.flush();

                reader = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                String content = "", line;
                StringBuilder sb = new StringBuilder();
                // Response lines are joined without separators, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "");
                }
                content = sb.toString();

                Logs.v(getLocalClassName(), "Places API InBackgroung, Contect = " + content);
                try {
                    jObject = new JSONObject(content);
                    JSONArray arrayOfPlaces = jObject.getJSONArray("results");
                    JSONObject j = null;
                    // Only the first result's formatted_address is used. An empty results array
                    // throws here and is logged, leaving address, pickUpLocation and the pickup
                    // coordinates unchanged.
                    j = arrayOfPlaces.getJSONObject(0);
                    address = (String) j.get("formatted_address");

                    // The intent carries no extras, so setResult only tells a caller waiting for a
                    // result that the lookup succeeded.
                    Intent intent = new Intent();
                    Doctor_Request.pickUpLocation = address;
                    // The coordinates are read again from the location singleton, not from the
                    // strings used to build the URL.
                    Doctor_Request.latitudeFloat_PickUp= locationPubnubIniti.getsMY_LOCATION().getLatitude();
                    Doctor_Request.longitudeFloat_PickUp= locationPubnubIniti.getsMY_LOCATION().getLongitude();
                    setResult(RESULT_OK, intent);
                }// end try
                catch (Exception ex) {
                    Logs.e("Exception",ex.toString());
                }
            } catch (Exception e) {
                Logs.v(getLocalClassName(), "Places API InBackgroung, Error = " + e.toString());

            } finally {
                // The empty catch also absorbs the case where the connection failed before reader
                // was assigned.
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // Finishing before starting Doctor_Request keeps this screen off the back stack, so
            // back does not return to the rate card.
            Doctor_Rate.this.finish();
            startActivity(new Intent(Doctor_Rate.this,Doctor_Request.class));
        }
    }

}
