/*
 * Shows one location, passed in through intent extras, on a Google map with a custom pin. Three
 * buttons switch the map between normal, satellite and hybrid types, and a text link opens
 * directions from the device's location to that point. onCreate reads the extras into the static
 * coordinate fields and wires the buttons. onResume asks the fragment for the map, and the
 * map-ready callback configures it, drops the marker and moves the camera. The map handle stays
 * null until that callback runs, so each button handler checks it before changing the map type.
 */
package cyviro.map;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

import helper.LocationPubnubIniti;

import cyviro.framework.BaseActivity;

public class LocationActivity extends BaseActivity {

    /**
     * Static, so the values outlive this instance; onCreate overwrites them from the extras, and
     * both the marker and direction() read them.
     */
    public static double mLatitude = 0.0, mLongitude = 0.0;
    private String mName;
    Button btnStandard, btnSatellite, btnHybrid;
    TextView txtDirection;

    /**
     * Singleton that supplies the device's own position to direction().
     */
    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

    @Override
    protected void onStart() {
        // Publishes this activity through the shared sActivityLocation field while it is visible;
        // onDestroy sets the field back to null.
        sActivityLocation = this;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Removes markers and overlays from the map before the activity goes away; skipped if the
        // map never became ready.
        if (mMap != null) {
            mMap.clear();
        }
        sActivityLocation = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the intent has no extras, getExtras returns null and the resulting exception is
        // caught. The coordinates then keep their previous static values (0.0 on first launch) and
        // mName stays null.
        try {
            Bundle bundle = getIntent().getExtras();
            // A bundle without the key yields the default 0.0, which would place the pin at 0,0.
            mLatitude = bundle.getDouble("latitude");
            mLongitude = bundle.getDouble("longitude");
            mName = bundle.getString("name");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The view ids read below must exist in this layout, or findViewById returns null and the
        // listener setup throws.
        setContentView(R.layout.activity_my_loactions_maps);

        btnStandard = (Button) findViewById(R.id.btnStandardLoc);
        btnSatellite = (Button) findViewById(R.id.btnSatelliteLoc);
        btnHybrid = (Button) findViewById(R.id.btnHybridLoc);
        txtDirection = (TextView) findViewById(R.id.txtDirection);


        // The starting style marks Standard as selected, matching the normal map type set in
        // onMapReady.
        btnStandard.setBackgroundResource(R.drawable.btn_left_red_curved);
        btnStandard.setTextColor(Color.WHITE);
        btnStandard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnStandardView();
            }
        });

        btnSatellite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnSatelliteView();
            }
        });
        btnHybrid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnHybridView();
            }
        });
        txtDirection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                direction();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the home/up arrow, simply acts as back.
        onBackPressed();

        return true;
    }


    private GoogleMap mMap; // Null until the map is ready.

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but a new map request is made only while mMap is still null.
        setUpMapIfNeeded();
    }

    /**
     * Each of the three view handlers sets one map type and restyles all three buttons. The chosen
     * one gets a filled background and white text, and the other two get outlined backgrounds and
     * red text.
     */
    private void btnStandardView() {
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        btnStandard.setBackgroundResource(R.drawable.btn_left_red_curved);
        btnStandard.setTextColor(Color.WHITE);

        btnSatellite.setBackgroundResource(R.drawable.circle_textview_unfilled_red_curved);
        btnSatellite.setTextColor(Color.RED);
        btnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_red);
        btnHybrid.setTextColor(Color.RED);
    }

    private void btnSatelliteView() {
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        btnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_red);
        btnStandard.setTextColor(Color.RED);


        btnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_red);
        btnHybrid.setTextColor(Color.RED);

        btnSatellite.setBackgroundResource(R.drawable.circle_textview_filled_red);
        btnSatellite.setTextColor(Color.WHITE);
    }

    private void btnHybridView() {
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        btnHybrid.setBackgroundResource(R.drawable.btn_right_red_curved);
        btnHybrid.setTextColor(Color.WHITE);

        btnSatellite.setBackgroundResource(R.drawable.circle_textview_unfilled_red_curved);
        btnSatellite.setTextColor(Color.RED);
        btnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_red);
        btnStandard.setTextColor(Color.RED);
    }

    private void direction() {
        // From the device's own location held by locationPubnubIniti to the location from the
        // intent. For example, 12.93,77.62 and 12.97,77.59 give saddr=12.93,77.62&daddr=12.97,77.59.
        String userLocation = LocationActivity.mLatitude + "," + LocationActivity.mLongitude;
        String distLocation = locationPubnubIniti.getsMY_LOCATION().getLatitude() + "," + locationPubnubIniti.getsMY_LOCATION().getLongitude();

        // f=d asks for directions, with saddr as the start and daddr as the end. ACTION_VIEW lets
        // the system choose an app or browser that can open the URL.
        String url = "https://maps.google.com/maps?f=d&saddr=" + distLocation + "&daddr=" + userLocation;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment supportMapFragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The callback arrives later on the main thread, so the marker and camera setup must
            // live inside it rather than after this call.
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    // Check if we were successful in obtaining the map.
                    if (mMap != null) {
                        // Showing the my-location layer needs location permission to be granted
                        // already; otherwise the Maps library throws a SecurityException.
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.setIndoorEnabled(true);
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); // 1 => Normal Map
                        mMap.setTrafficEnabled(false);

                        // Marker for the location passed in the intent
                        MarkerOptions pMarker = new MarkerOptions();
                        LatLng ll = new LatLng(mLatitude, mLongitude);
                        pMarker.position(ll);
                        pMarker.title(mName);
                        pMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_x));
                        // Empty snippet, so the info window shows only the title (the name from
                        // the intent).
                        mMap.addMarker(pMarker).setSnippet("");

                        // Zoom 16, tilt 45 degrees, bearing 0 so north stays up.
                        CameraPosition mCameraPosition = new CameraPosition(ll, 16.0f, 45.0f, 0.0f);
                        CameraUpdate mCameraUpdate = CameraUpdateFactory
                                .newCameraPosition(mCameraPosition);
                        // A 25 ms animation, close to an instant jump; no completion callback is
                        // needed.
                        mMap.animateCamera(mCameraUpdate, 25, null);
                    }
                }
            });

        }
    }
}
