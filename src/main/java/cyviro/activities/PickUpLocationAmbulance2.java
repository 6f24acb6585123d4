/*
 * Lets the user choose a pickup point on a Google map, either by panning the map or by picking an
 * address suggestion, and hands the result back to the calling screens. onResume builds the map
 * asynchronously and a location tracker whose first fix reveals the map and centres it on the
 * device. Each camera move stores the map centre in the static latitude and longitude fields and
 * fills the search box with an address. The select button or the back key then copies that address
 * and those coordinates into static fields of several request screens and finishes with RESULT_OK,
 * passing nothing in the intent.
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

import cyviro.adapters.GooglePlacesAutocompleteAdapter;
import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

public class PickUpLocationAmbulance2 extends BaseActivity implements GoogleMap.OnMapClickListener {
	private GoogleMap mMap;
	private MyLocationTracker locationTracker;
	private Location lastLocation = null;
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(99000).setFastestInterval(36).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Static, so every instance of this activity shares them and the last map centre persists
	 * after the activity closes; each camera change overwrites them.
	 */
	private static double longitude, latitude;
	private String mUrlString;
	private SupportMapFragment mMapFragment;
	public static boolean setLocationMap = false;
	String address;
	/**
	 * Read once in onCreate and then cleared, so the alternative title applies only to the launch
	 * that set it to true.
	 */
	public static boolean fromHomeCare = false;
	MarkerOptions markerOptions = new MarkerOptions();
	/**
	 * True means the next camera change came from panning and needs reverse geocoding. A
	 * suggestion pick sets it false so that the following camera change keeps the chosen address
	 * instead of overwriting it. The camera listener then sets it back to true.
	 */
	boolean isLocationSearchFromTextfiled = true;
	AutoCompleteTextView edtAddressSearch;
	TextView txtTitle;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_up_location);
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		if (fromHomeCare){
			txtTitle.setText("Drop the pin");
		}
		fromHomeCare=false;
		Button btnSelect = (Button) findView(R.id.btnSelect);
		edtAddressSearch = (AutoCompleteTextView) findView(R.id.edtAddressSearch);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// address stays null until the first camera change or suggestion pick.
				callBackTo(address, latitude, longitude);
			}
		});
		btnSelect.setTransformationMethod(null);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});
		// Suggestions are requested only once at least four characters have been typed.
		edtAddressSearch.setThreshold(4);

		edtAddressSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera listener makes the field non-focusable after each update, so a tap
				// clears it and makes it editable again. The adapter and item listener are
				// attached again on every tap.
				edtAddressSearch.setText("");
				edtAddressSearch.setFocusable(true);
				edtAddressSearch.setFocusableInTouchMode(true);
				edtAddressSearch.setAdapter(new GooglePlacesAutocompleteAdapter(PickUpLocationAmbulance2.this, R.layout.list_item));
				edtAddressSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						AutoLocationSearchUtil clickedString = (AutoLocationSearchUtil) parent.getItemAtPosition(position);
						edtAddressSearch.setText("" + clickedString.address);
						address = clickedString.address;
						double lati = clickedString.location.lati;
						double longi = clickedString.location.longi;
						LatLng latLng = new LatLng(lati, longi);
						// The animation triggers onCameraChange, which shows the stored address
						// because the flag below is now false.
						mMap.clear();
						mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
						isLocationSearchFromTextfiled = false;
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map is requested before the tracker connects. The tracker is created only once but
		// connects on every resume, pairing with disConnect in onPause.
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();
	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// mMap is assigned only inside the async callback, so until the map is ready mMap
			// stays null and location fixes are ignored by the mMap check in onLocationFound.
			mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapNearestDoctors);
			mMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap=googleMap;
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
							public void onCameraChange(CameraPosition arg0) {
								// target is the map centre, which is the point the user is
								// picking.
								LatLng latLng = arg0.target;
								latitude = latLng.latitude;
								longitude = latLng.longitude;
								if (!isLocationSearchFromTextfiled) {
									edtAddressSearch.setFocusable(false);
									edtAddressSearch.setFocusableInTouchMode(false);
									edtAddressSearch.setText(address);
								} else {
									// Reverse geocodes the centre. Note that the helper takes
									// longitude before latitude.
									address = GooglePlacesAutocompleteAdapter.getAddress(PickUpLocationAmbulance2.this, longitude, latitude);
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
			// The map stays hidden until onLocationFound makes it visible with the first fix.
			mMapFragment.getView().setVisibility(View.INVISIBLE);
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (locationTracker == null) {
			locationTracker = new MyLocationTracker(this) {
				@Override
				public void onLocationFound(Location location) {
					// The first fix, with lastLocation null, always moves the camera. Any later
					// fix stops tracking and moves the camera only if it is more than 5 metres
					// from the last used fix. For example, a second fix 3 m away stops tracking
					// and leaves the camera where it is.
					float distance = 0;
					if (lastLocation != null) {
						distance = location.distanceTo(lastLocation);
						locationTracker.stopTracking();
					}
					if (mMap != null && (lastLocation == null || distance > 5)) {
						LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
						// Zoom 22, tilt 45°, bearing 0.
						CameraPosition cameraPosition = new CameraPosition(latLng, 22, 45, 0);
						CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

						try {
							mMapFragment.getView().setVisibility(View.VISIBLE);
						} catch (NullPointerException e) {
							Log.e("NearestDocLoc== ", "mMapFragment");
						}
						// Jumps straight to the fix at zoom 14, then animates over 2000 ms to the
						// closer, tilted view built above.
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
						mMap.animateCamera(mCameraUpdate, 2000, null);
						// Updated only when the camera actually moved, so distance is always
						// measured from the last displayed fix.
						lastLocation = location;
					}
				}
			};
		}
	}

	/**
	 * Registered as the click listener, but taps do nothing; the point is chosen only through
	 * camera moves.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public void onBackPressed() {
		// Back also counts as a selection. It uses the current static centre and address, but
		// fills only NearestDoctors, BasicAmbulance, AdvanceAmbulance, HearseAmbulance,
		// NeoNatalAmbulance and Doctor_Request. Unlike callBackTo, it does not fill PhysioRequest,
		// NurseRequest or PatientAttendant.
		Intent intent = new Intent();
		NearestDoctors.setLocationMap = true;
		BasicAmbulance.latitudeFloat_PickUp = latitude;
		BasicAmbulance.longitudeFloat_PickUp = longitude;
		BasicAmbulance.pickUpLocation = address;
		BasicAmbulance.pickState = true;

		// For advance ambulance
		AdvanceAmbulance.pickUpLocation = address;
		AdvanceAmbulance.pickState = true;
		AdvanceAmbulance.latitudeFloat_PickUp = latitude;
		AdvanceAmbulance.longitudeFloat_PickUp = longitude;

		// For hearse ambulance
		HearseAmbulance.pickUpLocation = address;
		HearseAmbulance.pickState = true;
		HearseAmbulance.latitudeFloat_PickUp = latitude;
		HearseAmbulance.longitudeFloat_PickUp = longitude;

		// For neo natal ambulance
		NeoNatalAmbulance.pickUpLocation = address;
		NeoNatalAmbulance.pickState = true;
		NeoNatalAmbulance.latitudeFloat_PickUp = latitude;
		NeoNatalAmbulance.longitudeFloat_PickUp = longitude;

		// For doctor request
		Doctor_Request.pickUpLocation = address;
		Doctor_Request.pickState = true;
		Doctor_Request.latitudeFloat_PickUp = latitude;
		Doctor_Request.longitudeFloat_PickUp = longitude;

		// The intent carries no extras; the callers read the static fields set above.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();

	}

	/**
	 * Writes the same address and coordinates into the pickup fields of all eight request screens,
	 * whichever one opened this activity. If any step throws, the exception is logged and the
	 * activity stays open.
	 */
	public void callBackTo(String address, double latitude2, double longitude2) {
		try {
			Intent intent = new Intent();
			// For basic ambulance
			BasicAmbulance.pickUpLocation = address;
			BasicAmbulance.pickState = true;
			BasicAmbulance.latitudeFloat_PickUp = latitude2;
			BasicAmbulance.longitudeFloat_PickUp = longitude2;

			// For advance ambulance
			AdvanceAmbulance.pickUpLocation = address;
			AdvanceAmbulance.pickState = true;
			AdvanceAmbulance.latitudeFloat_PickUp = latitude2;
			AdvanceAmbulance.longitudeFloat_PickUp = longitude2;

			// For hearse ambulance
			HearseAmbulance.pickUpLocation = address;
			HearseAmbulance.pickState = true;
			HearseAmbulance.latitudeFloat_PickUp = latitude2;
			HearseAmbulance.longitudeFloat_PickUp = longitude2;

			// For neo natal ambulance
			NeoNatalAmbulance.pickUpLocation = address;
			NeoNatalAmbulance.pickState = true;
			NeoNatalAmbulance.latitudeFloat_PickUp = latitude2;
			NeoNatalAmbulance.longitudeFloat_PickUp = longitude2;

			// For physio request
			PhysioRequest.pickUpLocation = address;
			PhysioRequest.pickState = true;
			PhysioRequest.latitudeFloat_PickUp = latitude2;
			PhysioRequest.longitudeFloat_PickUp = longitude2;

			// For nurse request
			NurseRequest.pickUpLocation = address;
			NurseRequest.pickState = true;
			NurseRequest.latitudeFloat_PickUp = latitude2;
			NurseRequest.longitudeFloat_PickUp = longitude2;

			// For doctor request
			Doctor_Request.pickUpLocation = address;
			Doctor_Request.pickState = true;
			Doctor_Request.latitudeFloat_PickUp = latitude2;
			Doctor_Request.longitudeFloat_PickUp = longitude2;

			// For patient attendant
			PatientAttendant.pickUpLocation = address;
			PatientAttendant.pickState = true;
			PatientAttendant.latitudeFloat_PickUp = latitude2;
			PatientAttendant.longitudeFloat_PickUp = longitude2;

			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			Logs.e("Exception", e.toString());
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must follow super.attachBaseContext so that the secondary dex files are loaded before
		// other app classes are needed.
		MultiDex.install(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the connect call in onResume.
		if (locationTracker != null)
			locationTracker.disConnect();
	}
}
