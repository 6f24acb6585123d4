/*
 * Shows a map of nearby Red Cross responders and lets the signed-in user send one emergency
 * request to them through Parse cloud functions. When the map is ready, a position from
 * locationPubnubIniti starts a load chain: getCategories1BC, then loadResponderSpinnerClick, then
 * UpdateFeeObject, then UpdateRateLbl. If that position is unusable, googleMapApiCall waits for
 * the map's own fix and calls loadResponder instead. Static fields carry state across instances:
 * sendingParseObjectForResponder caches the rate object, oneTimeResponderRequestAtATime gates
 * sending, and fromRatingCompleted closes the screen on resume. The button checks the user's last
 * Red Cross request before SendAlert_NearByUsers posts the alert and opens ResponderWaitingScreen.
 */
package cyviro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.anim.animation.RippleAnimation;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import helper.ChatUtils;
import helper.Constants;
import helper.LocationPubnubIniti;
import helper.MyLocationTracker;
import helper.Title;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import cyviro.framework.BaseActivity;

import org.w3c.dom.Document;

/**
 * Implements the map click and long-click callbacks. Only the click listener is registered, in
 * onMapReady, and both callback bodies are empty.
 */
public class Emergency_RCRC extends BaseActivity implements
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
    /**
     * Read in onResume, which finishes the activity when it is true. onCreate resets it to false,
     * so each new instance starts out open.
     */
    public static boolean fromRatingCompleted = false;
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(8000)
            .setFastestInterval(16) // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private static final int BLINK_DURATION = 350;
    /**
     * Holds the rate object returned by the getResponderRate cloud function and is set in
     * UpdateRateLbl. It is static, so it outlives this activity. When it is already non-null,
     * onCreate fills the labels from it directly and both responder loaders skip UpdateFeeObject.
     * SendAlert_NearByUsers reads its currency, rate, description, isPaid, country and state
     * fields, and sends its own objectId as "city".
     */
    public static ParseObject sendingParseObjectForResponder;
    /**
     * Gates the request button. onCreate sets it to true, SendAlert_NearByUsers clears it before
     * the cloud call, and a failed call sets it back to true. While it is false, button clicks do
     * nothing.
     */
    public static boolean oneTimeResponderRequestAtATime = false;
    public AlertDialog alert;
    /**
     * Last fix that moved the camera. It stays null until the tracker's first fix, and later fixes
     * are measured against it to decide whether to re-center.
     */
    private Location lastLocation = null;
    // hold our location
    Location location;
    private MyLocationTracker locationTracker;
    boolean connectionStatus = false;
    private GoogleMap mMap;
    final MarkerOptions markerOptions = new MarkerOptions();
    private List<Title> spinnerItems = new ArrayList<Title>();
    private Spinner spnr_items;
    boolean isVisible = true;
    RelativeLayout rippleBackground1;
    Button btnRequestEmergency;
    /**
     * One-shot guard shared by onMapReady and the googleMapApiCall listener. Whichever path clears
     * it first starts the single responder load, and later location events skip loading.
     */
    boolean locUpdateflag = true;
    TextView txtCharges;
    TextView txtCurrency;
    TextView txtDescription;
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti
            .getInstance();
    /**
     * Ten-second countdown started in onCreate. When it expires it dismisses the loading dialog,
     * and both responder callbacks cancel it once results arrive.
     */
    CounterClass timer;
    private SharedPreferences preferenceSettings;
    private SharedPreferences.Editor preferenceEditor;
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private SupportMapFragment mMapFragment;
    private long lastUpdateTime = 0;
    private long blinkStart = 0;
    Context ctx;
    String objectIDsAccountType;
    DocumentBuilder documentBuilder;
    Document document;
    Animation animFadein;
    /**
     * Working position sent by loadResponder. It is written from the map's my-location, from
     * locationPubnubIniti, and from tracker fixes, and both fields start at 0.0.
     */
    double latitude, longitude;
    boolean firstTime = false;
    ParseObject pObjectSpinner;
    /**
     * A single query instance on the "RCCertificate" class. getCategories1BC applies its
     * constraints to this same object each time it runs.
     */
    ParseQuery pQuery = ParseQuery.getQuery("RCCertificate");

    boolean isHospital, isPolice, isGas, isRepair, isPublicToilet, isBusStop,
            isMetro, isAirport, isBusStation, isPharmacy;
    /**
     * Sent as the "type" parameter of the alertRedCrossResponder call.
     */
    String RequestType = "Responder";

    @Override
    protected void onStop() {
        // Unregisters the two receivers that onStart registers, keeping registration paired with
        // the started lifecycle.
        unregisterReceiver(notReceiver);
        unregisterReceiver(showToastReceiver);
        Log.e("unreg", "Emerg");

        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_rcrc);
        // Mode 0 is Context.MODE_PRIVATE, so these are preferences private to this activity.
        // UpdateRateLbl writes description, currency and symbol into them.
        preferenceSettings = getPreferences(PREFERENCE_MODE_PRIVATE);
        // Starts the asynchronous map load. The location lookup and responder loading only begin
        // in its onMapReady callback.
        setUpMapIfNeeded();
        fromRatingCompleted = false;
        btnRequestEmergency = (Button) findViewById(R.id.btnRequestEmergency);
        // A null transformation stops the button from rendering its text in all capitals, so the
        // text shows exactly as written.
        btnRequestEmergency.setTransformationMethod(null);


        // This local RippleAnimation hides the field of the same name, and the cast assumes
        // R.id.content is a RippleAnimation. The animation starts only if it is not already
        // running.
        RippleAnimation rippleBackground1 = (RippleAnimation) findViewById(R.id.content);
        if (!rippleBackground1.isRippleAnimationRunning()) {
            rippleBackground1.startRippleAnimation();
        }

        txtDescription = (TextView) this.findViewById(R.id.txtDescription);
        txtCurrency = (TextView) this.findViewById(R.id.txtCurrency);
        txtCharges = (TextView) this.findViewById(R.id.txtCharges);
        spnr_items = (Spinner) this.findViewById(R.id.spnr_items);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);


        // 10000 ms total with 1000 ms ticks. Ticks do nothing; only onFinish acts, dismissing the
        // loading dialog if no result has cancelled the timer by then.
        timer = new CounterClass(10000, 1000);
        timer.start();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the send gate for this instance, including after a previous instance left it
        // false.
        oneTimeResponderRequestAtATime = true;

        // A cached rate object from an earlier run fills the labels at once. A rate of 0 shows "
        // FREE SERVICE"; otherwise "#.00" formatting turns 12.5 into "12.50" and 0.5 into ".50".
        // Without a cached object, a cancellable loading dialog waits for the load chain. Any
        // exception, such as a missing currency pointer, is swallowed and leaves the labels partly
        // filled.
        try {
            if (sendingParseObjectForResponder != null) {
                txtCurrency.setText(sendingParseObjectForResponder.getParseObject("currency").get("symbol").toString());
                double rate = sendingParseObjectForResponder.getDouble("emergencyRate");
                txtCharges.setText(rate == 0 ? " FREE SERVICE" : new DecimalFormat("#.00").format(rate));
                txtDescription.setText(sendingParseObjectForResponder.getString("description"));

            } else {
                showLoadingDialogCancel();
            }

        } catch (NullPointerException nex) {

        } catch (Exception e) {

        }
        btnRequestEmergency.setEnabled(true);
        btnRequestEmergency.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Does nothing while a send is in flight or after a send failed inside
                // SendAlert_NearByUsers' own catch.
                if (oneTimeResponderRequestAtATime) {
                    // Queries the current user by objectId and includes the lastRedCrossRequest
                    // and last1BCRequest pointers, so the request's status can be read without a
                    // second fetch.
                    ParseQuery userQuery = ParseUser.getQuery();
                    userQuery.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId())
                            .include("lastRedCrossRequest").include("last1BCRequest");

                    userQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects,
                                         ParseException e) {
                            dismissLoadingDialog();
                            if (e == null) {

                                // Sends when the user has no lastRedCrossRequest or its status is
                                // anything but "open", compared case-insensitively. An open
                                // request instead shows a non-cancellable dialog whose only button
                                // opens MyRequestsActivity, and the break stops the loop so
                                // nothing is sent.
                                for (ParseObject pObject : objects) {

                                    if (!pObject.has("lastRedCrossRequest")) {
                                        SendAlert_NearByUsers();
                                    } else {
                                        if (pObject.getParseObject("lastRedCrossRequest").getString("status")
                                                .equalsIgnoreCase("open")) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    Emergency_RCRC.this);
                                            builder.setTitle(getString(R.string.dear_user));
                                            builder.setMessage(getString(R.string.your_last_rcrc_request_is_open_you_can_not_send_another_request_unless_you_cancel_that_request));

                                            builder.setPositiveButton(getString(R.string.open_request),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int id) {

                                                            startActivity(new Intent(
                                                                    Emergency_RCRC.this,
                                                                    MyRequestsActivity.class));
                                                        }
                                                    });
                                            AlertDialog alert = builder.create();

                                            alert.setCancelable(false);
                                            alert.show();
                                            break;
                                        } else {
                                            SendAlert_NearByUsers();
                                        }
                                    }
                                }
                            } else {
                                // Something went wrong.
                                int errorCode = e.getCode();

                                dismissLoadingDialog();
                                switch (errorCode) {
                                    case ParseException.CONNECTION_FAILED:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    case ParseException.OBJECT_NOT_FOUND:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    case ParseException.TIMEOUT:
                                        Toast.makeText(getBaseContext(),
                                                "Internet connection has some problem",
                                                Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        }
                    });
                }

            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The map is requested again only while mMap is still null. The tracker is created once,
        // then reconnected on every resume to pair with disConnect in onPause.
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
        locationTracker.connect();
        // Set when a rating flow has completed, so returning to this screen closes it.
        if (fromRatingCompleted) {
            finish();
        }
    }

    // Register the receivers for notification and toast broadcasts

    @Override
    protected void onStart() {
        super.onStart();

        // Registers the notification and toast receivers that onStop removes. Registration
        // exceptions are swallowed, so a failure leaves the screen running without them.
        try {
            registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
            registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
            Log.e("reg", "Rec_Emerg");
        } catch (IllegalArgumentException | NullPointerException nex) {

        } catch (Exception e) {

        }
    }


    /**
     * Gps enable
     **/
    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, reads LOCATION_MODE; if the setting is missing, locationMode stays 0,
        // which equals LOCATION_MODE_OFF, so the method returns false. Older versions check the
        // allowed-providers list instead: "gps,network" gives true, and an empty or null string
        // gives false.
        int locationMode = 0;
        String locationProviders;
        boolean isEnabled = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            isEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);


        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }


        return isEnabled;
    }

    /**
     * Obtains the map from the {@link SupportMapFragment} asynchronously if
     * {@link #mMap} has not been set yet. Called from {@link #onCreate(Bundle)}
     * and {@link #onResume()}.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapEmergency));
            // mMap is set only when this callback runs, so a call from onResume that comes before
            // it requests the map again. Inside the callback the map is configured with the
            // my-location layer, buildings, indoor maps and traffic turned on and the compass
            // turned off.
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.setOnMapClickListener(Emergency_RCRC.this);
                    if (mMap != null) {
                        mMap.setOnMapClickListener(Emergency_RCRC.this);
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(false);
                        mMap.setIndoorEnabled(true);
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMap.setTrafficEnabled(true);

                        // The my-location layer has only just been enabled, so this may return
                        // null. In that case latitude and longitude keep their current values,
                        // which start at 0.0.
                        Location userLocation = mMap.getMyLocation();
                        if (userLocation != null) {
                            latitude = userLocation.getLatitude();
                            longitude = userLocation.getLongitude();
                        }

                        try {
                            // Prefers the shared locationPubnubIniti position. A real latitude,
                            // with the guard still set, copies it and loads categories. A NaN
                            // latitude, or any exception such as a null location, falls back to
                            // googleMapApiCall, which waits for the map's own fix.
                            if (!Double.isNaN(locationPubnubIniti.getsMY_LOCATION().getLatitude())) {
                                if (locUpdateflag) {
                                    locUpdateflag = false;
                                    latitude = locationPubnubIniti.getsMY_LOCATION().getLatitude();
                                    longitude = locationPubnubIniti.getsMY_LOCATION().getLongitude();

                                    try {
                                        getCategories1BC();
                                    } catch (ClassCastException cs) {
                                        Log.e("Class Cast Exception", "" + cs);
                                    } catch (Exception cs) {
                                        Log.e("Class Cast Exception", "" + cs);
                                    }
                                }
                            } else {
                                googleMapApiCall();

                            }
                        } catch (NumberFormatException nex) {
                            googleMapApiCall();

                        } catch (IllegalArgumentException | NullPointerException nex) {
                            googleMapApiCall();

                        } catch (Exception nex) {
                            googleMapApiCall();

                        }
                    }


                }
            });

            mMapFragment.getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the location client if possible.
     */
    private void setUpLocationClientIfNeeded() {
        if (locationTracker == null) {
            // Created once and kept for the activity's life. connect and disConnect are driven by
            // onResume and onPause.
            locationTracker = new MyLocationTracker(this) {

                @Override
                public void onLocationFound(Location location) {
                    // diff is the distance in metres from the last camera fix. Once a previous fix
                    // exists, every new fix also calls stopTracking.
                    float diff = 0;
                    if (lastLocation != null) {
                        diff = location.distanceTo(lastLocation);
                        locationTracker.stopTracking();
                    }
                    // Overwrites the coordinates only while the current latitude is positive.
                    // Starting at 0.0, or at a southern latitude such as -33.9, this block leaves
                    // them unchanged; the re-center branch below sets them anyway.
                    Double latt = latitude;
                    try {
                        if (latt > 0.0) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    } catch (NullPointerException nex) {
                        nex.printStackTrace();
                    } catch (RuntimeException nex) {
                        nex.printStackTrace();
                    } catch (Exception nex) {
                        nex.printStackTrace();
                    }

                    // Re-centers only on the first fix or after moving more than 5 m. A 3 m drift
                    // is ignored, while a 12 m move updates the coordinates and the camera.
                    if (mMap != null && (lastLocation == null || diff > 5f)) {

                        LatLng latLng = new LatLng(location.getLatitude(),
                                location.getLongitude());
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();


                        // Target is the fix, with zoom 12, 45 degree tilt and bearing 0.
                        CameraPosition cameraPosition = new CameraPosition(
                                latLng, 12, 45, 0);
                        final CameraUpdate cameraUpdate = CameraUpdateFactory
                                .newCameraPosition(cameraPosition);

                        // Jumps to the fix at zoom 14 first, then animates over 2000 ms to the
                        // tilted zoom-12 view built above.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location
                                        .getLongitude()), 14));

                        mMap.animateCamera(cameraUpdate, 2000, null);
                        mMap.getUiSettings().setZoomControlsEnabled(false);
                        mMap.getUiSettings().setCompassEnabled(false);
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);

                        // Stored only when the camera moved, so later distances are measured from
                        // the last re-centered point.
                        lastLocation = location;
                        Log.e("CameraPosition ===>", "onLocationChanged()");
                    }
                }
            };
        }
    }


    /**
     * Fallback used when locationPubnubIniti has no usable fix. It needs mMap to be set, and its
     * only caller is onMapReady, after mMap is assigned. The listener stays installed, but only
     * the first fix, while locUpdateflag is still true, triggers loadResponder.
     */
    public void googleMapApiCall() {

        GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {


                Log.e("googleMapApiCall ===>", "location.getLatitude(), location.getLongitude()");


                LatLng loc = new LatLng(location.getLatitude(), location
                        .getLongitude());


                if (locUpdateflag) {
                    locUpdateflag = false;

                    latitude = loc.latitude;
                    longitude = loc.longitude;


                    try {
                        // The account type passed is whatever objectIDsAccountType holds at this
                        // point; only getCategories1BC assigns it.
                        loadResponder(objectIDsAccountType);
                        Log.e("googleMapApiCall ===>", "loadResponder()");

                    } catch (NullPointerException nex) {
                        Log.e("Class Cast Exception", "googleMapApiCall_Usman");
                    } catch (ClassCastException cs) {
                        Log.e("Class Cast Exception", "" + cs);
                    } catch (Exception cs) {
                        Log.e("Class Cast Exception", "" + cs);
                    }
                }


            }
        };

        mMap.setOnMyLocationChangeListener(myLocationChangeListener);

    }


    /**
     * Loads responders around the locationPubnubIniti position rather than the latitude and
     * longitude fields. It always sends accountType "all" and clears existing markers first, so
     * repeated calls do not stack duplicates. If an exception is thrown before the cloud call,
     * such as a null location, the outer catch swallows it and the loading dialog stays until the
     * ten-second timer dismisses it.
     */
    public void loadResponderSpinnerClick(final String accountType) {

        try {

            showLoadingDialog();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
            params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
            mMap.clear();
            params.put("accountType", "all");
            params.put("userid", ParseUser.getCurrentUser().getObjectId());
            mMapFragment.getView().setVisibility(View.VISIBLE);
            ParseCloud.callFunctionInBackground(
                    "getNearestRedCrossResponders", params,
                    new FunctionCallback<ArrayList<ParseObject>>() {

                        @Override
                        public void done(ArrayList<ParseObject> object,
                                         ParseException e) {

                            try {

                                dismissLoadingDialog();
                                // A cloud error stops the timer and shows the coming-soon dialog,
                                // whose OK button finishes the activity.
                                if (e != null) {
                                    timer.cancel();
                                    commingSoonDialog();
                                } else {

                                    try {
                                        List<ParseObject> list = object;

                                        timer.cancel(); // cancel the timer
                                        // Each result must carry a "userLocation" geo point. A
                                        // missing one throws a NullPointerException, which the
                                        // catch below turns into a toast and finish.
                                        for (int i = 0; i < list.size(); i++) {

                                            double lat_ = list.get(i)
                                                    .getParseGeoPoint(
                                                            "userLocation")
                                                    .getLatitude();
                                            double lng_ = list.get(i)
                                                    .getParseGeoPoint(
                                                            "userLocation")
                                                    .getLongitude();

                                            LatLng latLng = new LatLng(lat_, lng_);
                                            // The shared markerOptions is repositioned and given a
                                            // freshly rendered icon before each addMarker call.
                                            markerOptions.position(latLng); // Set position on Google Map

                                            // A new marker view is inflated for every responder
                                            // and rendered to a bitmap by createDrawableFromView.
                                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View marker = inflater
                                                    .inflate(
                                                            R.layout.custom_marker_layout_new_responder_points,
                                                            null);

                                            markerOptions.icon(BitmapDescriptorFactory
                                                    .fromBitmap(createDrawableFromView(
                                                            Emergency_RCRC.this,
                                                            marker)));

                                            mMap.getUiSettings()
                                                    .setZoomControlsEnabled(true);
                                            mMap.addMarker(markerOptions)
                                                    .showInfoWindow();
                                        }
                                        try {
                                            // Fetches the rate only when none is cached, so a rate
                                            // object left by an earlier instance is reused as is.
                                            if (sendingParseObjectForResponder == null) {

                                                UpdateFeeObject(
                                                        locationPubnubIniti.getsMY_LOCATION()
                                                                .getLatitude(),
                                                        locationPubnubIniti.getsMY_LOCATION()
                                                                .getLongitude());
                                            }
                                        } catch (WindowManager.BadTokenException ex) {

                                            Toast.makeText(
                                                    getBaseContext(),
                                                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                    Toast.LENGTH_LONG).show();

                                            ex.printStackTrace();
                                        } catch (NullPointerException ex) {

                                            Toast.makeText(
                                                    getBaseContext(),
                                                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                    Toast.LENGTH_LONG).show();

                                            ex.printStackTrace();
                                        } catch (ClassCastException ex) {

                                            commingSoonDialog();

                                        } catch (Exception ex) {

                                            ex.printStackTrace();

                                            Toast.makeText(
                                                    getBaseContext(),
                                                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                    Toast.LENGTH_LONG).show();

                                        }
                                    } catch (NullPointerException nex) {
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    } catch (ClassCastException nex) {
                                        Log.e("loadResponder ===>", "" + nex.getMessage());

                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                        nex.printStackTrace();
                                    } catch (Exception ex) {
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }
                            } catch (NullPointerException nex) {
                                Log.e("loadResponder ===>", "" + nex.getMessage());

                                Toast.makeText(
                                        getBaseContext(),
                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                        Toast.LENGTH_LONG).show();
                                finish();
                                nex.printStackTrace();

                            } catch (ClassCastException nex) {
                                Log.e("loadResponder ===>", "" + nex.getMessage());

                                Toast.makeText(
                                        getBaseContext(),
                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                        Toast.LENGTH_LONG).show();
                                finish();
                                nex.printStackTrace();

                            } catch (RuntimeException nex) {
                                Log.e("loadResponder ===>", "" + nex.getMessage());

                                Toast.makeText(
                                        getBaseContext(),
                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                        Toast.LENGTH_LONG).show();
                                finish();
                                nex.printStackTrace();
                            } catch (Exception nex) {
                                Log.e("loadResponder ===>", "" + nex.getMessage());

                                Toast.makeText(
                                        getBaseContext(),
                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                        Toast.LENGTH_LONG).show();
                                finish();

                                nex.printStackTrace();
                            }
                        }
                    });
        } catch (NullPointerException nex) {

        } catch (RuntimeException nex) {

        } catch (Exception nex) {

        }
    }

    /**
     * Fallback loader reached from googleMapApiCall. It uses the latitude and longitude fields and
     * the objectIDsAccountType account type. Unlike loadResponderSpinnerClick, it shows no loading
     * dialog and does not clear existing markers.
     */
    public void loadResponder(String accountType) {


        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("GeoLong", longitude);
            params.put("GeoLat", latitude);
            params.put("accountType", objectIDsAccountType);
            params.put("userid", ParseUser.getCurrentUser().getObjectId());

            mMapFragment.getView().setVisibility(View.VISIBLE);
            ParseCloud.callFunctionInBackground("getNearestRedCrossResponders",
                    params, new FunctionCallback<ArrayList<ParseObject>>() {

                        @Override
                        public void done(ArrayList<ParseObject> object,
                                         ParseException e) {

                            try {
                                if (e != null) {

                                    // A cloud error stops the timer and hands over to the
                                    // coming-soon dialog, which closes the screen when
                                    // acknowledged.
                                    timer.cancel(); // cancel the timer

                                    commingSoonDialog();

                                } else {
                                    try {
                                        // Set only after a successful response, before the results
                                        // are processed.
                                        firstTime = true;
                                        List<ParseObject> list = object;

                                        timer.cancel(); // cancel the timer

                                        // An empty result adds no markers and skips the rate
                                        // fetch, leaving the labels as they were with no message
                                        // to the user.
                                        if (list.size() != 0) {
                                            for (int i = 0; i < list.size(); i++) {

                                                double lat_ = list.get(i)
                                                        .getParseGeoPoint(
                                                                "userLocation").getLatitude();
                                                double lng_ = list.get(i)
                                                        .getParseGeoPoint(
                                                                "userLocation").getLongitude();

                                                LatLng latLng = new LatLng(lat_,
                                                        lng_);
                                                markerOptions.position(latLng); // Set position on Google Map

                                                // marker
                                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                View marker = inflater
                                                        .inflate(
                                                                R.layout.custom_marker_layout_new_responder_points,
                                                                null);

                                                markerOptions.icon(BitmapDescriptorFactory
                                                        .fromBitmap(createDrawableFromView(
                                                                Emergency_RCRC.this,
                                                                marker)));

                                                mMap.getUiSettings()
                                                        .setZoomControlsEnabled(true);
                                                mMap.addMarker(markerOptions)
                                                        .showInfoWindow();
                                            }

                                            try {
                                                // Same rule as the primary loader: the rate is
                                                // fetched only when no rate object is already
                                                // cached.
                                                if (sendingParseObjectForResponder == null) {

                                                    UpdateFeeObject(
                                                            locationPubnubIniti
                                                                    .getsMY_LOCATION()
                                                                    .getLatitude(),
                                                            locationPubnubIniti
                                                                    .getsMY_LOCATION()
                                                                    .getLongitude());
                                                }
                                            } catch (WindowManager.BadTokenException ex) {
                                                Toast.makeText(
                                                        getBaseContext(),
                                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                        Toast.LENGTH_LONG).show();

                                                ex.printStackTrace();
                                            } catch (NullPointerException ex) {
                                                Toast.makeText(
                                                        getBaseContext(),
                                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                        Toast.LENGTH_LONG).show();

                                                ex.printStackTrace();
                                            } catch (ClassCastException ex) {

                                                commingSoonDialog();

                                            } catch (Exception ex) {

                                                ex.printStackTrace();
                                                Toast.makeText(
                                                        getBaseContext(),
                                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                        Toast.LENGTH_LONG).show();

                                            }
                                        }
                                    } catch (NullPointerException nex) {
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG).show();
                                        finish();

                                    } catch (ClassCastException nex) {
                                        Log.e("loadResponder ===>", "" + nex.getMessage());

                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                        nex.printStackTrace();

                                    } catch (Exception nex) {
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }
                            } catch (NullPointerException nex) {
                                Log.e("loadResponder ===>", "" + nex.getMessage());

                                Toast.makeText(
                                        getBaseContext(),
                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                        Toast.LENGTH_LONG).show();
                                finish();
                                nex.printStackTrace();
                            } catch (ClassCastException nex) {
                                Log.e("loadResponder ===>", "" + nex.getMessage());

                                Toast.makeText(
                                        getBaseContext(),
                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                        Toast.LENGTH_LONG).show();
                                finish();
                                nex.printStackTrace();
                            } catch (RuntimeException nex) {
                                Log.e("loadResponder ===>", "" + nex.getMessage());

                                Toast.makeText(
                                        getBaseContext(),
                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                        Toast.LENGTH_LONG).show();
                                finish();
                                nex.printStackTrace();
                            } catch (Exception nex) {
                                Log.e("loadResponder ===>", "" + nex.getMessage());

                                Toast.makeText(
                                        getBaseContext(),
                                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                        Toast.LENGTH_LONG).show();
                                finish();

                                nex.printStackTrace();
                            }

                        }

                    });
        } catch (NullPointerException nex) {

        } catch (RuntimeException nex) {

        } catch (Exception nex) {

        }
    }


    /**
     * Shows a non-cancellable "service not available" dialog whose OK button finishes the
     * activity.
     */
    public void rcrcNoItems() {

        // Default used when there is no current user, because the resulting NullPointerException
        // is caught. The title then reads "Dear  User" with two spaces, while a user without a
        // firstName gets "Dear null".
        String userName = " User";
        ParseUser currentUser = ParseUser.getCurrentUser();
        try {

            userName = currentUser.getString("firstName");
        } catch (NullPointerException nex) {

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.redcross_service_is_not_available);
        builder.setTitle("Dear " + userName);
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }


    /**
     * Loads the active RCCertificate titles and then starts the responder load. On an empty result
     * it only dismisses the loading dialog, so nothing else loads.
     */
    public void getCategories1BC() {

        spnr_items.setVisibility(View.INVISIBLE);

        // Only rows that are active and have a title are returned, in ascending "index" order.
        pQuery.whereEqualTo("isActive", true).whereExists("title")
                .orderByAscending("index");

        pQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                dismissLoadingDialog();

                if (e == null) {

                    if (!objects.isEmpty()) {

                        // A placeholder with objectId "1" goes first. spinnerItems is never
                        // cleared, so each call appends another placeholder and another copy of
                        // the rows.
                        Title mtitle1 = new Title();

                        mtitle1.setObjectId("1");
                        mtitle1.setItemName("Please select emergency");
                        spinnerItems.add(mtitle1);

                        for (ParseObject pObject : objects) {
                            String title = pObject.getString("title");
                            String objectId = pObject.getObjectId();
                            Title mtitle = new Title();

                            mtitle.setObjectId(objectId);
                            mtitle.setItemName(title);
                            mtitle.setParseObject(pObject);

                            spinnerItems.add(mtitle);
                            // Overwritten on every row, so the last row's objectId in index order
                            // is the value left for later use.
                            objectIDsAccountType = pObject.getObjectId();
                        }
                        // Starts the responder load. This call, not the placeholder list, drives
                        // the rest of the chain.
                        loadResponderSpinnerClick("all");

                        ArrayAdapter<Title> spinnerArrayAdapter = new ArrayAdapter<Title>(
                                Emergency_RCRC.this,
                                android.R.layout.simple_list_item_1,
                                spinnerItems); // Initializing Spinner Adapter
                    }
                } else {
                    // Something went wrong.

                    int errorCode = e.getCode();

                    // Same three error codes as the button query, each mapped to one connection
                    // toast. Other codes show nothing.
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
                            Toast.makeText(
                                    getBaseContext(),
                                    getString(R.string.internet_connection_has_some_problem),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(
                                    getBaseContext(),
                                    getString(R.string.internet_connection_has_some_problem),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(
                                    getBaseContext(),
                                    getString(R.string.internet_connection_has_some_problem),
                                    Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Renders an inflated view into a bitmap for use as a marker icon. context must be an Activity
     * because of the cast.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT));
        // A raw pixel count carries no MeasureSpec mode bits, which means UNSPECIFIED, so on a
        // 1080x1920 screen the view measures to its own wrap-content size, not to the screen.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap uses the measured size and not the screen-size layout bounds, so it is only
        // as large as the marker content.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @Override
    public void onMapLongClick(LatLng arg0) {
    }

    @Override
    public void onMapClick(LatLng arg0) {

    }

    /**
     * Fetches the rate and description for the user's area from getResponderRate. The request
     * coordinates come from locationPubnubIniti's current fix, and the method returns silently
     * when that fix is missing.
     */
    public void UpdateFeeObject(double lat, double lon) {
        // Update Rate label Rate
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
            params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
            Log.e("Latitude ===>", "" + locationPubnubIniti.getsMY_LOCATION().getLatitude());
            Log.e("Longitude ===>", "" + locationPubnubIniti.getsMY_LOCATION().getLongitude());
        } catch (NullPointerException nex) {

            return;

        } catch (Exception nex) {

            return;
        }
        try {
            ParseCloud.callFunctionInBackground("getResponderRate", params,
                    new FunctionCallback<ParseObject>() {

                        @Override
                        public void done(ParseObject object, ParseException e) {

                            // A non-null object with no error updates the labels. A non-null
                            // object with an error goes to serviceNotAvailableDialog. A null
                            // object, with or without an error, dismisses the loading dialog and
                            // shows the coming-soon dialog.
                            if (object != null) {
                                if (e == null) {

                                    UpdateRateLbl(object);
                                } else { // EXCEPTION

                                    serviceNotAvailableDialog(e);
                                }
                            } else {
                                try {
                                    dismissLoadingDialog();
                                    commingSoonDialog();
                                } catch (WindowManager.BadTokenException ex) {
                                    Toast.makeText(
                                            getBaseContext(),
                                            getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                            Toast.LENGTH_LONG).show();

                                    ex.printStackTrace();
                                } catch (NullPointerException ex) {
                                    Toast.makeText(
                                            getBaseContext(),
                                            getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                            Toast.LENGTH_LONG).show();

                                    ex.printStackTrace();
                                } catch (Exception ex) {

                                    ex.printStackTrace();

                                    Toast.makeText(
                                            getBaseContext(),
                                            getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        } catch (WindowManager.BadTokenException ex) {
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                    Toast.LENGTH_LONG).show();

            ex.printStackTrace();
        } catch (NullPointerException ex) {
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();

        } catch (ClassCastException ex) {
            commingSoonDialog();
        } catch (Exception ex) {

            ex.printStackTrace();
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows a non-cancellable dialog titled "Coming Soon..." with the service-unavailable text.
     * Every path that reaches it ends the screen when OK is tapped.
     */
    public void commingSoonDialog() {

        String msg = getString(R.string.redcross_service_is_not_available);


        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Coming Soon...");
        builder1.setCancelable(false);

        builder1.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // finish runs before the dialog is cancelled, so acknowledging the dialog
                        // always leaves the screen.
                        finish();
                        dialog.cancel();


                    }
                });

        // The message is set as a custom centered TextView at size 15, in sp, the default unit of
        // setTextSize, rather than through setMessage.
        TextView myMsg = new TextView(this);
        myMsg.setText(msg);
        myMsg.setTextSize(15);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        builder1.setView(myMsg);


        AlertDialog alert11 = builder1.create();

        alert11.show();

    }


    public void serviceNotAvailableDialog(ParseException e) {
        // The message is compared case-insensitively, and both branches show the same coming-soon
        // dialog. They differ only in which exceptions they catch around it.
        if (e.getMessage().equalsIgnoreCase("Service not available")) {

            try {
                commingSoonDialog();

            } catch (WindowManager.BadTokenException ex) {
                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                        Toast.LENGTH_LONG).show();

                ex.printStackTrace();
            } catch (NullPointerException ex) {
                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                        Toast.LENGTH_LONG).show();

                ex.printStackTrace();
            } catch (Exception ex) {

                ex.printStackTrace();

                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                        Toast.LENGTH_LONG).show();
            }
        } else {

            try {
                commingSoonDialog();

            } catch (WindowManager.BadTokenException ex) {
                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                        Toast.LENGTH_LONG).show();

                ex.printStackTrace();
            } catch (NullPointerException ex) {
                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                        Toast.LENGTH_LONG).show();

                ex.printStackTrace();
            } catch (ClassCastException ex) {

                ex.printStackTrace();

                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                        Toast.LENGTH_LONG).show();
            } catch (Exception ex) {

                ex.printStackTrace();
                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * r is fixed at 0, so the method always returns "FREE SERVICE" and never "N/A".
     */
    public static String GetAnyRate() {
        double r = 0;
        String rate = "N/A";

        if (r == 0) {
            try {
                rate = "FREE SERVICE";
            } catch (Exception ex) {
            }
        }

        return rate;
    }

    /**
     * Caches the rate object in the static field used by SendAlert_NearByUsers and onCreate, then
     * enables the request button.
     */
    public void UpdateRateLbl(ParseObject object) {
        sendingParseObjectForResponder = object;
        btnRequestEmergency.setEnabled(true);

        // Store description and currency in preferences

        try {

            // The description is stored only when present, and the earlier preference value is
            // left as it was otherwise.
            if (object.has("description")) {
                preferenceEditor = preferenceSettings.edit();
                preferenceEditor.putString("description", object.getString("description"));
                preferenceEditor.commit();
            }
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        } catch (ClassCastException nex) {

            commingSoonDialog();

        } catch (Exception nex) {
            nex.printStackTrace();
        }

        try {
            dismissLoadingDialog();

            if (object.has("emergencyRate")) {
                String currencyString = "";
                String angleFormated = "";
                double rate = object.getDouble("emergencyRate");

                // A rate of 0 shows " FREE SERVICE" and leaves angleFormated empty. Otherwise 25
                // formats as "25.00" and 0.75 as ".75".
                if (rate == 0) {
                    txtCharges.setText(" FREE SERVICE");
                } else {
                    DecimalFormat df = new DecimalFormat("#.00");
                    angleFormated = df.format(rate);
                    txtCharges.setText("" + angleFormated);

                }

                try {

                    currencyString = object.getParseObject("currency")
                            .get("symbol").toString();
                    txtCurrency.setText(currencyString);

                    // The formatted amount is stored under the key "currency" and the symbol under
                    // "symbol". For a free service, "currency" is stored as an empty string.
                    preferenceSettings = getPreferences(PREFERENCE_MODE_PRIVATE);
                    preferenceEditor = preferenceSettings.edit();
                    preferenceEditor.putString("currency", angleFormated);
                    preferenceEditor.putString("symbol", currencyString);
                    preferenceEditor.commit();

                } catch (IllegalArgumentException ex) {

                    ex.printStackTrace();
                } catch (NullPointerException ex) {

                    ex.printStackTrace();
                } catch (ClassCastException nex) {

                    commingSoonDialog();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }


        } catch (NullPointerException nex) {
            nex.printStackTrace();
        } catch (ClassCastException nex) {

            commingSoonDialog();

        } catch (Exception nex) {
            nex.printStackTrace();
        }

    }

    /**
     * Builds and sends the alertRedCrossResponder request. It needs a location fix from
     * locationPubnubIniti and a cached rate object; with no fix it shows a toast, and with no rate
     * object it does nothing.
     */
    @SuppressWarnings("deprecation")
    public void SendAlert_NearByUsers() {

        if (locationPubnubIniti.getsMY_LOCATION() == null) {
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.you_gps_position_is_not_fixed_please_check_your_gps_option_in_mobile_settings),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (sendingParseObjectForResponder != null) {
                try {

                    // Cleared before the parameters are built. Any exception while building them
                    // goes to the catches below, which finish the activity with the gate still
                    // false until the next onCreate.
                    oneTimeResponderRequestAtATime = false;
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userid", ParseUser.getCurrentUser().getObjectId());

                    params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION()
                            .getLatitude());
                    params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION()
                            .getLongitude());

                    String currencyString = sendingParseObjectForResponder
                            .getParseObject("currency").get("symbol")
                            .toString();
                    double rate = sendingParseObjectForResponder
                            .getDouble("emergencyRate");

                    params.put("currencyId", sendingParseObjectForResponder
                            .getParseObject("currency").getObjectId());
                    params.put("amount", rate);


                    String desc = " ";
                    if (sendingParseObjectForResponder.containsKey("description")) {
                        desc = sendingParseObjectForResponder
                                .getString("description");
                    }

                    // Sent as the string "true" or "false" rather than a boolean, and it is
                    // "false" whenever the key is absent.
                    String isPaid = "false";
                    if (sendingParseObjectForResponder.containsKey("isPaid")) {

                        if (sendingParseObjectForResponder.getBoolean("isPaid")) {
                            isPaid = "true";

                        }

                    }

                    params.put("isPaid", isPaid);
                    params.put("description", desc);

                    params.put("currencySymbol", currencyString);
                    params.put("responderName", "");
                    params.put("accountType", "all");
                    params.put("type", RequestType);

                    // The rate object must hold country and state pointers; a missing one throws a
                    // NullPointerException and closes the screen. The object's own objectId is
                    // sent as "city".
                    params.put("country", sendingParseObjectForResponder
                            .getParseObject("country").getObjectId());
                    params.put("state", sendingParseObjectForResponder
                            .getParseObject("state").getObjectId());
                    params.put("city",
                            sendingParseObjectForResponder.getObjectId());


                    try {
                        showLoadingDialog();
                    } catch (IllegalArgumentException nex) {

                    } catch (Exception nex) {

                    }
                    // On success, the reply is cut at its last '-' to get the request channel, so
                    // "req-XYZ" gives "XYZ". With no '-', lastIndexOf returns -1 and the whole
                    // string is used.
                    ParseCloud.callFunctionInBackground(
                            "alertRedCrossResponder", params,
                            new FunctionCallback<String>() {

                                @Override
                                public void done(String object,
                                                 com.parse.ParseException e) {
                                    if (e == null) {
                                        ResponderWaitingScreen.dontShowWaitingThing = false;
                                        Toast.makeText(Emergency_RCRC.this, "Your request is sent", Toast.LENGTH_SHORT).show();
                                        ResponderWaitingScreen.txtTitleString = getString(R.string.emergency_rcrc);

                                        // startActivity only queues the launch, so requestID, set
                                        // just below in this same main-thread callback, is already
                                        // assigned when ResponderWaitingScreen starts.
                                        startActivity(new Intent(Emergency_RCRC.this, ResponderWaitingScreen.class));
                                        int i = object.lastIndexOf("-");
                                        String channel = object.substring(i + 1);
                                        ResponderWaitingScreen.requestID = channel;
                                        ResponderRatingScreen.redCross = true;
                                        ChatUtils.peapreToConnectToRequestGroupChat(
                                                getBaseContext(), channel);

                                        try {

                                            dismissLoadingDialog();
                                        } catch (IllegalArgumentException nex) {

                                        } catch (Exception nex) {

                                        }
                                        finish();

                                    } else {
                                        // A failed send reopens the gate so the user can tap the
                                        // button again.
                                        oneTimeResponderRequestAtATime = true;
                                        dismissLoadingDialog();
                                        Toast.makeText(
                                                getBaseContext(),
                                                getString(R.string.internet_connection_has_some_problem),
                                                Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                } catch (NullPointerException nex) {
                    // Any failure while building the request, including running out of memory,
                    // logs a message and closes the screen.
                    Log.e("NullPo", " THis finish is called");
                    finish();
                } catch (IllegalArgumentException nex) {
                    Log.e("IllegalA", " THis finish is called");
                    finish();
                } catch (OutOfMemoryError nex) {
                    Log.e("OutOfMemoryError ===>", " THis finish is called");
                    finish();
                } catch (Exception nex) {


                    Log.e("Exception ===>", " THis finish is called");
                    finish();
                }
            }
        }
    }

    /**
     * Countdown used only as a timeout for the loading dialog. onFinish dismisses it and swallows
     * every exception, and onTick does nothing.
     */
    public class CounterClass extends CountDownTimer {

        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            try {
                dismissLoadingDialog();
            } catch (NullPointerException nex) {

            } catch (IllegalFormatException e) {

            } catch (RuntimeException e) {

            } catch (Exception nex) {

            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    protected void showMessageToast(String message, String channel, boolean isOtherUser) {
        try {
            // Uses the first whitespace-separated token of the channel, so "Responder abc" gives
            // "Responder". A channel with leading whitespace gives an empty first token, which
            // matches nothing.
            String[] splited = channel.split("\\s+");


            // Nine prefixes are checked case-insensitively, and every match shows the same
            // notification. An unmatched token shows nothing at all.
            if (splited[0].equalsIgnoreCase("CyviRo")) {

                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);
            } else if (splited[0].equalsIgnoreCase("Virtual")) {

                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);
            } else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {

                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);
            } else if (splited[0].equalsIgnoreCase("Responder")) {
                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);

            } else if (splited[0].equalsIgnoreCase("Emergency")) {

                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);
            } else if (splited[0].equalsIgnoreCase("Medical")) {

                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);
            } else if (splited[0].equalsIgnoreCase("Ask")) {

                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);
            } else if (splited[0].equalsIgnoreCase("Request")) {

                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);
            } else if (splited[0].equalsIgnoreCase("your")) {

                ChatUtils.showNotificationMessage(Emergency_RCRC.this, message);
            }

        } catch (NullPointerException nex) {
            // A null channel lands here and falls back to showing the message as a chat message on
            // that channel.
            ChatUtils.showChatMessage(Emergency_RCRC.this, message, channel, isOtherUser);
            System.out.print(nex.getMessage());

        } catch (ArrayIndexOutOfBoundsException nex) {
            ChatUtils.showChatMessage(Emergency_RCRC.this, message, channel, isOtherUser);
            System.out.print(nex.getMessage());
        } catch (Exception nex) {
            ChatUtils.showChatMessage(Emergency_RCRC.this, message, channel, isOtherUser);
            System.out.print(nex.getMessage());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home button, acts as Back.
        Emergency_RCRC.this.onBackPressed();

        return true;
    }


    @Override
    public void onPause() {

        super.onPause();

        // Pairs with connect in onResume, so the tracker runs only while the activity is in the
        // foreground.
        if (locationTracker != null) {
            locationTracker.disConnect();
        }


    }
}
