/*
 * Runs the emergency responder request screen. It centres a map on the user, asks the
 * getNearestResponders cloud function for nearby responders and draws them as markers. It then
 * shows the price and currency of a responder rate object and, on a button tap, sends an
 * alertResponder request before moving to the waiting screen. The position comes from the shared
 * LocationPubnubIniti singleton, falling back to the map's own location updates. The rate object
 * sits in a static field, so it lasts between openings and is fetched through getResponderRate
 * only when absent. A 30-second countdown closes the screen unless the responder reply arrives
 * first.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.android.gms.maps.model.Marker;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import cyviro.framework.BaseActivity;

import org.w3c.dom.Document;

public class EmergencyActivity extends BaseActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

    /**
     * Location request settings kept by the class: an update interval of 8000 ms, a fastest
     * interval of 16 ms and high-accuracy priority. Being static and final, it is built once when
     * the class loads and shared by every instance.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(8000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Rate object for the user's area, as returned by getResponderRate and stored by
     * UpdateRateLbl. onCreate reads it to fill the price and currency labels, loadResponder skips
     * the rate fetch when it is set, and SendAlert_NearByUsers builds its request from it. Because
     * it is static, a value from an earlier opening of this screen is still present in a later
     * one, so that opening shows the stored rate without waiting for the cloud.
     */
    public static ParseObject sendingParseObjectForResponder;

    /**
     * Gate for the request button, shared across instances because it is static. onCreate sets it
     * to true each time the screen opens, which reopens it even if an earlier instance left it
     * closed.
     */
    public static boolean oneTimeResponderRequestAtATime;
    /**
     * Set to false in onCreate; if it is true when onResume runs, the screen closes at once. It is
     * public and static, so code outside this class can set it between onCreate and a later
     * onResume.
     */
    public static boolean fromRatingCompleted;

    /**
     * Map handle, null until the onMapReady callback delivers it. setUpMapIfNeeded treats null as
     * not ready and asks again, so onCreate and onResume can both request the map before the first
     * callback arrives.
     */
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private SharedPreferences preferenceSettings;
    private SharedPreferences.Editor preferenceEditor;
    public AlertDialog alert;

    Button btnRequestEmergency;
    TextView txtCharges, txtCurrency, txtDescription;
    /**
     * Created once by setUpLocationClientIfNeeded during onResume. connect at the end of onResume
     * and disConnect in onPause bracket the time the screen is in the foreground.
     */
    private MyLocationTracker locationTracker;
    /**
     * Fix the camera was last moved to; null until the first fix moves the camera. Distances in
     * onLocationFound are measured from this value.
     */
    private Location lastLocation = null;
    boolean connectionStatus = false;
    /**
     * One options object reused for every responder marker; each turn of the loop in loadResponder
     * overwrites its position and icon before adding the marker.
     */
    final MarkerOptions markerOptions = new MarkerOptions();
    /**
     * Position sent to getNearestResponders. It is written by onMapReady from the map and the
     * singleton, by the tracker's fixes and by the map's location listener, so loadResponder sends
     * whichever of these wrote last.
     */
    double latitude, longitude;
    boolean isVisible = true;
    /**
     * True until responders are first loaded. The onMapReady path and the listener from
     * googleMapApiCall both test it and set it to false before calling loadResponder, and nothing
     * sets it back to true, so responders are requested at most once per instance even when two
     * map callbacks arrive.
     */
    boolean locUpdateflag = true;
    /**
     * Shared position holder. getsMY_LOCATION supplies the coordinates for the rate lookup and the
     * alert request, and a NaN latitude there is read as no fix yet.
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
    private long lastUpdateTime = 0;
    private long blinkStart = 0;
    private static final int BLINK_DURATION = 350;
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * 30-second timeout started in onCreate. If it runs out, CounterClass closes the screen;
     * loadResponder cancels it as soon as the getNearestResponders reply arrives, whether that
     * reply is a success or an error.
     */
    CounterClass timer;
    Animation animFadein;
    RelativeLayout rippleBackground1;
    Context ctx;
    DocumentBuilder documentBuilder;
    Document document;
    Location location;
    boolean isRepair, isHospital, isMetro, isAirport, isPharmacy, isBusStation, isGas, isPolice, isPublicToilet, isBusStop;

    /**
     * Undoes the two registrations made in onStart. Keep the two methods paired, since Android
     * throws IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    @Override
    protected void onStop() {
        unregisterReceiver(notReceiver);
        unregisterReceiver(showToastReceiver);
        Log.e("unreg", "Emerg");
        super.onStop();
    }

    /**
     * Request type sent as the type parameter of alertResponder.
     */
    String RequestType = "Responder";
    /**
     * Parameter map for alertResponder, filled by SendAlert_NearByUsers. As a field it survives a
     * failed attempt, and the same keys are written again on the next try, replacing the old
     * values. loadResponder and UpdateFeeObject declare their own local maps with this name.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();

    /**
     * Builds the screen in a fixed order: preferences first, since UpdateRateLbl writes to them,
     * then the map request, the ripple animation, the 30-second timeout and the labels. With a
     * stored rate object the price shows at once. Without one, a loading dialog stays up until
     * UpdateRateLbl, an error reply or the timeout dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency);

        // Mode 0 is Context.MODE_PRIVATE. getPreferences returns a file tied to this activity,
        // where UpdateRateLbl keeps the description, the formatted rate and the currency symbol.
        preferenceSettings = getPreferences(PREFERENCE_MODE_PRIVATE);
        setUpMapIfNeeded();

        fromRatingCompleted = false;
        btnRequestEmergency = (Button) findViewById(R.id.btnRequestEmergency);
        // A null transformation method shows the button label as written instead of in capitals.
        btnRequestEmergency.setTransformationMethod(null);
        // This local variable shadows the field of the same name, so the field is not set here.
        // The animation starts only if it is not already running.
        RippleAnimation rippleBackground1 = (RippleAnimation) findViewById(R.id.content);
        if (!rippleBackground1.isRippleAnimationRunning()) {
            rippleBackground1.startRippleAnimation();
        }
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtCurrency = (TextView) findViewById(R.id.txtCurrency);
        txtCharges = (TextView) findViewById(R.id.txtCharges);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // 30000 ms in total with 1000 ms ticks. onTick is empty, so only the finish at 30 s has an
        // effect.
        timer = new CounterClass(30000, 1000);
        timer.start();
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oneTimeResponderRequestAtATime = true;
        try {
            if (sendingParseObjectForResponder != null) {
                // The currency symbol comes from the object's currency pointer. A missing pointer
                // throws here, and the catches below leave the labels as the layout has them.
                txtCurrency.setText(sendingParseObjectForResponder.getParseObject("currency").get("symbol").toString());
                double rate = sendingParseObjectForResponder.getDouble("emergencyRate");
                // A rate of zero shows the text " FREE SERVICE" with its leading space. Any other
                // rate is formatted with "#.00", which gives two decimals but no forced integer
                // digit: 12.5 becomes 12.50 and 0.5 becomes .50.
                txtCharges.setText(rate == 0 ? " FREE SERVICE" : new DecimalFormat("#.00").format(rate));
                sendingParseObjectForResponder.getString("description");
                // The description shown is a fixed string resource, not the object's own
                // description text.
                txtDescription.setText(R.string.your_request_for_emergency_medical_responder_will_be_initiated_nemergency_response_will_be_provided_by_the_nearest_doctor_nnurse_or_emt_cost_of_medicines_if_used_will_be_extra);
            } else {
                // No rate yet, so the loading dialog stays up while loadResponder runs and fetches
                // the rate through UpdateFeeObject.
                showLoadingDialogCancel();
            }
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
        }
        btnRequestEmergency.setEnabled(true);
        btnRequestEmergency.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap sends a request only when a rate object exists and the gate is open;
                // otherwise it is ignored with no feedback.
                if (null != sendingParseObjectForResponder && oneTimeResponderRequestAtATime)
                    SendAlert_NearByUsers();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here. The tracker must exist before connect is called, so
     * setUpLocationClientIfNeeded runs first. finish does not return early, so connect still runs
     * after a rating-complete close, and the onPause that follows disconnects the tracker again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
        if (fromRatingCompleted) {
            finish();
        }

        locationTracker.connect();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationTracker != null)
            locationTracker.disConnect();

    }

    /**
     * Registers the two receivers that onStop unregisters, using the notification and toast
     * actions defined in Constants. Any exception during registration is swallowed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            registerReceiver(notReceiver, new IntentFilter(Constants.sNOTIFICATION));
            registerReceiver(showToastReceiver, new IntentFilter(Constants.sNOTIFICATION_TOAST));
            Log.e("reg", "Rec_Emerg");
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }


    /**
     * On API 19 and up, the LOCATION_MODE setting decides. 0 is LOCATION_MODE_OFF, and since
     * locationMode starts at 0, a missing setting also counts as off. Below API 19, the list of
     * allowed providers decides: a value such as gps,network means enabled, while an empty or null
     * string means disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        boolean isEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF || locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                isEnabled = false;
            }
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isEnabled;
    }

    /**
     * Countdown that closes the screen when it runs out. onFinish dismisses the loading dialog
     * first and then finishes, swallowing any exception so that a timeout firing while the screen
     * is already closing does not crash.
     */
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            try {
                dismissLoadingDialog();
                finish();
            } catch (NullPointerException ex) {
            } catch (IllegalFormatException e) {
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Requests the map only while mMap is null. The request is asynchronous, so a call from
     * onResume before the first callback registers a second callback; locUpdateflag stops both
     * from loading responders.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {

            mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapEmergency));
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (mMap != null) {
                        mMap.setOnMapClickListener(EmergencyActivity.this);
                        // setMyLocationEnabled needs the location permission to be granted;
                        // without it the map throws a SecurityException.
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(false);
                        mMap.setIndoorEnabled(true);
                        mMap.setMapType(mMap.MAP_TYPE_NORMAL);
                        mMap.setTrafficEnabled(true);
                        // getMyLocation can be null right after the map is ready, so the
                        // coordinates are taken only when a location is present.
                        Location userLocation = mMap.getMyLocation();
                        if (null != userLocation) {
                            latitude = userLocation.getLatitude();
                            longitude = userLocation.getLongitude();
                        }
                        try {
                            // NaN marks a position holder with no fix yet. A null location throws
                            // instead, and the catches below send that case to the same fallback.
                            boolean isLatLogEmpty = Double.isNaN(locationPubnubIniti.getsMY_LOCATION().getLatitude());

                            if (!isLatLogEmpty) {

                                // Only the first ready callback loads responders; a second
                                // callback finds the flag already false and skips this block.
                                if (locUpdateflag) {
                                    locUpdateflag = false;
                                    latitude = locationPubnubIniti.getsMY_LOCATION().getLatitude();
                                    longitude = locationPubnubIniti.getsMY_LOCATION().getLongitude();

                                    try {
                                        loadResponder();
                                    } catch (ClassCastException cs) {
                                        Log.e("Class Cast Exception", "" + cs);
                                    } catch (Exception cs) {
                                        Log.e("Class Cast Exception", "" + cs);
                                    }
                                }
                            } else {
                                googleMapApiCall();
                            }

                        } catch (NumberFormatException e) {
                            googleMapApiCall();
                        } catch (IllegalArgumentException ex) {
                            googleMapApiCall();
                        } catch (NullPointerException ne) {
                            googleMapApiCall();
                        } catch (Exception e) {
                            googleMapApiCall();
                        }

                    }
                    mMap.setOnMapClickListener(EmergencyActivity.this);
                }
            });
            // Shows the map view right away, while the map itself is still being prepared in the
            // background.
            mMapFragment.getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the location tracker once. Each fix it reports may refresh the stored position and
     * the camera, following the rules traced in the steps below.
     */
    private void setUpLocationClientIfNeeded() {
        if (locationTracker == null) {
            locationTracker = new MyLocationTracker(EmergencyActivity.this) {

                public void onLocationFound(Location location) {

                    // diff stays 0 on the first fix, so the camera check below passes because
                    // lastLocation is null, not because of distance. From the second fix on,
                    // distanceTo gives metres and stopTracking is called.
                    float diff = 0;
                    if (lastLocation != null) {
                        diff = location.distanceTo(lastLocation);
                        locationTracker.stopTracking();
                    }
                    Log.e("locationListener ===>", "onLocationChanged()");
                    // Replaces the position only when the stored latitude is above 0. With
                    // latitude still at its default 0, or at a negative value, nothing changes
                    // here; with 19.07 stored, the new fix is taken. The camera block below writes
                    // the position anyway whenever it moves the camera.
                    Double latt = latitude;
                    try {
                        if (latt > 0) {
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

                    // Move the camera on the first fix or after moving more than 5 metres
                    if (mMap != null && (lastLocation == null || diff > 5)) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLng)      // Sets the center of the map to location user
                                .zoom(12)                   // Sets the zoom
                                .bearing(0)
                                .tilt(45)
                                .build();                   // Creates a CameraPosition from the builder

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

                        // The camera first jumps to zoom 14 on the fix, then animates over 2000 ms
                        // to the position built above: zoom 12, bearing 0, tilt 45 degrees.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
                        mMap.animateCamera(cameraUpdate, 2000, null);
                        // lastLocation changes only when the camera moves, so distance is measured
                        // from the last camera target, not the last fix. If fixes keep arriving 3
                        // m apart along a line, the first moves the camera, the second (3 m away)
                        // does not, and the third (6 m from the first) does.
                        lastLocation = location;

                        Log.e("CameraPosition ===>", "onLocationChanged()");
                    }
                }
            };
        }
    }


    /**
     * Fallback used when the singleton has no fix: it listens to the map's own my-location
     * updates. The first update, while locUpdateflag is still true, stores its coordinates and
     * loads responders. Later updates fail the flag test and do nothing, though the listener stays
     * registered. It needs mMap to be set, which holds for its caller, onMapReady.
     */
    public void googleMapApiCall() {
        GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                Log.e("googleMapApiCall ===>", "location.getLatitude(), location.getLongitude()");
                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                if (locUpdateflag) {
                    locUpdateflag = false;
                    latitude = loc.latitude;
                    longitude = loc.longitude;
                    try {
                        loadResponder();
                        Log.e("googleMapApiCall ===>", "loadResponder()");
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
     * Asks the getNearestResponders cloud function for responders near the stored position and
     * draws one marker per result. Any reply cancels the timeout. On success it goes on to fetch
     * the rate through UpdateFeeObject unless a rate object is already held; on an error reply it
     * closes the screen.
     */
    public void loadResponder() {

        try {
            // A local map, separate from the params field used for the alert request.
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The request uses the fix that triggered it, held in the latitude and longitude fields.
            params.put("GeoLat", latitude);
            params.put("GeoLong", longitude);
            // With no current user, the call throws here and the outer catch swallows it. No
            // request is made, and the 30 s timer later closes the screen.
            params.put("userid", ParseUser.getCurrentUser().getObjectId());

            mMapFragment.getView().setVisibility(View.VISIBLE);
            // The reply is typed as a list of objects. A reply of another shape surfaces as a
            // ClassCastException inside done, which the catches below handle.
            ParseCloud.callFunctionInBackground("getNearestResponders", params, new FunctionCallback<ArrayList<ParseObject>>() {
                public void done(ArrayList<ParseObject> object, ParseException e) {
                    if (e == null) {

                        try {
                            try {
                                // Once this runs, the 30 s timeout can no longer close the screen;
                                // from here only the reply handling decides whether it closes.
                                timer.cancel();
                                // Each result must carry a userLocation geopoint. An empty list
                                // draws nothing and moves on to the rate step. A result without
                                // the geopoint throws a NullPointerException, which the catch for
                                // the loop turns into a toast and a close.
                                for (int i = 0; i < object.size(); i++) {
                                    double lat_ = object.get(i).getParseGeoPoint("userLocation").getLatitude();
                                    double lng_ = object.get(i).getParseGeoPoint("userLocation").getLongitude();
                                    LatLng latLng = new LatLng(lat_, lng_);
                                    markerOptions.position(latLng);
                                    LayoutInflater inflater = (LayoutInflater) EmergencyActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // The marker view is inflated and rendered to a bitmap on
                                    // every turn, giving one bitmap per responder.
                                    View customMarkerView = inflater.inflate(R.layout.custom_marker_layout_new_responder_points, null);
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(EmergencyActivity.this, customMarkerView)));
                                    mMap.getUiSettings().setZoomControlsEnabled(true);
                                    Marker marker = mMap.addMarker(markerOptions);
                                    marker.showInfoWindow();

                                }
                                try {
                                    // With a rate already held there is nothing more to fetch, so
                                    // done returns here.
                                    if (sendingParseObjectForResponder != null) {
                                        return;
                                    } else {
                                        // UpdateFeeObject builds its request by reading the
                                        // singleton's position again inside.
                                        UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(), locationPubnubIniti.getsMY_LOCATION().getLongitude());
                                    }
                                } catch (WindowManager.BadTokenException ex) {
                                    Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                    ex.printStackTrace();
                                } catch (NullPointerException ex) {
                                    Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                    ex.printStackTrace();
                                } catch (ClassCastException nex) {
                                    Log.e("loadResponder ===>", "" + nex.getMessage());
                                    String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
                                    builder1.setTitle(getString(R.string.coming_soon));
                                    builder1.setCancelable(false);
                                    builder1.setNeutralButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                    dialog.cancel();
                                                }
                                            });
                                    TextView myMsg = new TextView(EmergencyActivity.this);
                                    myMsg.setText(msg);
                                    myMsg.setTextSize(15);
                                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                    builder1.setView(myMsg);
                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();
                                    finish();
                                    nex.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException caught) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                finish();
                            } catch (ClassCastException caught) {
                                Log.e("loadResponder ===>", "" + caught.getMessage());
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                finish();
                                caught.printStackTrace();
                            } catch (Exception caught) {
                                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (NullPointerException caught) {
                            Log.e("loadResponder ===>", "" + caught.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            finish();
                            caught.printStackTrace();
                        } catch (ClassCastException caught) {
                            Log.e("loadResponder ===>", "" + caught.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            finish();
                            caught.printStackTrace();
                        } catch (RuntimeException caught) {
                            Log.e("loadResponder ===>", "" + caught.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            finish();
                            caught.printStackTrace();
                        } catch (Exception caught) {
                            Log.e("loadResponder ===>", "" + caught.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            finish();
                            caught.printStackTrace();
                        }
                    } else {

                        // On an error reply the timeout is cancelled, the dialog dismissed and the
                        // screen closed before the toast. The toasts use the base context, so they
                        // still appear after finish. Connection failure, object not found and
                        // timeout share one message; other codes close the screen without one.
                        try {
                            timer.cancel();
                            int errorCode = e.getCode();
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
                                    break;
                            }
                        } catch (NullPointerException caught) {
                            Log.e("loadResponder ===>", "" + caught.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            finish();
                            caught.printStackTrace();
                        } catch (ClassCastException caught) {
                            Log.e("loadResponder ===>", "" + caught.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            finish();
                            caught.printStackTrace();
                        } catch (RuntimeException caught) {
                            Log.e("loadResponder ===>", "" + caught.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            finish();
                            caught.printStackTrace();
                        } catch (Exception caught) {
                            Log.e("loadResponder ===>", "" + caught.getMessage());
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            finish();
                            caught.printStackTrace();
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Renders an inflated view into a bitmap at the view's natural size. The screen's pixel sizes
     * go straight to measure as measure specs; small values such as 1080 carry no mode bits, so
     * they read as UNSPECIFIED and the view measures to its content. The bitmap uses that measured
     * size. The context must be an Activity, since it is cast to one to read the display metrics.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Map clicks reach this class through the listener set in onMapReady and, like long clicks,
     * are ignored.
     */
    @Override
    public void onMapLongClick(LatLng arg0) {

    }

    @Override
    public void onMapClick(LatLng arg0) {

    }

    /**
     * Fetches the responder rate for the singleton's position through getResponderRate. If that
     * position cannot be read, the method returns with no request sent. The reply is routed by the
     * returned object first. An object with no error goes to UpdateRateLbl, and an object with an
     * error goes to serviceNotAvailableDialog. No object at all, with or without an error,
     * dismisses the loading dialog and shows the coming-soon dialog.
     */
    public void UpdateFeeObject(double lat, double lon) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
            params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
            Log.e("Latitude ===>", "" + locationPubnubIniti.getsMY_LOCATION().getLatitude());
            Log.e("Longitude ===>", "" + locationPubnubIniti.getsMY_LOCATION().getLongitude());
        }
        catch (NullPointerException e)
        {
            return;
        }
        catch(Exception e)
        {
            return;
        }

        try {
            ParseCloud.callFunctionInBackground("getResponderRate", params, new FunctionCallback<ParseObject>() {

                public void done(ParseObject object, ParseException e) {
                    if (null != object) {


                        if (e == null) {

                            UpdateRateLbl(object);
                        } else {
                            serviceNotAvailableDialog(e);
                        }

                    } else {
                        try {
                            dismissLoadingDialog();
                            commingSoonDialog();
                        } catch (WindowManager.BadTokenException ex) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        } catch (NullPointerException ex) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }    catch (WindowManager.BadTokenException ex) {
    Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
    ex.printStackTrace();
}    catch (NullPointerException ex) {
    Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
    ex.printStackTrace();
} catch (ClassCastException nex) {
            Log.e("loadResponder ===>", "" + nex.getMessage());
            String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
            builder1.setTitle(getString(R.string.coming_soon));
            builder1.setCancelable(false);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });
            TextView myMsg = new TextView(EmergencyActivity.this);
            myMsg.setText(msg);
            myMsg.setTextSize(15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);
            AlertDialog alert11 = builder1.create();
            alert11.show();
            finish();
            nex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows the coming-soon dialog, which cannot be dismissed with back or an outside tap, with
     * its message in a centred 15 sp TextView. Unlike the copies in the catch blocks, it does not
     * call finish itself; the screen closes when the user taps OK.
     */
    public void commingSoonDialog() {
        String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
        builder1.setTitle(getString(R.string.coming_soon));
        builder1.setCancelable(false);
        builder1.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.cancel();
                    }
                });
        TextView myMsg = new TextView(EmergencyActivity.this);
        myMsg.setText(msg);
        myMsg.setTextSize(15);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        builder1.setView(myMsg);
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Shows the coming-soon dialog for an error that came back together with a rate object. Both
     * branches build the same dialog, so the message test changes only which exceptions get their
     * own catch, not what the user sees.
     */
    public void serviceNotAvailableDialog(ParseException e) {
        if (e.getMessage().equalsIgnoreCase("Service not available")) {
            try {
                String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
                builder1.setTitle(getString(R.string.coming_soon));
                builder1.setCancelable(false);
                builder1.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                dialog.cancel();
                            }
                        });
                TextView myMsg = new TextView(EmergencyActivity.this);
                myMsg.setText(msg);
                myMsg.setTextSize(15);
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                builder1.setView(myMsg);
                AlertDialog alert11 = builder1.create();
                alert11.show();
            } catch (WindowManager.BadTokenException ex) {
                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
            }
        } else {

            try {
                String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
                builder1.setTitle(getString(R.string.coming_soon));
                builder1.setCancelable(false);
                builder1.setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                dialog.cancel();
                            }
                        });
                TextView myMsg = new TextView(EmergencyActivity.this);
                myMsg.setText(msg);
                myMsg.setTextSize(15);
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                builder1.setView(myMsg);
                AlertDialog alert11 = builder1.create();
                alert11.show();
            } catch (WindowManager.BadTokenException ex) {
                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getBaseContext(), getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static String GetAnyRate() {
        String rate = "N/A";
        double r = 0;


        if (r == 0) {
            try {
                rate = "FREE SERVICE";
            } catch (Exception e) {
            }
        }
        return rate;
    }

    /**
     * Applies a rate object to the screen. It goes into the static field and the button is enabled
     * first, before any step that can throw, so a request can still be sent if the labels fail.
     * Then the description, rate and currency labels are updated and saved to preferences.
     */
    public void UpdateRateLbl(ParseObject object) {
        sendingParseObjectForResponder = object;
        btnRequestEmergency.setEnabled(true);
        try {
            // Only the presence of description matters for the label, which uses a fixed resource;
            // the object's own text is saved to preferences under description.
            if (object.has("description")) {
                txtDescription.setText(R.string.your_request_for_emergency_medical_responder_will_be_initiated_nemergency_response_will_be_provided_by_the_nearest_doctor_nnurse_or_emt_cost_of_medicines_if_used_will_be_extra);
                preferenceEditor = preferenceSettings.edit();
                preferenceEditor.putString("description", object.getString("description"));
                // commit writes the preferences synchronously on the calling thread and returns
                // whether the write succeeded.
                preferenceEditor.commit();
            }
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        }
        catch (ClassCastException nex) {
            Log.e("loadResponder ===>", "" + nex.getMessage());
            String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
            builder1.setTitle(getString(R.string.coming_soon));
            builder1.setCancelable(false);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });
            TextView myMsg = new TextView(EmergencyActivity.this);
            myMsg.setText(msg);
            myMsg.setTextSize(15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);
            AlertDialog alert11 = builder1.create();
            alert11.show();
            finish();
            nex.printStackTrace();
        }catch (Exception nex) {
            nex.printStackTrace();
        }

        try {
            // The loading dialog is dismissed before the rate is read, so it goes away even when
            // the object has no emergencyRate.
            dismissLoadingDialog();
            if (object.has("emergencyRate")) {
                String angleFormated = "";
                // For example, 0 shows " FREE SERVICE" and leaves angleFormated empty, 25 shows
                // 25.00, and 7.456 shows 7.46, rounded to two places.
                double rate = object.getDouble("emergencyRate");
                if (rate == 0) {
                    txtCharges.setText(" FREE SERVICE");
                } else {
                    DecimalFormat df = new DecimalFormat("#.00");
                    angleFormated = df.format(rate);
                    txtCharges.setText("" + angleFormated);
                }

                try {
                    String currencyString = object.getParseObject("currency").get("symbol").toString();
                    txtCurrency.setText(currencyString);
                    // Reloads the same activity preferences that onCreate opened.
                    preferenceSettings = getPreferences(PREFERENCE_MODE_PRIVATE);
                    preferenceEditor = preferenceSettings.edit();
                    // The key currency holds the formatted rate, not a currency: 25.00 for a rate
                    // of 25, and an empty string for a free service. The symbol is stored under
                    // symbol.
                    preferenceEditor.putString("currency", angleFormated);
                    preferenceEditor.putString("symbol", currencyString);
                    preferenceEditor.commit();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (ClassCastException nex) {
                    Log.e("loadResponder ===>", "" + nex.getMessage());
                    String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
                    builder1.setTitle(getString(R.string.coming_soon));
                    builder1.setCancelable(false);
                    builder1.setNeutralButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    dialog.cancel();
                                }
                            });
                    TextView myMsg = new TextView(EmergencyActivity.this);
                    myMsg.setText(msg);
                    myMsg.setTextSize(15);
                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                    builder1.setView(myMsg);
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                    finish();
                    nex.printStackTrace();
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (NullPointerException nex) {
            nex.printStackTrace();
        }catch (ClassCastException nex) {
            Log.e("loadResponder ===>", "" + nex.getMessage());
            String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
            builder1.setTitle(getString(R.string.coming_soon));
            builder1.setCancelable(false);
            builder1.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });
            TextView myMsg = new TextView(EmergencyActivity.this);
            myMsg.setText(msg);
            myMsg.setTextSize(15);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder1.setView(myMsg);
            AlertDialog alert11 = builder1.create();
            alert11.show();
            finish();
            nex.printStackTrace();
        }catch (Exception nex) {
            nex.printStackTrace();
        }
    }

    /**
     * Sends the emergency request. It needs a fix in the singleton and a rate object: with no fix
     * it shows a GPS toast, and with no rate object it returns quietly. It builds the
     * alertResponder parameters, shows a loading dialog and queries the current user with
     * lastEmergencyRequest included. An open last request blocks the send with a dialog; otherwise
     * alertResponder is called, and on success the waiting screen starts.
     */
    public void SendAlert_NearByUsers() {
        if (null == locationPubnubIniti.getsMY_LOCATION()) {
            Toast.makeText(getBaseContext(), getString(R.string.you_gps_position_is_not_fixed_please_check_your_gps_option_in_mobile_settings), Toast.LENGTH_SHORT).show();
            return;
        }else if (null != sendingParseObjectForResponder) {


            try {
                // The flag is cleared before any network call, so further taps on the request
                // button do nothing. A failed user query sets it back to true, so the request can
                // be tried again on this screen.
                oneTimeResponderRequestAtATime = false;
                params.put("userid", ParseUser.getCurrentUser().getObjectId());
                params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
                params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
                // currencySymbol, currencyId and amount all come from the rate object. A missing
                // currency pointer throws here, and the catches at the end of the method close the
                // screen.
                String currencyString = sendingParseObjectForResponder.getParseObject("currency").get("symbol").toString();
                double rate = sendingParseObjectForResponder.getDouble("emergencyRate");
                params.put("currencyId", sendingParseObjectForResponder.getParseObject("currency").getObjectId());
                params.put("amount", rate);
                String desc = " ";
                if (sendingParseObjectForResponder.containsKey("description")) {
                    desc = sendingParseObjectForResponder.getString("description");
                }
                // isPaid goes to the cloud as the string true or false, not as a boolean. It is
                // true only when the object has isPaid set to true.
                String isPaid = "false";
                if (sendingParseObjectForResponder.containsKey("isPaid")) {
                    if (sendingParseObjectForResponder.getBoolean("isPaid")) {
                        isPaid = "true";
                    }
                }
                params.put("isPaid", isPaid);
                params.put("description", desc);
                params.put("currencySymbol", currencyString);
                params.put("type", RequestType);
                // country and state come from pointers on the rate object, while city is the rate
                // object's own objectId.
                params.put("country", sendingParseObjectForResponder.getParseObject("country").getObjectId());
                params.put("state", sendingParseObjectForResponder.getParseObject("state").getObjectId());
                params.put("city", sendingParseObjectForResponder.getObjectId());
                try {
                    showLoadingDialog();
                } catch (IllegalArgumentException ex) {
                } catch (NullPointerException e) {
                } catch (Exception e) {
                }
                ParseQuery<ParseUser> parseQuery = ParseUser.getQuery();
                // Including the lastEmergencyRequest pointer fetches that request with the user,
                // so its status can be read without a second query.
                parseQuery.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId()).include("lastEmergencyRequest");
                parseQuery.findInBackground(new FindCallback<ParseUser>() {

                    public void done(List<ParseUser> object, ParseException e) {
                        dismissLoadingDialog();
                        if (e == null) {

                            // An objectId match yields one user, so this body runs once. An empty
                            // list sends nothing and leaves the gate closed.
                            for (ParseObject pObject : object) {

                                // Status is compared ignoring case, so Open and OPEN also block a
                                // new request. A user with no lastEmergencyRequest goes straight
                                // to the send.
                                if (pObject.has("lastEmergencyRequest") &&
                                        pObject.getParseObject("lastEmergencyRequest").getString("status")
                                                .equalsIgnoreCase("open")
                                        ) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(EmergencyActivity.this);
                                    builder1.setTitle(getString(R.string.dear_user));
                                    builder1.setMessage(getString(R.string.your_last_emergency_request_is_open_you_can_not_send_another_request_unless_you_cancel_that_request));
                                    builder1.setCancelable(false);
                                    // The dialog cannot be dismissed with back or an outside tap.
                                    // Its single button opens the user's requests and closes this
                                    // screen, and the gate stays closed.
                                    builder1.setNeutralButton(getString(R.string.open_request),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    startActivity(new Intent(EmergencyActivity.this, MyRequestsActivity.class));
                                                    finish();
                                                }
                                            });
                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();
                                } else {
                                    ParseCloud.callFunctionInBackground("alertResponder", params, new FunctionCallback<String>() {
                                        public void done(String object, ParseException e) {
                                            if (e == null) {
                                                ResponderWaitingScreen.dontShowWaitingThing = false;
                                                ResponderWaitingScreen.txtTitleString = "Emergency Request";

                                                Toast.makeText(EmergencyActivity.this, "Your request is sent", Toast.LENGTH_SHORT).show();
                                                startActivity(new Intent(EmergencyActivity.this, ResponderWaitingScreen.class));
                                                // The channel is the part of the returned string
                                                // after its last hyphen, so a-b-c12 gives c12. A
                                                // string with no hyphen gives lastIndexOf -1, so the
                                                // whole string is used.
                                                String channel = object.substring(object.lastIndexOf("-") + 1);
                                                ResponderWaitingScreen.requestID = channel;
                                                ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(), channel);
                                                try {
                                                    dismissLoadingDialog();
                                                } catch (IllegalArgumentException ex) {
                                                } catch (NullPointerException expt) {
                                                } catch (Exception expt) {
                                                }
                                                finish();
                                            } else {

                                                // On failure the screen closes before the toast. The
                                                // three listed codes share one message, and other
                                                // codes close the screen without one.
                                                int errorCode = e.getCode();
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
                                                        break;
                                                }

                                            }
                                        }
                                    });
                                }
                            }

                        } else {
                            // The loading dialog was already dismissed at the top of done, so
                            // after this failure the button is live again on an idle screen.
                            oneTimeResponderRequestAtATime = true;
                            int errorCode = e.getCode();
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
                                    break;
                            }
                        }

                    }
                });
            } catch (NullPointerException e) {
                Log.e("NullPo", " THis finish is called");
                finish();
            } catch (IllegalArgumentException e) {
                Log.e("IllegalA", " THis finish is called");
                finish();
            } catch (OutOfMemoryError e) {
                Log.e("OutOfMemoryError ===>", " THis finish is called");
                finish();
            } catch (Exception e) {
                Log.e("Exception ===>", " THis finish is called");
                finish();
            }

        } else {
            return;
        }
    }

    /**
     * Routes an incoming message by the first whitespace-separated word of its channel, compared
     * ignoring case. A first word matching one of the nine listed words shows a notification;
     * anything else shows a chat message. For example, "Responder 42" gives a notification and
     * "room42" a chat message. " Ask x", with a leading space, splits to an empty first word and
     * also goes to chat. A null channel throws and is shown as chat.
     */
    @Override
    protected void showMessageToast(String msg, String channel, boolean isFromPeople) {
        try {
            String[] splited = channel.split("\\s+");
            if (splited[0].equalsIgnoreCase("CyviRo")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Virtual")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Responder")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Emergency")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Medical")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Ask")) {
                ChatUtils.showNotificationMessage(this, msg);
            } else if (splited[0].equalsIgnoreCase("Request")) {
                ChatUtils.showNotificationMessage(this, msg);
            }
            else if (splited[0].equalsIgnoreCase("your")) {
                ChatUtils.showNotificationMessage(this, msg);
            }else {
                ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
            }
        } catch (NullPointerException nex) {
            ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
            System.out.print(nex.getMessage());
        } catch (ArrayIndexOutOfBoundsException nex) {
            ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
            System.out.print(nex.getMessage());
        } catch (Exception ex) {
            ChatUtils.showChatMessage(this, msg, channel, isFromPeople);
            System.out.print(ex.getMessage());
        }
    }



    /**
     * Every menu item, including the home button, acts as back and closes the screen; returning
     * true marks the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return true;
    }

}
