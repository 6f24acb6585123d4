/*
 * Lets the user pick a search point by panning a map, then hands that point back when the user
 * presses back. onResume sets up the map asynchronously, then creates the location tracker and
 * connects it, in that order, since connect needs the tracker; onPause disconnects it. The map
 * stays invisible until a location fix centres it, and each camera move records the map centre in
 * the static latitude and longitude. onBackPressed copies that centre into NearestDoctors and
 * MedicalAssist and sets NearestDoctors.setLocationMap, so the next doctor query searches around
 * it.
 */
package cyviro.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.cyviro.R;

import helper.MyLocationTracker;

import cyviro.framework.BaseActivity;

public class NearestDoctorsLocationMap extends BaseActivity
        implements GoogleMap.OnMapClickListener {

    private MyLocationTracker locationTracker;
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private Location lastLocation = null;
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(99000).setFastestInterval(36)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * These are static, so they keep the last recorded centre across visits; before any camera
     * change they are 0.0.
     */
    private static double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_doctors_location_map);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
        locationTracker.connect();
    }

    private void setUpMapIfNeeded() {
        // mMap stays null until onMapReady runs, so a resume before that point requests the map
        // again.
        if (mMap == null) {
            mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapNearestDoctors);
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    mMap = map;
                    mMap.setOnMapClickListener(NearestDoctorsLocationMap.this);
                    if (mMap != null) {
                        mMap.setOnMapClickListener(NearestDoctorsLocationMap.this);
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.setIndoorEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(false);
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMap.setTrafficEnabled(true);
                        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition position) {
                                LatLng l = position.target;
                                latitude = l.latitude;
                                longitude = l.longitude;
                            }
                        });
                    }
                }
            });
            // Hidden until the first location fix shows it, so the map's default view is not
            // displayed.
            mMapFragment.getView().setVisibility(View.INVISIBLE);
        }

    }

    private void setUpLocationClientIfNeeded() {
        if (locationTracker == null) {
            locationTracker = new MyLocationTracker(this) {
                @Override
                public void onLocationFound(Location location) {
                    // Fixes that arrive before the map is ready are dropped.
                    if (mMap == null)
                        return;
                    float diff = 0;
                    // From the second fix on, tracking is stopped once the move has been measured.
                    // A move of 12 m recentres the map, while 3 m does not. lastLocation survives
                    // onPause, so after a resume the first fix already takes this path.
                    if (lastLocation != null) {
                        diff = location.distanceTo(lastLocation);
                        locationTracker.stopTracking();
                    }
                    if (lastLocation == null || diff > 5) {

                        LatLng latLng = new LatLng(location.getLatitude(), location
                                .getLongitude());
                        // The camera first jumps to zoom 14, then animates over 2000 ms to zoom 22
                        // with a 45-degree tilt and a bearing of 0.
                        CameraPosition position = new CameraPosition(latLng, 22, 45, 0);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);

                        mMapFragment.getView().setVisibility(View.VISIBLE);
                        mMap.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(new LatLng(
                                                location.getLatitude(), location.getLongitude()),
                                        14));
                        mMap.animateCamera(cameraUpdate, 2000, null);


                        lastLocation = location;
                    }
                }
            };

        }

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onBackPressed() {
        // The intent carries no data; the chosen point travels only through the static fields
        // below.
        final Intent returnIntent = new Intent();

        NearestDoctors.setLocationMap = true;
        NearestDoctors.latitudeFloat = latitude;
        NearestDoctors.longitudeFloat = longitude;

        MedicalAssist.latitudeFloat = latitude;
        MedicalAssist.longitudeFloat = longitude;

        setResult(RESULT_OK,returnIntent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationTracker != null)
            locationTracker.disConnect();
    }
}
