/*
 * Lets the user choose a pickup point on a map, where the point is the current camera target
 * rather than a tapped spot. onResume loads the map asynchronously and starts a location tracker
 * whose first fix reveals the hidden map and flies to the user. Every camera move then stores the
 * target in the static latitude and longitude and fills the search field, by reverse geocoding or
 * from a chosen autocomplete suggestion. The Select button and Back copy address and coordinates
 * into static fields of the request screens, set RESULT_OK and finish.
 */
package cyviro;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyviro.R;

import helper.AutoLocationSearchUtil;
import helper.MyLocationTracker;

import cyviro.activities.AdvanceAmbulance;
import cyviro.activities.BasicAmbulance;
import cyviro.activities.Doctor_Request;
import cyviro.activities.HearseAmbulance;
import cyviro.activities.NearestDoctors;
import cyviro.activities.NeoNatalAmbulance;
import cyviro.activities.NurseRequest;
import cyviro.activities.PatientAttendant;
import cyviro.activities.PhysioRequest;
import cyviro.adapters.GooglePlacesAutocompleteAdapter;
import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

public class PickUpLocationAmbulance2 extends BaseActivity implements GoogleMap.OnMapClickListener {

    /**
     * Read once in onCreate to change the title, then reset to false, so a caller must set it
     * again before each opening that needs the other title.
     */
    public static boolean fromHomeCare = false;
    /**
     * Filled either from a chosen suggestion or by reverse geocoding on a camera move; until one
     * of these happens it stays null and Select hands on null.
     */
    String address;
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(99000)
            .setFastestInterval(36)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    MarkerOptions markerOptions = new MarkerOptions();
    public static boolean setLocationMap;
    /**
     * True means the next camera move should reverse-geocode its target; a suggestion pick sets it
     * false so that move keeps the suggestion's address, and each camera move sets it back to
     * true.
     */
    boolean isLocationSearchFromTextfiled = true;
    /**
     * Static, so the last camera target outlives this activity and is what Select and Back hand
     * on.
     */
    private static double latitude;
    private static double longitude;
    private String mUrlString;
    TextView txtTitle;
    /**
     * Last fix that moved the camera; a later fix moves it again only if it lies more than 5 m
     * away.
     */
    private Location lastLocation = null;
    AutoCompleteTextView edtAddressSearch;

