/*
 * Lets the user choose a pickup point by panning a map or picking an autocomplete suggestion, then
 * writes the chosen address and coordinates into static pickup fields on the request screens. In
 * onResume the map is obtained asynchronously and stays hidden until the location tracker reports
 * a fix. That fix centres the camera and makes the map visible. Every camera move stores the
 * centre in the static latitude and longitude fields. The address is reverse-geocoded unless it
 * was just set from a suggestion. Select copies these values through callBackTo, and Back copies
 * them to a smaller set of screens.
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

public class PickUpLocationAmbulance extends BaseActivity implements GoogleMap.OnMapClickListener
{
	/**
	 * Callers set this before launching. It is read once in onCreate and then reset, so the "Drop
	 * the pin" title applies to a single launch.
	 */
	public static boolean fromHomeCare = false;
	TextView txtTitle;
	private GoogleMap 						mMap;
	private SupportMapFragment 				mMapFragment;
	private MyLocationTracker 				locationTracker;
	private String 							mUrlString;
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(99000).setFastestInterval(36).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	MarkerOptions 							markerOptions = new MarkerOptions();
	AutoCompleteTextView edtAddressSearch;
	/**
	 * True means the next camera change came from panning and needs a fresh geocode. Choosing a
	 * suggestion sets it false so the chosen address is kept. Every camera change sets it back to
	 * true.
	 */
	boolean isLocationSearchFromTextfiled = true;
	/**
	 * These static fields outlive the activity. Until the camera moves they hold the previous
	 * pick, or 0.0 on first use.
	 */
	private static double latitude;
	private static double longitude;
	public static boolean setLocationMap;
	private Location lastLocation = null; // This hold the last know location used to determine if we need to move map's camera.
	String address;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_up_location);

		txtTitle = (TextView)findViewById(R.id.txtTitle);
		if(fromHomeCare)
		{
			txtTitle.setText("Drop the pin");
		}

		fromHomeCare = false;

		Button btnSelect = (Button)findView(R.id.btnSelect);
		edtAddressSearch = (AutoCompleteTextView)findView(R.id.edtAddressSearch);

		btnSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the current camera centre. The address is null if the camera never moved
				// and no suggestion was chosen.
				callBackTo(address, latitude, longitude);
			}
		});

		btnSelect.setTransformationMethod(null);

		ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Suggestions appear only after four characters have been typed.
		edtAddressSearch.setThreshold(4);
		edtAddressSearch.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Camera changes make the field non-focusable, so tapping it clears the text and
				// re-enables editing before the adapter is attached.
				edtAddressSearch.setText("");
				edtAddressSearch.setFocusable(true);
				edtAddressSearch.setFocusableInTouchMode(true);
				edtAddressSearch.setAdapter(new GooglePlacesAutocompleteAdapter(PickUpLocationAmbulance.this, R.layout.list_item));

				edtAddressSearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
					{
						AutoLocationSearchUtil pt = (AutoLocationSearchUtil) adapterView.getItemAtPosition(position);
						edtAddressSearch.setText("" + pt.address);
						PickUpLocationAmbulance.this.address = pt.address;
						// The camera animation fires the camera-change listener. Because the flag
						// is set false here, that listener keeps pt.address and records the new
						// centre instead of geocoding it.
						double lati = pt.location.lati;
						double longi = pt.location.longi;
						LatLng curntLocation= new LatLng(lati, longi);
						mMap.clear();
						mMap.animateCamera(CameraUpdateFactory.newLatLng(curntLocation));
						isLocationSearchFromTextfiled = false;
					}
				});
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();
	}

	private void setUpMapIfNeeded()
	{
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null)
		{
			// Try to obtain the map from the SupportMapFragment.
			mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapNearestDoctors);
			mMapFragment.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					mMap = googleMap;
					mMap.setOnMapClickListener(PickUpLocationAmbulance.this);
					// Check if we were successful in obtaining the map.
					if (mMap != null)
					{
						// Assign click listener.
						mMap.setOnMapClickListener(PickUpLocationAmbulance.this);
						mMap.setMyLocationEnabled(true);
						mMap.setBuildingsEnabled (true);
						mMap.setIndoorEnabled(true);

						mMap.getUiSettings().setCompassEnabled(false);
						mMap.setMapType(mMap.MAP_TYPE_NORMAL);
						mMap.setTrafficEnabled(true);

						// Assign a listener to map's camera change. I use this to get the new coordinates when map's camera changes.
						mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
						{
							@Override
							public void onCameraChange(CameraPosition camera)
							{
								// Get coordinates from the new position and update the values.
								LatLng target = camera.target;
								latitude = target.latitude;
								longitude = target.longitude;

								if(!isLocationSearchFromTextfiled)
								{
									edtAddressSearch.setFocusable(false);
									edtAddressSearch.setFocusableInTouchMode(false);
									edtAddressSearch.setText(address);
								}
								else
								{
									address = GooglePlacesAutocompleteAdapter.getAddress(PickUpLocationAmbulance.this, longitude, latitude);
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
			// The map stays hidden until the first location fix makes it visible in
			// onLocationFound.
			mMapFragment.getView().setVisibility(View.INVISIBLE);
		}
	}

	private void setUpLocationClientIfNeeded()
	{
		// Create and configure the location tracker.

		if (locationTracker == null)
		{
			locationTracker = new MyLocationTracker(this)
			{
				@Override
				public void onLocationFound(Location location)
				{
					if (mMap == null)
					{
						return;
					}
					// On the first fix lastLocation is null, so the camera always moves. On later
					// fixes tracking is stopped and the camera recentres only for moves over 5 m.
					// For example, a second fix 3 m away leaves the camera in place, and one 8 m
					// away recentres it.
					float delta = 0;

					if (lastLocation != null)
					{
						delta = location.distanceTo(lastLocation);
						locationTracker.stopTracking();
					}

					if (lastLocation == null || delta > 5) // 5 meters
					{
						LatLng latlong = new LatLng(location.getLatitude(), location.getLongitude());
						// The target is zoom 22, tilt 45 and bearing 0. The camera first jumps to
						// zoom 14, then animates to this position over 2000 ms.
						CameraPosition camPos = new CameraPosition(latlong, 22, 45, 0);
						CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);

						try
						{
							mMapFragment.getView().setVisibility(View.VISIBLE);
						}						
						catch (NullPointerException npe)
						{
							Log.e("NearestDocLoc== ", "mMapFragment");
						}
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
						mMap.animateCamera(camUpd3, 2000, null);
						lastLocation = location;
					}
				}
			};
		}
	}

	@Override
	public void onMapClick(LatLng point)
	{

	}

	@Override
	public void onBackPressed()
	{
		Intent i = new Intent();
		// Back writes to NearestDoctors and to the Basic, Advance, Hearse, NeoNatal and
		// Doctor_Request screens, but not to the PhysioRequest, NurseRequest and PatientAttendant
		// fields that callBackTo sets.
		NearestDoctors.setLocationMap = true;
		BasicAmbulance.latitudeFloat_PickUp = latitude;
		BasicAmbulance.longitudeFloat_PickUp = longitude;
		BasicAmbulance.pickUpLocation = address;
		BasicAmbulance.pickState = true;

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
		


		Doctor_Request.pickUpLocation = address;
		Doctor_Request.pickState = true;
		Doctor_Request.latitudeFloat_PickUp = latitude;
		Doctor_Request.longitudeFloat_PickUp = longitude;

		this.setResult(RESULT_OK, i);
		super.onBackPressed();
		finish();
	}

	/**
	 * The parameters shadow the static latitude and longitude fields. The same address and
	 * coordinates go to all eight request screens and set pickState on each, and the result is
	 * RESULT_OK with an empty Intent.
	 */
	public void callBackTo(String btnText, double latitude, double longitude)
	{
		try
		{
			Intent i = new Intent();
			BasicAmbulance.pickUpLocation = btnText;
			BasicAmbulance.pickState = true;
			BasicAmbulance.latitudeFloat_PickUp = latitude;
			BasicAmbulance.longitudeFloat_PickUp = longitude;

			AdvanceAmbulance.pickUpLocation = btnText;
			AdvanceAmbulance.pickState = true;
			AdvanceAmbulance.latitudeFloat_PickUp = latitude;
			AdvanceAmbulance.longitudeFloat_PickUp = longitude;

			HearseAmbulance.pickUpLocation = btnText;
			HearseAmbulance.pickState = true;
			HearseAmbulance.latitudeFloat_PickUp = latitude;
			HearseAmbulance.longitudeFloat_PickUp = longitude;

			NeoNatalAmbulance.pickUpLocation = btnText;
			NeoNatalAmbulance.pickState = true;
			NeoNatalAmbulance.latitudeFloat_PickUp = latitude;
			NeoNatalAmbulance.longitudeFloat_PickUp = longitude;

			PhysioRequest.pickUpLocation = btnText;
			PhysioRequest.pickState = true;
			PhysioRequest.latitudeFloat_PickUp = latitude;
			PhysioRequest.longitudeFloat_PickUp = longitude;

			NurseRequest.pickUpLocation = btnText;
			NurseRequest.pickState = true;
			NurseRequest.latitudeFloat_PickUp = latitude;
			NurseRequest.longitudeFloat_PickUp = longitude;

			Doctor_Request.pickUpLocation = btnText;
			Doctor_Request.pickState = true;
			Doctor_Request.latitudeFloat_PickUp = latitude;
			Doctor_Request.longitudeFloat_PickUp = longitude;

			PatientAttendant.pickUpLocation = btnText;
			PatientAttendant.pickState = true;
			PatientAttendant.latitudeFloat_PickUp = latitude;
			PatientAttendant.longitudeFloat_PickUp = longitude;
			
			this.setResult(RESULT_OK, i);
			finish();
		}
		catch (Exception e)
		{
			Logs.e("Exception", e.toString());
		}
	}
	
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Installing MultiDex here lets classes from the secondary dex files load on platforms
		// without native multidex support.
		MultiDex.install(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if(locationTracker!=null)
		{
			// This pairs with connect in onResume. The tracker object is kept, so it reconnects
			// each time the activity resumes.
			locationTracker.disConnect();
		}
		
	}
}
