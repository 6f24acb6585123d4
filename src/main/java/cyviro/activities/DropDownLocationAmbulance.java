/*
 * Lets the user pick a drop-off point on a Google map, either by panning the map or by choosing a
 * suggestion from the address autocomplete field, and hands the result to four ambulance screens
 * through their static fields. onResume asks for the map asynchronously and keeps it hidden until
 * the location tracker delivers a fix, which shows the map and centers the camera. Every camera
 * move stores the center in the static latitude and longitude and refreshes the search text. The
 * select button and the back key both publish the current address and center, then close with
 * RESULT_OK.
 */
package cyviro.activities;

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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.cyviro.R;

import helper.AutoLocationSearchUtil;
import helper.MyLocationTracker;

import cyviro.adapters.GooglePlacesAutocompleteAdapter;
import cyviro.framework.BaseActivity;

public class DropDownLocationAmbulance extends BaseActivity implements
		GoogleMap.OnMapClickListener {

	/**
	 * Take reference of GoogleMap
	 */
	private GoogleMap mMap;

	private Location lastLocation = null;

	private MyLocationTracker locationTracker;

	private SupportMapFragment mMapFragment;

	/**
	 * Center of the map after the last camera change, read by the select button and by
	 * onBackPressed; being static, these keep their values across instances and are 0.0 before any
	 * camera change in the process.
	 */
	private static double latitude, longitude;

	AutoCompleteTextView edtAddressSearch;

	/**
	 * Address last shown in the search field, taken from a chosen suggestion or from reverse
	 * geocoding the map center; null until either has happened.
	 */
	String address;

	/**
	 * When true, the address shown in the search bar is looked up from the map center
	 */
	boolean isLocationSearchFromTextfiled = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drop_down_location);

		Button locationButton = (Button) findView(R.id.btnSelect);
		edtAddressSearch = (AutoCompleteTextView) findView(R.id.edtAddressSearch);

		locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the stored camera center, so a picked suggestion counts only after its
				// camera animation has reported the new center.
				callBackTo(address, latitude, longitude);
			}
		});

		// Clearing the transformation method shows the label as written instead of transformed,
		// for example by the all-caps styling some themes apply.
		locationButton.setTransformationMethod(null);

		edtAddressSearch.setAdapter(new GooglePlacesAutocompleteAdapter(DropDownLocationAmbulance.this,
				R.layout.list_item));
		// Suggestions appear only once at least 4 characters have been typed.
		edtAddressSearch.setThreshold(4);
		edtAddressSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onCameraChange makes the field non-focusable, so a tap has to clear it and make
				// it editable again before the user can type.
				edtAddressSearch.setText("");
				edtAddressSearch.setFocusable(true);
				edtAddressSearch.setFocusableInTouchMode(true);
				edtAddressSearch.setAdapter(new GooglePlacesAutocompleteAdapter(
                        DropDownLocationAmbulance.this, R.layout.list_item));
				edtAddressSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						AutoLocationSearchUtil bl = (AutoLocationSearchUtil) adapterView
								.getItemAtPosition(position);
						edtAddressSearch.setText("" + bl.address);

						address = bl.address;

						// These locals shadow the static fields; the static latitude and longitude
						// change only when the animated camera reports its new center to
						// onCameraChange.
						double latitude = bl.location.lati;
						double longitude = bl.location.longi;
						LatLng latLng = new LatLng(latitude, longitude);
						mMap.clear();
						mMap.animateCamera(CameraUpdateFactory
								.newLatLng(latLng));
                        // Makes the next camera change keep the picked address instead of reverse
                        // geocoding the center; onCameraChange sets the flag back to true
                        // afterwards, so only that one change is affected.
                        isLocationSearchFromTextfiled = false;
					}

				});
			}
		});

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is created here, so both setup calls must run before connect.
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();

	}

	private void setUpMapIfNeeded() {
		if (null == mMap) {
			mMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapNearestDoctors);
            // mMap stays null until this callback runs, and onLocationFound ignores fixes until
            // then.
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.setOnMapClickListener(DropDownLocationAmbulance.this);

                    if (null != mMap) {
                        mMap.setOnMapClickListener(DropDownLocationAmbulance.this);
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.setIndoorEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(false);
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMap.setTrafficEnabled(true);

                        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition cameraPosition) {
                                LatLng mCenterLatLong = cameraPosition.target;
                                latitude = mCenterLatLong.latitude;
                                longitude = mCenterLatLong.longitude;


                                if (!isLocationSearchFromTextfiled) {
                                    edtAddressSearch.setFocusable(false);
                                    edtAddressSearch.setFocusableInTouchMode(false);
                                    edtAddressSearch.setText(address);
                                } else {

                                    // Panning the map by hand reaches this branch, so each camera
                                    // change looks up an address for the new center.
                                    address = GooglePlacesAutocompleteAdapter
                                            .getAddress(DropDownLocationAmbulance.this,
                                                    longitude, latitude);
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
            // The map stays invisible until the first location fix makes it visible in
            // onLocationFound.
            mMapFragment.getView().setVisibility(View.INVISIBLE);
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (locationTracker == null) {
			locationTracker = new MyLocationTracker(this) {

				@Override
				public void onLocationFound(Location location) {
					if (mMap == null) {
						return;
					}

					// The first fix after the map is ready always moves the camera. Any later fix stops tracking, and it
					// moves the camera only if it is more than 5 metres (distanceTo returns
					// metres) from the last fix used.
					float diff = 0;
					if (lastLocation != null) {

						diff = location.distanceTo(lastLocation);
						locationTracker.stopTracking();
					}
					if (lastLocation == null || diff > 5) {
						LatLng latLng = new LatLng(location.getLatitude(),
								location.getLongitude());
						// Target view: zoom 22, tilt 45 degrees, bearing 0.
						CameraPosition pos = new CameraPosition(latLng, 22,
								45, 0);
						CameraUpdate cu = CameraUpdateFactory
								.newCameraPosition(pos);

						try {
							// If the fragment has no view, the null pointer is caught and logged,
							// and the camera still moves.
							mMapFragment.getView()
									.setVisibility(View.VISIBLE);
						} catch (NullPointerException ne) {
							Log.e("NearestDocLoc== ", "mMapFragment");
						}

						// The camera first jumps to the fix at zoom 14, then animates over 2000 ms
						// to the zoom-22, 45-degree view built above.
						mMap.moveCamera(CameraUpdateFactory
								.newLatLngZoom(new LatLng(location
										.getLatitude(), location
										.getLongitude()), 14.0f));

						mMap.animateCamera(cu, 2000, null);

						lastLocation = location;
					}

				}

			};
		}
	}

	@Override
	public void onMapClick(LatLng point) {

	}

	/**
	 * Pressing back also publishes the current center and address as the drop location.
	 */
	@Override
	public void onBackPressed() {
		// The Intent carries no extras; the drop location reaches the four ambulance screens only
		// through their static fields.
		Intent i = new Intent();
		BasicAmbulance.dropDownLocation = address;
		BasicAmbulance.dropState = true;
		BasicAmbulance.latitudeFloat_DropDown = latitude;
		BasicAmbulance.longitudeFloat_DropDown = longitude;

		AdvanceAmbulance.dropDownLocation = address;
		AdvanceAmbulance.dropState = true;
		AdvanceAmbulance.latitudeFloat_DropDown = latitude;
		AdvanceAmbulance.longitudeFloat_DropDown = longitude;

		HearseAmbulance.dropDownLocation = address;
		HearseAmbulance.dropState = true;
		HearseAmbulance.latitudeFloat_DropDown = latitude;
		HearseAmbulance.longitudeFloat_DropDown = longitude;

		NeoNatalAmbulance.dropDownLocation = address;
		NeoNatalAmbulance.dropState = true;
		NeoNatalAmbulance.latitudeFloat_DropDown = latitude;
		NeoNatalAmbulance.longitudeFloat_DropDown = longitude;

		setResult(RESULT_OK, i);
		super.onBackPressed();
		finish();
	}

	/**
	 * Same hand-off as onBackPressed, but with the given address and coordinates; any exception is
	 * caught and ignored, and the activity then stays open.
	 */
	public void callBackTo(String ad, double lat, double lon) {

		try {
			Intent i = new Intent();
			BasicAmbulance.dropDownLocation = ad;
			BasicAmbulance.dropState = true;
			BasicAmbulance.latitudeFloat_DropDown = lat;
			BasicAmbulance.longitudeFloat_DropDown = lon;

			AdvanceAmbulance.dropDownLocation = ad;
			AdvanceAmbulance.dropState = true;
			AdvanceAmbulance.latitudeFloat_DropDown = lat;
			AdvanceAmbulance.longitudeFloat_DropDown = lon;

			HearseAmbulance.dropDownLocation = ad;
			HearseAmbulance.dropState = true;
			HearseAmbulance.latitudeFloat_DropDown = lat;
			HearseAmbulance.longitudeFloat_DropDown = lon;

			NeoNatalAmbulance.dropDownLocation = ad;
			NeoNatalAmbulance.dropState = true;
			NeoNatalAmbulance.latitudeFloat_DropDown = lat;
			NeoNatalAmbulance.longitudeFloat_DropDown = lon;

			setResult(RESULT_OK, i);
			finish();
		} catch (Exception ex) {

		}
	}



	@Override
	public void onPause() {
		super.onPause();
		if (locationTracker != null) {
			// Pairs with the connect call in onResume, so location updates run only while the
			// screen is in the foreground.
			locationTracker.disConnect();
		}
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before the activity needs classes from them.
        MultiDex.install(this);
    }

}