    private MyLocationTracker locationTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_up_location);


        txtTitle = (TextView) findViewById(R.id.txtTitle);
        if(fromHomeCare){
            txtTitle.setText("Drop the pin");
        }
        fromHomeCare = false;
        Button locationButton = (Button) findView(R.id.btnSelect);
        edtAddressSearch = (AutoCompleteTextView) findView(R.id.edtAddressSearch);


        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callBackTo(address, latitude,
                        longitude);
            }
        });
        // Clearing the transformation keeps the label's case as written instead of a default such
        // as all caps.
        locationButton.setTransformationMethod(null);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });


        // Suggestions are requested only once at least four characters have been typed.
        edtAddressSearch.setThreshold(4);

        //clear the field and attach the autocomplete adapter on click
        edtAddressSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap empties the field, makes it editable again after the camera listener
                // disabled focus, and attaches a fresh adapter.
                edtAddressSearch.setText("");
                edtAddressSearch.setFocusable(true);
                edtAddressSearch.setFocusableInTouchMode(true);

                edtAddressSearch.setAdapter(new GooglePlacesAutocompleteAdapter(
                        PickUpLocationAmbulance2.this, R.layout.list_item));
                //set the listener to listen for autocomplete item selection
                edtAddressSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                        //Retrieve the item that was clicked on
                        AutoLocationSearchUtil item = (AutoLocationSearchUtil) adapterView.getItemAtPosition(position);

                        //Update the main label.
                        edtAddressSearch.setText(""
                                + item.address);
                        // Keeping the suggestion's own address here lets the camera move it
                        // triggers show this text instead of a reverse-geocoded one.
                        address = item.address;

                        double lati = item.location.lati;
                        double longi = item.location.longi;
                        LatLng latLng = new LatLng(lati, longi);
                        // Removes anything drawn on the map before the camera moves to the chosen
                        // place.
                        mMap.clear();
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                        // Set after the animation is started, and read when that camera move
                        // reports its target.
                        isLocationSearchFromTextfiled = false;
                    }
                });

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the map setup starts first, then the tracker is created if absent, and
        // connect needs that tracker to exist.
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
        locationTracker.connect();
    }



    private void setUpMapIfNeeded() {
        // mMap stays null until onMapReady runs, so a second onResume before then requests the map
        // again.
        if (mMap == null) {
            mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapNearestDoctors));
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.setOnMapClickListener(PickUpLocationAmbulance2.this);
                    if (mMap != null) {
                        mMap.setOnMapClickListener(PickUpLocationAmbulance2.this);
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.setIndoorEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(false);
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMap.setTrafficEnabled(true);
                        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition cameraPosition) {
                                // The camera target is the picked point, whether the camera moved
                                // from a drag, a location fix or a suggestion pick.
                                LatLng latLng = cameraPosition.target;
                                latitude = latLng.latitude;
                                longitude = latLng.longitude;

                                // Example: after a suggestion pick the flag is false, so this move
                                // keeps the suggestion's address; the flag then turns true and a
                                // later drag reverse-geocodes.
                                if (!isLocationSearchFromTextfiled) {

                                    // Turning focus off stops the field from being edited while it
                                    // shows the map's address; tapping the field re-enables it.
                                    edtAddressSearch.setFocusable(false);
                                    edtAddressSearch.setFocusableInTouchMode(false);
                                    edtAddressSearch.setText(address);
                                } else {
                                    // The helper takes longitude before latitude.
                                    address = GooglePlacesAutocompleteAdapter.getAddress(PickUpLocationAmbulance2.this, longitude,
                                            latitude);
                                    edtAddressSearch.setFocusable(false);
                                    edtAddressSearch.setFocusableInTouchMode(false);
                                    edtAddressSearch.setText(address);
                                }

                                isLocationSearchFromTextfiled = true;
                            }
                        });
                    }
                }
            });
            // The map stays hidden until the first location fix makes it visible.
            mMapFragment.getView().setVisibility(View.INVISIBLE);
        }

    }

    private void setUpLocationClientIfNeeded() {

        if (locationTracker == null) {
            locationTracker = new MyLocationTracker(this) {

                @Override
                public void onLocationFound(Location location) {
                    // Fixes that arrive before the map is ready are dropped, and tracking keeps
                    // running.
                    if (mMap == null) {
                        return;
                    }
                    // Example: the first fix has no lastLocation and moves the camera; the second
                    // stops tracking whatever its distance and moves the camera only if it is,
                    // say, 12 m away rather than 3 m.
                    float meterDistance = 0;
                    if (lastLocation != null) {
                        meterDistance = location.distanceTo(lastLocation);
                        locationTracker.stopTracking();
                    }
                    if (lastLocation == null || (lastLocation != null && meterDistance > 5)) {
                        LatLng latLng = new LatLng(location.getLatitude(),
                                location.getLongitude());
                        // Target at zoom 22, tilted 45 degrees, facing north.
                        CameraPosition cameraPosition = new CameraPosition(latLng, 22, 45, 0);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        try {
                            mMapFragment.getView().setVisibility(View.VISIBLE);
                        } catch (NullPointerException e) {
                            Log.e("NearestDocLoc== ", "mMapFragment");
                        }

                        // First jumps to zoom 14 over the fix, then animates over 2000 ms to the
                        // closer tilted view.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
                        mMap.animateCamera(cameraUpdate, 2000, null);
                        lastLocation = location;
                    }
                }

            };

        }
    }

    /**
     * Taps on the map do nothing; only the camera target sets the point.
     */
    @Override
    public void onMapClick(LatLng point) {
    }

    @Override
    public void onBackPressed() {
        // Back still hands on the current point, but only to BasicAmbulance, AdvanceAmbulance,
        // HearseAmbulance, NeoNatalAmbulance and Doctor_Request. It also sets
        // NearestDoctors.setLocationMap.
        // The Intent carries no extras; the data travels only through the static fields.
        Intent intent = new Intent();
        NearestDoctors.setLocationMap = true;
        BasicAmbulance.latitudeFloat_PickUp = (latitude);
        BasicAmbulance.longitudeFloat_PickUp = (longitude);

        BasicAmbulance.pickUpLocation = address;
        BasicAmbulance.pickState = true;
        AdvanceAmbulance.pickUpLocation = address;
        AdvanceAmbulance.pickState = true;
        AdvanceAmbulance.latitudeFloat_PickUp = (latitude);
        AdvanceAmbulance.longitudeFloat_PickUp = (longitude);
        HearseAmbulance.pickUpLocation = address;
        HearseAmbulance.pickState = true;
        HearseAmbulance.latitudeFloat_PickUp = (latitude);
        HearseAmbulance.longitudeFloat_PickUp = (longitude);
        NeoNatalAmbulance.pickUpLocation = address;
        NeoNatalAmbulance.pickState = true;
        NeoNatalAmbulance.latitudeFloat_PickUp = (latitude);
        NeoNatalAmbulance.longitudeFloat_PickUp = (longitude);
        Doctor_Request.pickUpLocation = address;
        Doctor_Request.pickState = true;
        Doctor_Request.latitudeFloat_PickUp = (latitude);
        Doctor_Request.longitudeFloat_PickUp = (longitude);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();

    }

    /**
     * The parameters shadow the fields of the same names, and the values go to eight request
     * screens, more than Back updates. If the block throws an Exception, it is logged and the
     * activity stays open with no result set.
     */
    public void callBackTo(String address,
                           double latitude, double longitude) {
        try {
            Intent intent = new Intent();
            BasicAmbulance.pickUpLocation = address;
            BasicAmbulance.pickState = true;
            BasicAmbulance.latitudeFloat_PickUp = (latitude);
            BasicAmbulance.longitudeFloat_PickUp = (longitude);
            AdvanceAmbulance.pickUpLocation = address;
            AdvanceAmbulance.pickState = true;
            AdvanceAmbulance.latitudeFloat_PickUp = (latitude);
            AdvanceAmbulance.longitudeFloat_PickUp = (longitude);
            HearseAmbulance.pickUpLocation = address;
            HearseAmbulance.pickState = true;
            HearseAmbulance.latitudeFloat_PickUp = (latitude);
            HearseAmbulance.longitudeFloat_PickUp = (longitude);
            NeoNatalAmbulance.pickUpLocation = address;
            NeoNatalAmbulance.pickState = true;
            NeoNatalAmbulance.latitudeFloat_PickUp = (latitude);
            NeoNatalAmbulance.longitudeFloat_PickUp = (longitude);
            PhysioRequest.pickUpLocation = address;
            PhysioRequest.pickState = true;
            PhysioRequest.latitudeFloat_PickUp = (latitude);
            PhysioRequest.longitudeFloat_PickUp = (longitude);
            NurseRequest.pickUpLocation = address;
            NurseRequest.pickState = true;
            NurseRequest.latitudeFloat_PickUp = (latitude);
            NurseRequest.longitudeFloat_PickUp = (longitude);
            Doctor_Request.pickUpLocation = address;
            Doctor_Request.pickState = true;
            Doctor_Request.latitudeFloat_PickUp = (latitude);
            Doctor_Request.longitudeFloat_PickUp = (longitude);
            PatientAttendant.pickUpLocation = address;
            PatientAttendant.pickState = true;
            PatientAttendant.latitudeFloat_PickUp = (latitude);
            PatientAttendant.longitudeFloat_PickUp = (longitude);

            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Logs.e("Exception", e.toString());
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnecting pairs with connect in onResume; the tracker is kept and reused on the next
        // resume.
        if (locationTracker != null) {
            locationTracker.disConnect();
        }
    }
}
