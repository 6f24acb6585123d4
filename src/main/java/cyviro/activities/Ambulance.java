/*
 * Shows a map of the user's surroundings, marks nearby ambulances, and turns the point at the
 * centre of the map into an ambulance pickup. The location tracker recentres the map on the first
 * fix and publishes it to the LocationPubnubIniti singleton, which nearbyHomeCare then reads to
 * ask a Parse cloud function for ambulances and draw them as custom markers. Typing an address and
 * pressing enter runs a Places autocomplete request, then a place-details request that moves the
 * camera; every camera move stores its target in the static latitude and longitude. Tapping an
 * ambulance tile reverse-geocodes that target, writes the pickup into static fields of four
 * ambulance classes, then closes this screen and opens the matching rate screen.
 */
package cyviro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyviro.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import entities.SearchedLocation;

import helper.Constants;
import helper.LocationPubnubIniti;
import helper.MyLocationTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ambulance extends BaseActivity implements GoogleMap.OnMapClickListener {

    /**
     * Null until onMapReady delivers the map; code that touches it before then throws
     * NullPointerException inside try blocks that swallow it.
     */
    private GoogleMap mMap;
    /**
     * Target of the most recent camera move, written by the camera-change listener and read by
     * PlacesAPICallAddress as the pickup point; static, so it survives between instances and is
     * 0.0 before any camera move.
     */
    private static double latitude, longitude;
    private MyLocationTracker locationTracker;
    private SupportMapFragment mMapFragment;
    /**
     * Shared holder of the device location: written in onLocationFound and read by nearbyHomeCare
     * for the query coordinates.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    ImageView imgBack;
    /**
     * Fix that last moved the camera; null means no fix has been handled yet, which
     * onLocationFound treats as the first fix and onMapReady uses to decide whether to load
     * ambulances.
     */
    private Location lastLocation = null;
    RelativeLayout rll_RequestBtn;
    RelativeLayout rrl_Basic;
    /**
     * Exactly one of these flags is set by the tile click handlers, and PlacesAPICallAddress reads
     * them after geocoding to pick the screen to open.
     */
    boolean isBasic;
    RelativeLayout rrl_Advances;
    boolean isAdvanced;
    RelativeLayout rrl_NeoNatal;
    boolean isNeoNatal;
    boolean isHearse;
    /**
     * URL for the next PlacesAPICall or PlacesDetailAPICall; each builder method writes it just
     * before starting its task, which reads it on the worker thread.
     */
    String mUrlString = "";
    EditText edtAddressSearch;
    String address = "";
    /**
     * Text copies of the latest fix or camera target, "0" until either arrives.
     */
    String latitude_For_Selected_Pin = "0";
    String longitude_For_Selected_Pin = "0";
    /**
     * A single builder reused for every ambulance marker; position and icon are overwritten on
     * each loop pass before addMarker.
     */
    MarkerOptions markerOptions = new MarkerOptions();
    /**
     * Autocomplete results, cleared and refilled by PlacesAPICall; row positions in the result
     * dialog match indexes in this list because rows are added in list order.
     */
    ArrayList<SearchedLocation> mSearchList = new ArrayList<>();

    /**
     * Binds the tiles, back button and search box, logs an analytics event, and wires the
     * listeners; map and location setup happen later in onResume.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.ambulance);
        rrl_Basic = (RelativeLayout) findViewById(R.id.rrl_basic);
        rrl_Advances = (RelativeLayout) findViewById(R.id.rrl_advanced);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        rrl_NeoNatal = (RelativeLayout) findViewById(R.id.rrl_neonatal);
        rll_RequestBtn = (RelativeLayout) findViewById(R.id.rll_RequestBtn);
        edtAddressSearch = (EditText) findViewById(R.id.edtAddressSearch);
        /*
         * Obtain the FirebaseAnalytics instance.
         */
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The event name is "Amb" plus the simple class name, so this screen logs "AmbAmbulance"
        // with an AmbulanceOpened parameter holding "Ambulance".
        Bundle bundle = new Bundle();
        bundle.putString("AmbulanceOpened", getClass().getSimpleName() + "");
        mFirebaseAnalytics.logEvent("Amb" + getClass().getSimpleName(), bundle);
		/*
		 * Close this screen
		 */
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

		/*
		 * For select pickup location
		 */
        edtAddressSearch = (EditText) findView(R.id.edtAddressSearch);
        edtAddressSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    new PlacesAPICall().execute();
                }
                return false;
            }
        });
        // For Autocomplete PickUp location
        edtAddressSearch.setOnKeyListener(new View.OnKeyListener() {
            // Acts only on the key-down half of an enter press, so one press starts one search;
            // returning false leaves the event unconsumed for the EditText.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    Log.i("event", "captured");
                    // Blank text is ignored, so no request or dialog follows an enter press on an
                    // empty box.
                    String address = edtAddressSearch.getText().toString();
                    if (address != null && !address.equals(""))
                        getPlacesUrl(address);
                    return false;
                }
                return false;
            }
        });
        // Each tile handler highlights its own tile, resets the other two outlines, sets exactly
        // one type flag and starts reverse geocoding of the current camera target.
        rrl_Basic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rrl_Basic.setBackgroundResource(R.drawable.circled_black_outline_selected);
                rrl_Advances.setBackgroundResource(R.drawable.circled_black_outline);
                rrl_NeoNatal.setBackgroundResource(R.drawable.circled_black_outline);
                isBasic = true;
                isAdvanced = false;
                isHearse = false;
                isNeoNatal = false;
                new PlacesAPICallAddress().execute();

            }
        });
        rrl_NeoNatal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rrl_Basic.setBackgroundResource(R.drawable.circled_black_outline);
                rrl_Advances.setBackgroundResource(R.drawable.circled_black_outline);
                rrl_NeoNatal.setBackgroundResource(R.drawable.circled_black_outline_selected);
                isAdvanced = false;
                isBasic = false;
                isHearse = false;
                isNeoNatal = true;
                new PlacesAPICallAddress().execute();

            }
        });
        rrl_Advances.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rrl_Basic.setBackgroundResource(R.drawable.circled_black_outline);
                rrl_Advances.setBackgroundResource(R.drawable.circled_black_outline_selected);
                rrl_NeoNatal.setBackgroundResource(R.drawable.circled_black_outline);
                isBasic = false;
                isAdvanced = true;
                isHearse = false;
                isNeoNatal = false;
                new PlacesAPICallAddress().execute();

            }
        });
    }

    /**
     * Builds a Places autocomplete URL for the typed text, stores it in mUrlString, hides the
     * keyboard and starts PlacesAPICall, which reads that field.
     */
    private String getPlacesUrl(String qry) {

        try {
            // URL-encodes the query so spaces and symbols survive in the query string; for example
            // "main st" becomes "main+st". The catch cannot fire for UTF-8, which every JVM
            // supports, so qry is always encoded.
            qry = URLEncoder.encode(qry, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String output = "json";
        String url = Constants.PLACES_API_BASE + "/autocomplete/" + output + "?input=" + qry + "&sensor=true&key=YOUR_API_KEY";
        // Must be written before execute, because the task reads mUrlString in doInBackground.
        mUrlString = url;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus supplies the window token; a screen with nothing focused would make this
        // throw.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        new PlacesAPICall().execute();
        return url;
    }

    /**
     * Builds a place-details URL for the place id chosen in the result dialog and starts
     * PlacesDetailAPICall, which reads it through mUrlString.
     */
    private String getPlacesDescriptionUrl(String qry) {
        try {
            qry = URLEncoder.encode(qry, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String output = "json";
        String url = Constants.PLACES_API_BASE + "/details/" + output + "?placeid=" + qry + "&sensor=true&key=YOUR_API_KEY";
        mUrlString = url;
        new PlacesDetailAPICall().execute();
        return url;
    }

    // Call new get near by Api
    public void nearbyHomeCare() {
        // Asks the GetNearbyAmbulances cloud function for ambulances around the published location
        // and the current user, and draws one marker per result on the map.
        try {
            /*
             * For Nearby Ambulances Calling
             */
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Without a location fix the exception is swallowed by the outer catch and no
            // ambulances are loaded.
            params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
            params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
            params.put("userid", ParseUser.getCurrentUser().getObjectId());

            // The callback runs after the request completes, so a failure there cannot reach the
            // catches at the end of this method; it has its own handling below.
            ParseCloud.callFunctionInBackground("GetNearbyAmbulances", params, new FunctionCallback<ArrayList<ParseObject>>() {
                public void done(ArrayList<ParseObject> object, ParseException e) {
                    if (e != null) {
                        try {

                            // On any error the screen is closed first; only connection failure,
                            // object-not-found and timeout also show a toast, and other codes
                            // close silently.
                            final int errorCode = e.getCode();
                            // finish only schedules the close, so the toast after it still shows;
                            // it uses the base context rather than the closing activity.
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
                            }
                        } catch (NullPointerException ex) {
                            Log.e("loadResponder ===>", "" + ex.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            ex.printStackTrace();
                        } catch (ClassCastException ex) {
                            Log.e("loadResponder ===>", "" + ex.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            ex.printStackTrace();
                        } catch (RuntimeException ex) {
                            Log.e("loadResponder ===>", "" + ex.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            Log.e("loadResponder ===>", "" + ex.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            ex.printStackTrace();
                        }
                    } else {

                        double lng_, lat_;

                        // For Map

                        try {
                            Log.e("Update Block ===>", "");

                            // Each result must carry a userLocation geo point; one missing point
                            // throws NullPointerException, which the catch below turns into a
                            // toast and closes the screen.
                            for (int i = 0; i < object.size(); i++) {

                                lat_ = object.get(i).getParseGeoPoint("userLocation").getLatitude();
                                lng_ = object.get(i).getParseGeoPoint("userLocation").getLongitude();
                                LatLng latLng = new LatLng(lat_, lng_);
                                // Setting position and icon on the shared builder before each
                                // addMarker gives every ambulance its own marker at its own point.
                                markerOptions.position(latLng); // setting position
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                View marker = inflater.inflate(R.layout.custom_marker_layout_new_responder_points, null); // inflate custom view

                                try {
                                    object.get(i).getParseObject("currency").get("symbol").toString();
                                } catch (NullPointerException e2) {

                                }

                                // Renders the inflated marker layout to a bitmap, since map
                                // markers take bitmap icons rather than views.
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(Ambulance.this, marker)));
                                mMap.getUiSettings().setZoomControlsEnabled(true);
                                // Needs mMap; if the map is not ready when results arrive, the
                                // NullPointerException catch closes the screen.
                                mMap.addMarker(markerOptions).showInfoWindow();// add marker
                            }

                        } catch (NullPointerException ex) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            Log.e(" UpdateFeeBlock ===>", "" + ex);
                        } catch (ClassCastException ex) {
                            Log.e("loadResponder ===>", "" + ex.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            Log.e("Updalock ===>", "" + ex);
                        }

                    }
                }
            });
        } catch (NullPointerException ex) {
        } catch (RuntimeException ex) {
        } catch (Exception ex) {
        }
    }

    /**
     * Draws an unattached view into a bitmap of the view's own measured size; the context must be
     * an Activity because of the cast used to read the display size.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // An inflated view with no parent has no layout parameters, so wrap-content ones are set
        // before measuring.
        view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));

        // The plain pixel counts carry no MeasureSpec mode bits, so they read as UNSPECIFIED and
        // the view measures to its content size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);

        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

        view.buildDrawingCache();

        // ARGB_8888 keeps the alpha channel, so transparent parts of the marker stay transparent
        // on the map.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onResume() {
        // The map and tracker are created only once, on the first resume; connect must follow
        // setUpLocationClientIfNeeded, which guarantees locationTracker is non-null.
        super.onResume();
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
        locationTracker.connect();
    }

    private void setUpLocationClientIfNeeded() {
        if (locationTracker == null) {
            // Anonymous tracker whose onLocationFound recentres the map and, on the first handled
            // fix, triggers the ambulance lookup.
            locationTracker = new MyLocationTracker(this) {
                @Override
                public void onLocationFound(Location location) {
                    try {

                        // firstFix must be captured before lastLocation is overwritten further
                        // down.
                        boolean firstFix = lastLocation == null;
                        float distance = 0;
                        if (lastLocation != null) {
                            distance = location.distanceTo(lastLocation); // in meters
                            // Any fix after the first stops tracking, whatever its distance, so at
                            // most one later fix is checked against the 5 metre threshold.
                            locationTracker.stopTracking();
                        }

                        // For example, a second fix 3 m from the last leaves the camera alone,
                        // while one 8 m away recentres it and replaces lastLocation.
                        if (lastLocation == null || distance > 5) {

                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            // Zoom 15 and tilt 45, animated over 2000 ms after the instant jump to
                            // zoom 14 below.
                            CameraPosition cameraPosition = new CameraPosition(latLng, 15, 45, 0);
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            // The map fragment was hidden in setUpMapIfNeeded and is shown once a
                            // fix arrives.
                            mMapFragment.getView().setVisibility(View.VISIBLE);
                            // If the map is not ready yet, this throws before lastLocation is set,
                            // so the next fix is again treated as the first.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
                            mMap.animateCamera(cameraUpdate, 2000, null);

                            latitude_For_Selected_Pin = location.getLatitude() + "";
                            longitude_For_Selected_Pin = location.getLongitude() + "";
                            lastLocation = location;
                            // Must happen before nearbyHomeCare, which reads the location from
                            // this singleton.
                            locationPubnubIniti.setsMY_LOCATION(location);
                            // Together with the check in onMapReady, the lookup is started by
                            // whichever of the first handled fix or the map arrives second.
                            if (firstFix)
                                nearbyHomeCare();
                        }
                    } catch (NullPointerException ex) {

                    } catch (Exception ex) {

                    }
                }

            };
        }
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // Runs only while mMap is null; getMapAsync delivers the map later on the main thread.
            mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapVirtualBodyGuard));
            mMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // This loading dialog stays up until the first camera change event dismisses
                    // it.
                    showLoadingDialogCancel();
                    mMap = googleMap;
                    mMap.setOnMapClickListener(Ambulance.this);
                    if (mMap != null) {
                        mMap.setOnMapClickListener(Ambulance.this);
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.setIndoorEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(false);
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMap.setTrafficEnabled(true);
                        // Every camera move, including those started from code after a fix or a
                        // place search, stores its target as the pickup point read by
                        // PlacesAPICallAddress.
                        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                            @Override
                            public void onCameraChange(CameraPosition arg0) {
                                LatLng latLng = arg0.target;
                                dismissLoadingDialog();
                                // Both the string copies and the static doubles are refreshed on
                                // each move.
                                latitude_For_Selected_Pin = latLng.latitude + "";
                                longitude_For_Selected_Pin = latLng.longitude + "";
                                latitude = latLng.latitude;
                                longitude = latLng.longitude;
                            }
                        });
                        // The markers are drawn in the Parse callback through mMap, so the call
                        // waits for the map and for the first location fix.
                        if (lastLocation != null)
                            nearbyHomeCare();
                    }
                }
            });
            // Hidden until onLocationFound makes it visible.
            mMapFragment.getView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {
    }

    // Get autocomplete suggestions for the searched text
    class PlacesAPICall extends AsyncTask<Void, Void, Void> {

        /**
         * Set only when doInBackground reaches its final catch, that is for checked exceptions
         * such as an IOException from the network; runtime exceptions caught earlier leave it
         * false.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before the request, so the dialog is up while
            // the worker runs.
            showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... values) {

            BufferedReader reader = null;

            // Send data
            try {
                // Defined URL where to send data
                URL url = new URL(mUrlString);

                // Send POST data request
                URLConnection conn = url.openConnection();
                // For HttpURLConnection, setDoOutput(true) turns the request into a POST; nothing
                // is written to the stream before it is flushed.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.flush();
                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are joined without separators, which is harmless for the JSON body read
                // below.
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append("" + line);
                }

                String result_ = sb.toString();

                Logs.v(Ambulance.this.getLocalClassName(), "Places API InBackgroung, Contect = " + result_);

                try {
                    // The old suggestions are dropped even if parsing then fails, so the dialog
                    // may show an empty list.
                    mSearchList.clear();
                    JSONObject jObject = new JSONObject(result_);

                    try {
                        JSONArray arrayOfPlaces = jObject.getJSONArray("predictions");
                        for (int i = 0; i < arrayOfPlaces.length(); i++) {

                            JSONObject jPlace = arrayOfPlaces.getJSONObject(i);
                            SearchedLocation mLocation = new SearchedLocation();
                            // A prediction missing description or place_id still gets a
                            // SearchedLocation, with that field left unset.
                            if (!jPlace.isNull("description")) {
                                mLocation.setDescription(jPlace.getString("description"));
                            }
                            if (!jPlace.isNull("place_id")) {
                                mLocation.setPlaceId(jPlace.getString("place_id"));
                            }
                            mSearchList.add(mLocation);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException ex) {

                    } catch (IllegalStateException ex) {

                    } catch (NullPointerException ex) {

                    } catch (RuntimeException ex) {

                    } catch (Exception ex) {

                    }
                } catch (Exception e) {

                }
            } catch (IllegalArgumentException ex) {

            } catch (IllegalStateException ex) {

            } catch (NullPointerException ex) {

            } catch (RuntimeException ex) {

            } catch (Exception ex) {
                // For example, a malformed URL throws MalformedURLException, an IOException, which
                // lands here and makes onPostExecute show the connection toast.
                failed = true;
            } finally {
                // reader is still null when the connection failed before opening the stream; the
                // resulting NullPointerException is swallowed here.
                try {
                    // Close the reader object
                    reader.close();
                } catch (IllegalArgumentException ex) {

                } catch (IllegalStateException ex) {

                } catch (NullPointerException ex) {

                } catch (RuntimeException ex) {

                } catch (Exception ex) {

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // On failure only the toast is shown and no dialog opens.
                if (failed) {
                    dismissLoadingDialog();
                    Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(Ambulance.this);
                builderSingle.setTitle("Search result");
                // One single-choice row per suggestion, in the same order as mSearchList.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Ambulance.this, android.R.layout.select_dialog_singlechoice);
                for (SearchedLocation loc : mSearchList) {
                    arrayAdapter.add(loc.getDescription());
                }
                builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // which is the tapped row index, which equals the SearchedLocation's index in
                // mSearchList.
                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        getPlacesDescriptionUrl(mSearchList.get(which).getPlaceId());
                    }
                });
                builderSingle.show();

                dismissLoadingDialog();
            } catch (IllegalArgumentException ex) {

            } catch (IllegalStateException ex) {

            } catch (NullPointerException ex) {

            } catch (RuntimeException ex) {

            } catch (Exception ex) {

            }

        }
    }

    // Get longitude and latitudde from the selected location
    class PlacesDetailAPICall extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the request or parsing fails; onPostExecute then throws
         * NullPointerException, which is caught, and only the dialog is dismissed.
         */
        JSONObject jObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... values) {

            BufferedReader reader = null;

            // Send data
            try {
                // Defined URL where to send data
                URL url = new URL(mUrlString);

                // Send POST data request
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.flush();
                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append("" + line);
                }

                String result_ = sb.toString();

                Logs.v(Ambulance.this.getLocalClassName(), "Places API InBackgroung, Contect = " + result_);

                try {

                    // Parsing happens here; reading result.geometry.location is left to
                    // onPostExecute on the main thread, where the map may be touched.
                    jObject = new JSONObject(result_);

                } catch (Exception e) {

                    Logs.e("Exception", e.toString());

                }
            } catch (IllegalArgumentException ex) {

            } catch (IllegalStateException ex) {

            } catch (NullPointerException ex) {

            } catch (RuntimeException ex) {

            } catch (Exception ex) {

            } finally {
                try {
                    // Close the reader object
                    reader.close();
                } catch (IllegalArgumentException ex) {

                } catch (IllegalStateException ex) {

                } catch (NullPointerException ex) {

                } catch (RuntimeException ex) {

                } catch (Exception ex) {

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // The loop runs once per key of the result object and each pass repeats the same
                // camera move.
                JSONObject arrayOfPlaces = jObject.getJSONObject("result");
                for (int i = 0; i < arrayOfPlaces.length(); i++) {

                    // Reads result.geometry.location; getString returns numeric lat and lng as
                    // text, which parseDouble converts back.
                    JSONObject jPlace = jObject.getJSONObject("result").getJSONObject("geometry");
                    String lng_1 = jPlace.getJSONObject("location").getString("lng");
                    double lat_1 = Double.parseDouble(jPlace.getJSONObject("location").getString("lat"));
                    double lng_2 = Double.parseDouble(lng_1);
                    LatLng latLng = new LatLng(lat_1, lng_2);

                    // Clears every marker on the map, including the ambulance markers drawn by
                    // nearbyHomeCare.
                    mMap.clear();
                    markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    // The animation triggers the camera-change listener, which stores this point
                    // as the pickup location.
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ex) {

            } catch (IllegalStateException ex) {

            } catch (NullPointerException ex) {

            } catch (RuntimeException ex) {

            } catch (Exception ex) {

            }
            // Runs after the try block whatever the outcome, so the loading dialog never outlives
            // this task.
            dismissLoadingDialog();
        }
    }

    // Get the address of the selected latitude and longitude and open the chosen ambulance screen
    class PlacesAPICallAddress extends AsyncTask<Void, Void, Void> {

        /**
         * Set by either catch in doInBackground: network failure, or a geocode answer without a
         * usable first result.
         */
        boolean failed;

        JSONObject jObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... values) {
            // Uses the last camera target; for example latitude 12.5 and longitude 77.25 give
            // "/json?latlng=12.5,77.25&sensor=true" after the geocode base.
            String urlString = Constants.GEOCODE_API_BASE + "/json?latlng=" + latitude + "," + longitude + "&sensor=true";

            BufferedReader reader = null;

            // Send data
            try {
                // Defined URL where to send data
                URL url = new URL(urlString);

                // Send POST data request
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.flush();
                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line + "");
                }

                String result_ = sb.toString();

                Logs.v(Ambulance.this.getLocalClassName(), "Places API InBackgroung, Contect = " + result_);

                try {

                    jObject = new JSONObject(result_);
                    JSONArray arrayOfPlaces = jObject.getJSONArray("results");
                    // Only the first geocode result is used. An empty results array throws here
                    // and the pickup fields below are left as they were. onPostExecute then opens
                    // no screen.
                    JSONObject j = arrayOfPlaces.getJSONObject(0);

                    // A missing formatted_address makes get throw JSONException, which sets
                    // failed.
                    String formatted_address = (String) j.get("formatted_address");

                    address = formatted_address;
                    Intent i = new Intent();

                    // The same address and coordinates are written into the static fields of all
                    // four ambulance classes whichever tile was tapped.
                    BasicAmbulance.pickUpLocation = address;
                    BasicAmbulance.pickState = true;
                    BasicAmbulance.latitudeFloat_PickUp = latitude;
                    BasicAmbulance.longitudeFloat_PickUp = longitude;

                    AdvanceAmbulance.pickUpLocation = address;
                    AdvanceAmbulance.pickState = true;
                    AdvanceAmbulance.latitudeFloat_PickUp = latitude;
                    AdvanceAmbulance.longitudeFloat_PickUp = longitude;

                    HearseAmbulance.pickUpLocation = address;
                    HearseAmbulance.pickState = true;
                    HearseAmbulance.latitudeFloat_PickUp = latitude;
                    HearseAmbulance.longitudeFloat_PickUp = longitude;

                    NeoNatalAmbulance.pickUpLocation = address;
                    NeoNatalAmbulance.pickState = true;
                    NeoNatalAmbulance.latitudeFloat_PickUp = latitude;
                    NeoNatalAmbulance.longitudeFloat_PickUp = longitude;
                    // Returns an empty intent with RESULT_OK to any caller that started this
                    // screen for a result.
                    setResult(Activity.RESULT_OK, i);
                } catch (Exception e) {
                    failed = true;
                    Logs.e("Exception", e.toString());

                }
            } catch (Exception ex) {
                failed = true;
                Logs.v(Ambulance.this.getLocalClassName(), "Places API InBackgroung, Error = " + ex.toString());

            } finally {
                try {
                    // Close the reader object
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
            // The dialog is dismissed first, so it closes on both paths.
            if (failed) {
                Toast.makeText(getBaseContext(), getString(R.string.internet_connection_has_some_problem), Toast.LENGTH_LONG).show();
                return;
            }

            // Only one flag is true at a time, so at most one of these three branches runs;
            // clearing the flags first keeps a later call from matching again.
            if (isBasic) {

                isAdvanced = false;
                isBasic = false;
                isHearse = false;
                isNeoNatal = false;
                // finish only marks the activity to close, so the startActivity after it still
                // runs from this instance.
                finish();
                startActivity(new Intent(Ambulance.this, BasicAmbulanceRateNewScreen.class));
            }

            if (isAdvanced) {
                isAdvanced = false;
                isBasic = false;
                isHearse = false;
                isNeoNatal = false;
                finish();
                startActivity(new Intent(Ambulance.this, AdvanceAmbulanceRateNewScreen.class));
            }

            if (isNeoNatal) {
                isAdvanced = false;
                isBasic = false;
                isHearse = false;
                isNeoNatal = false;
                finish();
                startActivity(new Intent(Ambulance.this, NeoNatalAmbulanceRateNewScreen.class));

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the home button included, closes the screen, and returning true marks the
        // selection handled.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with connect in onResume; the tracker is kept, so the same instance reconnects on
        // the next resume.
        if (locationTracker != null)
            locationTracker.disConnect();
    }
}
