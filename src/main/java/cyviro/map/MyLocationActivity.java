/*
 * Shows a Google map centred on the device's position and, when the user taps a category icon,
 * fetches nearby places of that category from a place-search web service and pins each one as a
 * custom marker. onResume asks the map fragment for the map and connects a location tracker; the
 * first fix that arrives while the map is ready moves the camera, is stored in lastLocation and
 * stops tracking. Each category click sets one of the is* flags, clears mMap and calls
 * placeApiCall, which requests the map again and starts PlacesAPICall only once lastLocation is
 * known. That task builds the query from the flags and lastLocation in the background, then adds
 * one marker per returned place on the main thread. The Standard and Hybrid buttons record
 * mapType, which setUpMapIfNeeded reapplies whenever the map is fetched again.
 */
package cyviro.map;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.dalvelix.cyviro.JNI;

import helper.MyLocationTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import views.CircularImageView;

/**
 * Registered as the map's click listener in setUpMapIfNeeded; both click callbacks at the end of
 * the class have empty bodies, so taps and long presses on the map do nothing here.
 */
public class MyLocationActivity extends BaseActivity implements GoogleMap.OnMapClickListener,
GoogleMap.OnMapLongClickListener{
	
	private static final LocationRequest REQUEST = LocationRequest.create()
		    .setInterval(8000)         // 8 seconds
		    .setFastestInterval(16)    // 16ms = 60fps
		    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	public AlertDialog alert;

	private GoogleMap mMap;
	/**
	 * Null until the tracker reports a fix while mMap is set; placeApiCall starts no search while
	 * it is null, and PlacesAPICall reads its latitude and longitude for the query.
	 */
	private Location lastLocation = null;
	private MyLocationTracker locationTracker;

	boolean connectionStatus = false;
	/**
	 * A single MarkerOptions shared by every marker; position, title, icon and snippet are
	 * overwritten for each place just before addMarker, so each marker takes the values current at
	 * that call.
	 */
	final MarkerOptions markerOptions = new MarkerOptions();
	
	private Button mBtnHybrid;

	private Button mBtnStandard;
	/**
	 * Whether otherLayout is currently shown; starts true and is flipped by the btnResize click.
	 */
	boolean isVisible =true;

	/**
	 * pinURL and iconBitmap are filled by loadProfileImageForMarker; urlString is built and read
	 * inside PlacesAPICall.doInBackground.
	 */
	String pinURL;
	Bitmap iconBitmap;
	String urlString;
	boolean noPinPic;

	/**
	 * After any category click exactly one of these ten flags is true; before the first click all
	 * are false.
	 */
	boolean isHospital;
	boolean isPolice;
	boolean isGas;

	boolean isPharmacy;
	boolean isMetro;
	boolean isBusStation;
	boolean isBusStop;
	boolean isAirport;

	boolean isPublicToilet;
	boolean isRepair;

	Document document;
	DocumentBuilder documentBuilder;

	ImageView mImageForPin;
	/**
	 * Style name remembered across map fetches; starts as satellite and is compared with equals
	 * against the two constants below.
	 */
	private String mapType = "MAP_TYPE_SATELLITE";

	private String MAP_TYPE_SATELLITE = "MAP_TYPE_SATELLITE";
	private String MAP_TYPE_NORMAL = "MAP_TYPE_NORMAL";

	/**
	 * Both button listeners only delegate, so the map work lives in btnStandardView and
	 * btnHybridView.
	 */
	View.OnClickListener standardButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			btnStandardView();
		}
	};

	View.OnClickListener hybridButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			btnHybridView();
		}
	};

	/*
	 * (non-Javadoc)
	 * @see cyviro.framework.BaseActivity#onStart()
	 */
	@Override
	protected void onStart() {
		// Publishes this instance through sActivityMyLocation while started; onDestroy sets it
		// back to null.
		sActivityMyLocation=this;
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see cyviro.framework.BaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		sActivityMyLocation=null;
		// mMap is still null if the map never became ready or a category click has just cleared
		// it; the NullPointerException from clear is swallowed so super.onDestroy always runs.
		try{
			mMap.clear();
		}
		catch(NullPointerException e){
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_location_hospitals);

		ImageView imgHospital = (ImageView) findViewById(R.id.imgHospital);
		ImageView imgIsRepair = (ImageView) findViewById(R.id.imgWorkShop);
		final LinearLayout otherLayout = (LinearLayout)findViewById(R.id.otherLayout);
		CircularImageView btnResize = (CircularImageView)findViewById(R.id.btnResize);

		mBtnStandard = (Button) findViewById(R.id.btnStandard);

		mBtnHybrid = (Button) findViewById(R.id.btnHybrid);

		mBtnStandard.setOnClickListener(standardButtonOnClickListener);
		mBtnHybrid.setOnClickListener(hybridButtonOnClickListener);
		// The initial look marks the Standard button as selected with white text.
		mBtnStandard.setBackgroundResource(R.drawable.map_btn_left_selected);

		mBtnStandard.setBackgroundResource(R.drawable.map_btn_left_selected);
		
		mBtnStandard.setTextColor(Color.WHITE);

		// With no transformation method the labels are shown exactly as written, not changed by
		// the theme (for example to all caps).
		mBtnHybrid.setTransformationMethod(null);
		mBtnStandard.setTransformationMethod(null);
		
		ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each category listener sets its own flag and clears the other nine, then nulls mMap so
		// that setUpMapIfNeeded requests the map again; that ready callback calls clear, which
		// removes the markers of the previous category.
		imgHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = true;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isAirport = false;
				isPublicToilet = false;
				isRepair = false;
				mMap=null;
				placeApiCall();
			}
		});

		ImageView imgPolice = (ImageView) findViewById(R.id.imgPolice);
		imgPolice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = true;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isAirport = false;
				isPublicToilet = false;
				isRepair = false;
				mMap=null;
				placeApiCall();
			}
		});

		ImageView imgGas = (ImageView) findViewById(R.id.imgGas);
		imgGas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = true;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isAirport = false;
				isPublicToilet = false;
				isRepair = false;
				mMap=null;
				placeApiCall();
			}
		});

		ImageView imgPharmacy = (ImageView) findViewById(R.id.imgPharmacy);
		imgPharmacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = true;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isAirport = false;
				isPublicToilet = false;
				isRepair = false;
				mMap=null;
				placeApiCall();
			}
		});

		ImageView imgMetro = (ImageView) findViewById(R.id.imgMetro);
		imgMetro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = true;
				isBusStation = false;
				isBusStop = false;
				isAirport = false;
				isPublicToilet = false;
				isRepair = false;
				mMap=null;
				placeApiCall();
			}
		});

		ImageView imgBusStation = (ImageView) findViewById(R.id.imgBusStation);
		imgBusStation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = true;
				isBusStop = false;
				isAirport = false;
				isPublicToilet = false;
				isRepair = false;
				mMap=null;
				placeApiCall();
			}
		});

		ImageView imgBusStop = (ImageView) findViewById(R.id.imgBusStop);
		imgBusStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = true;
				isAirport = false;
				isPublicToilet = false;
				isRepair = false;
				mMap=null;
				placeApiCall();
			}
		});

		ImageView imgAirport = (ImageView) findViewById(R.id.imgAirport);
		imgAirport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isAirport = true;
				isPublicToilet = false;
				isRepair = false;
				mMap=null;
				placeApiCall();

			}
		});

		ImageView imgPublicToilet = (ImageView) findViewById(R.id.imgPublicToilet);
		imgPublicToilet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isAirport = false;
				isPublicToilet = true;
				isRepair = false;
				mMap=null;
				placeApiCall();
			}
		});
		imgIsRepair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isAirport = false;
				isPublicToilet = false;
				isRepair = true;
				mMap=null;
				placeApiCall();
			}
		});

		// Toggles otherLayout between VISIBLE and GONE; GONE also frees the space it took in the
		// layout.
		btnResize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isVisible){
					isVisible = false;
					otherLayout.setVisibility(View.GONE);
				}
				else
				{
					isVisible = true;
					otherLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Checked once per creation: if location is off, a dialog offers the settings screen. The
		// tracker is still connected in onResume either way.
		if(!isLocationEnabled(this)){
			showGPSDisabledAlertToUser();
		}

	}

	/**
	 * Sets up the map if needed and, once a location is known, searches for places of the
	 * selected category.
	 */
	public void placeApiCall(){
		setUpMapIfNeeded();
		// Without a stored fix there are no coordinates for the query, so a category click does
		// nothing more than refetch the map until the tracker has reported one.
		if (lastLocation != null) {
			new PlacesAPICall().execute();
		}
	}

	/**
	 * On KitKat and later reads LOCATION_MODE and reports enabled unless it equals
	 * LOCATION_MODE_OFF; if the setting is missing, locationMode stays 0, which is
	 * LOCATION_MODE_OFF, so the result is false. Older versions check the allowed-providers list
	 * instead: "gps,network" gives true, an empty or null value gives false.
	 */
	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			return locationMode != Settings.Secure.LOCATION_MODE_OFF;

		}else{
			locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}

	}

	/**
	 * Set click listener for Button for Hybrid View
	 */
	private void btnHybridView() { 	
		// The choice is stored first so a later setUpMapIfNeeded reapplies satellite; the map type
		// and button styles change only once the fragment delivers the map.
		mapType = MAP_TYPE_SATELLITE;
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap googleMap) {
				Log.e(getClass().getSimpleName(), "onMapReady");
				
				mMap = googleMap;
				
				mMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
				mBtnHybrid.setBackgroundResource(R.drawable.map_btn_right_selected);
				/**
				 * set text view color
				 */
				mBtnHybrid.setTextColor(Color.WHITE);
				mBtnStandard.setTextColor(Color.BLACK);

				/**
				 * set image resource to another button
				 */
				mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn);
			}
		});
	}


	/**
	 * Set click listener for Button for standard View
	 */
	private void btnStandardView() {
		
		// Mirror of btnHybridView: records normal, then sets the map type and swaps the selected
		// look to the Standard button when the map is ready.
		mapType = MAP_TYPE_NORMAL;
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap googleMap) {
				Log.e(getClass().getSimpleName(), "onMapReady");
				mMap = googleMap;
				mMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
				
				mBtnStandard.setBackgroundResource(R.drawable.map_btn_left_selected);
				mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn);
				
				mBtnHybrid.setTextColor(Color.BLACK);
				mBtnStandard.setTextColor(Color.WHITE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Order matters: setUpLocationClientIfNeeded creates the tracker only on the first resume,
		// and connect needs it to exist, so later resumes reconnect the same tracker.
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Disconnects the tracker while paused; onResume connects it again.
		if (locationTracker != null) {
			locationTracker.disConnect();
		}
	}

	/**
	 * Sets up the map if it has not already been instantiated. This is called from
	 * {@link #onResume()} so that the map is obtained again when needed.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
				
				@Override
				public void onMapReady(GoogleMap googleMap) {
					Log.e(getClass().getSimpleName(), "onMapReady");
					
					mMap = googleMap;
					// Clearing here drops markers from an earlier category before the next search
					// adds new ones.
					mMap.clear();
					mMap.setOnMapClickListener(MyLocationActivity.this);

					// Check if we were successful in obtaining the map.
					if (mMap != null) {
						mMap.setOnMapClickListener(MyLocationActivity.this);
						// Shows the device's own position layer on the map.
						mMap.setMyLocationEnabled(true);
						
						// Enable building highlighting
						mMap.setBuildingsEnabled(true);

						mMap.getUiSettings().setCompassEnabled(false);

						mMap.setIndoorEnabled(true);

						// Reapplies the style last chosen with the Standard or Hybrid button.
						if(mapType.equals(MAP_TYPE_NORMAL)){
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
						else if(mapType.equals(MAP_TYPE_SATELLITE))
						{
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						}
						mMap.setTrafficEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * Creates the tracker once; its onLocationFound callback turns a fix into camera movement and
	 * lastLocation, and stops tracking after the first handled fix.
	 */
	private void setUpLocationClientIfNeeded() {
		// Create a new location tracker, handling the found location here.
		if (locationTracker == null) {
			locationTracker = new MyLocationTracker(this) {
				@Override
				public void onLocationFound(Location location) {
					// Any arriving fix dismisses the loading dialog, even one that is ignored
					// below.
					dismissLoadingDialog();
					// diff stays 0 with no earlier fix; otherwise it is the distance in metres
					// from the stored fix, and only a move over 5 m, or the first fix, recentres
					// the camera.
					float diff = 0;
					if (lastLocation != null)
						diff = location.distanceTo(
								MyLocationActivity.this.lastLocation
								);

					// A fix that arrives before the map is ready is ignored, because lastLocation
					// is only set inside this block; tracking then continues until a later fix
					// finds mMap set.
					if (mMap != null && (lastLocation == null || diff > 5)) {

						LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
						// Zoom 14, tilt 45 degrees, bearing 0 so north stays up.
						CameraPosition cameraPosition = new CameraPosition(latLng,14, 45, 0);
						CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
						// The animation lasts 25 ms and has no completion callback.
						mMap.animateCamera(cameraUpdate,25, null);

						mMap.getUiSettings().setZoomControlsEnabled(true);
						/*
						 * enable gesture
						 */
						mMap.getUiSettings().setZoomGesturesEnabled(true);
						lastLocation = location;
					}
					// After the first fix that finds the map ready lastLocation is never null again,
					// so tracking stops once that location has been handled.
					if(lastLocation !=null){
						/*
						 * stop location checking once a location was found.
						 */
						locationTracker.stopTracking();
					}
				}
			};
		}
	}

	/**
	 * Scales by 10^places, rounds half up to a long and scales back; for round(1.23456, 2) the
	 * factor is 100, 123.456 rounds to 123 and the result is 1.23. Negative places throws
	 * IllegalArgumentException, and a scaled value beyond the long range is clamped by Math.round.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	private void showGPSDisabledAlertToUser(){
		// Not cancelable, so Back cannot dismiss it; the positive button opens the system location
		// settings screen and Cancel only closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Location is not enabled in your device. Please enable it for Rescuely to work effectively. Select wifi/mobile network mode for Low Battery use and GPS mode for highest location accuracy (but high battery use).")
		.setCancelable(false).setPositiveButton("Enable Location",
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id){
				Intent callGPSSettingIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(callGPSSettingIntent);
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, and the key event is still passed on to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMapClick(LatLng point) {
		
	}

	@Override
	public void onMapLongClick(LatLng arg0) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, including the action bar home button, closes the activity.
		finish();
		return true;
	}

	GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

		@Override
		public void onMyLocationChange(Location location) {
		}
	};

	/**
	 * Toggles v between VISIBLE and INVISIBLE about once a second: a new thread sleeps 1000 ms,
	 * posts the toggle to the Handler, and the posted runnable calls blink again, so it repeats
	 * with a fresh thread each cycle. The Handler binds to the calling thread's looper, so it must
	 * be called from a thread that has one, such as the main thread.
	 */
	private void blink(final ImageView v) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int timeToBlink = 1000; //in milliseconds
				try {
					Thread.sleep(timeToBlink);
				} catch (Exception e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (v.getVisibility() == View.VISIBLE) {
							v.setVisibility(View.INVISIBLE);
						} else {
							v.setVisibility(View.VISIBLE);
						}
						blink(v);
					}
				});
			}
		}).start();
	}

	public void showImage() {
		// getData fetches the file bytes synchronously, so this call blocks its thread until they
		// arrive; with no profileImage file, pinURL and iconBitmap are left unchanged, and a
		// ParseException is only printed.
		ParseFile image = ParseUser.getCurrentUser().getParseFile("profileImage"); 
		if(image!=null){
			try {
				loadProfileImageForMarker(image.getData(),image.getUrl());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}



	//Resize the bitmap to the given width, used for both sides
	private Bitmap resize(Bitmap bp, int width) {
		Bitmap resizedBitmap = null;
		// Produces a width by width square regardless of the source aspect ratio; filter false
		// means no smoothing when scaling.
		resizedBitmap = Bitmap.createScaledBitmap(bp, width, width,false);
		return resizedBitmap;
	}

	/**
	 * @param lat latitude 
	 * @param lng longitude
	 */
	private void showHelpMarker(double lat, double lng) {
		showLoadingDialog();
	}

	// Convert a view to bitmap
	public static Bitmap createDrawableFromView(Context context, View view) {
		// Renders a view not attached to any window into a bitmap: it is measured with the
		// screen's pixel size as arguments, laid out over the full screen, then drawn onto a
		// canvas backed by an ARGB_8888 bitmap of its measured size. context must be an Activity
		// because of the cast.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager()
		.getDefaultDisplay()
		.getMetrics(displayMetrics);
		// Wrap-content parameters make the measured size follow the view's content.
		view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	//Load the profile image for marker from the given data
	private void loadProfileImageForMarker(byte[] data,String pURL) {
		// Null data falls back to the bundled default profile drawable; otherwise the bytes are
		// decoded. The bitmap and URL are kept in iconBitmap and pinURL, and an OutOfMemoryError
		// while decoding is caught and printed.
		Bitmap bm = null;
		try{
			if(data ==null){
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.defaultprofile);
			}else{
				bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			pinURL=pURL;
			iconBitmap=bm;
			bm.getWidth();
		}
		catch(OutOfMemoryError ex){
			if(bm!=null){
				resize(bm,0);
			}
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the place search off the main thread and keeps the parsed response in jObject for
	 * onPostExecute, which builds markers on the main thread. If the request or parsing fails,
	 * jObject stays null, onPostExecute meets a NullPointerException, and its handler dismisses
	 * the loading dialog.
	 */
	class PlacesAPICall extends AsyncTask<Void, Void, Void> {

		JSONObject jObject;

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			BufferedReader reader=null;
			// The API key comes from the native JNI call and is placed into every query URL.
			final String key = JNI.stringFromJNIP();

			try {

				// category is used only by the pharmacy branch; the other branches append their
				// own literal numbers.
				String category = "287"; //Pharmacy
				// The flags are tested in a fixed order and the first true one chooses the URL; if
				// none is true, urlString keeps its previous value, which is null before any
				// search.
				if(isHospital==true){
					//Hospitals
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&q=&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&page=1&count=35&category=287&categories_or=&categories_and=&distance=";
				}
				else if(isGas==true){
					//				GAS
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+6644;
				}
				else if(isPharmacy==true){
					//PHARMACY
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+category;
				}
				else if(isMetro==true){
					//				METRO
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+44758;
				}
				else if(isBusStation==true){
					//				Bus Station 
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+44755;
				}
				else if(isBusStop==true){
					//				Bus Stop 
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+44756;
				}
				else if(isAirport==true){
					//				Airport 
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+25;
				}
				else if(isPolice==true){
					//POLICE
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+670;
				}
				else if(isPublicToilet==true){
					// 				Public Toilet 
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+44839;
				}
				else if(isRepair==true){
					// 				Repair workshop 
					urlString = "https://api.wikimapia.org/?key="+key+"&function=place.search"
							+"&lat="+lastLocation.getLatitude()
							+"&lon="+lastLocation.getLongitude()
							+"&format=json&pack=&language=en&count=35&category="+44683;
				}

			} catch (OutOfMemoryError ex) {
				// A failure while building the URL finishes the activity, and execution still
				// continues to the request below.
				finish();
			} catch (Exception e) {
				finish();
			}

			try {
                /*
                 * send data to a url
                 * */
				URL url = new URL(urlString);
				// doOutput makes the connection send a request body, which for HTTP turns the
				// request into a POST; the writer is only flushed, so the body is empty and all
				// parameters travel in the query string.
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

				wr.flush();

				// The whole response is read line by line and joined without separators before
				// being parsed.
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "");
				}
				String contect = sb.toString();
				Logs.v(getLocalClassName(),"Places API InBackgroung, Contect = "+contect);
				try {
					// On parse failure the activity is finished and jObject stays null.
					jObject = new JSONObject(sb.toString());
				} catch (NullPointerException nEx) {
					finish();
					Logs.v(getLocalClassName(),"Places API InBackgroung, Error = "+nEx.toString());
				}
				catch (Exception e) {
					finish();
					Logs.e("Exception",e.toString());
				}

			} catch (NullPointerException nEx) {
				finish();
				Logs.v(getLocalClassName(),"Places API InBackgroung, Error = "+nEx.toString());
			} catch (Exception ex) {
				finish();
				Logs.v(getLocalClassName(),"Places API InBackgroung, Error = "+ex.toString());
			}finally{
				try{
					// If the request failed before reader was opened, reader is null and the
					// exception from close is swallowed.
					reader.close();
				}catch (Exception ex) {
				}
			}
			// The result is carried in jObject, not in the return value.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// distance is reset after each use below, so a place without a distance gets an empty
			// value in its label.
			String distance="";
			String place="";
			try{
				// A missing "places" key throws JSONException and a null jObject throws
				// NullPointerException; each goes to a catch below, and markers added before a
				// failure stay on the map.
				JSONArray arrayOfPlaces = jObject.getJSONArray("places");
				for (int i = 0; i < arrayOfPlaces.length(); i++) { 

					JSONObject jPlace = arrayOfPlaces.getJSONObject(i);

					if(!jPlace.isNull("title")){
						place = jPlace.getString("title");
					}
					if(!jPlace.isNull("urlhtml")){
						jPlace.getString("urlhtml");
					}
					if(!jPlace.isNull("id")){
						jPlace.getString("id");
					}
					if(!jPlace.isNull("distance")){
						distance = jPlace.getString("distance");
					}
					// lat and lon are read as strings and parsed; a non-numeric value throws
					// NumberFormatException, caught by the last handler, which stops the loop for
					// the remaining places.
					String lng = jPlace.getJSONObject("location").getString("lon");
					double lat = Double.parseDouble(jPlace.getJSONObject("location").getString("lat"));
					double lng1 = Double.parseDouble(lng);
					LatLng latLng = new LatLng(lat,lng1);
					markerOptions.position(latLng);
					markerOptions.title(place);

					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// A fresh marker layout is inflated for each place so the visibility change
					// below affects only this marker's icon.
					final View marker = layoutInflater.inflate(R.layout.custom_marker_layout_new, null);
					ImageView noPic_hosp = (ImageView) marker.findViewById(R.id.img_pin_hospital);
					ImageView noPic_police = (ImageView) marker.findViewById(R.id.img_pin_police);
					ImageView noPic_gas = (ImageView) marker.findViewById(R.id.img_pin_gas);
					ImageView noPic_pharmacy = (ImageView) marker.findViewById(R.id.img_pin_pharmacy);
					ImageView noPic_metro = (ImageView) marker.findViewById(R.id.img_pin_metro);
					ImageView noPic_bus_station = (ImageView) marker.findViewById(R.id.img_pin_bus_station);
					ImageView noPic_bus_stop = (ImageView) marker.findViewById(R.id.img_pin_bus_stop);
					ImageView noPic_airport = (ImageView) marker.findViewById(R.id.img_pin_airport);
					ImageView noPic_workshop = (ImageView) marker.findViewById(R.id.img_pin_workshop);
					ImageView noPic_toilet = (ImageView) marker.findViewById(R.id.img_pin_toilet);

                    /*
                     Dont pin on map if latitude and longitude are both -1
                     */
					if(lat==-1 && lng1==-1){
						continue;
					}

					if(i>arrayOfPlaces.length()){
						dismissLoadingDialog();
					}

					// Makes the pin image of the active category visible before the view is
					// rendered to a bitmap.
					if(isHospital ==true){
						noPic_hosp.setVisibility(View.VISIBLE);
					}
					else if(isGas ==true){
						noPic_gas.setVisibility(View.VISIBLE);
					}
					else if(isPharmacy==true){
						noPic_pharmacy.setVisibility(View.VISIBLE);
					}
					else if(isMetro==true){
						noPic_metro.setVisibility(View.VISIBLE);
					}
					else if(isBusStation==true){
						noPic_bus_station.setVisibility(View.VISIBLE);
					}
					else if(isBusStop==true){
						noPic_bus_stop.setVisibility(View.VISIBLE);
					}
					else if(isAirport==true){
						noPic_airport.setVisibility(View.VISIBLE);
					}
					else if(isPolice==true){
						noPic_police.setVisibility(View.VISIBLE);
					}
					else if(isRepair==true){
						noPic_workshop.setVisibility(View.VISIBLE);
					}
					else if(isPublicToilet==true){
						noPic_toilet.setVisibility(View.VISIBLE);
					}

					// The inflated view, with its chosen pin image, becomes this marker's icon
					// bitmap.
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MyLocationActivity.this, marker)));

					mMap.getUiSettings().setZoomControlsEnabled(true);
					String kmDistance = distance;
					distance="";
					try {
						// The raw distance is divided by 1000 and rounded to two places for the km
						// label: "1534" gives 1.534, which rounds to 1.53. An empty or non-integer
						// value such as "12.5" throws NumberFormatException, which is swallowed,
						// leaving distance empty.
						double newDistance = Integer.parseInt(kmDistance)/1000d;
						double newDist = round(newDistance,2);
						distance = newDist+"";
					} catch (NullPointerException ex) {
					} catch (RuntimeException rEx) {
					} catch (Exception ex) {
					}
					markerOptions.snippet("Distance "+distance+" km");
					// showInfoWindow opens this marker's info window; a Google map shows only one
					// info window at a time, so after the loop the window of the last added marker
					// is the one open.
					mMap.addMarker(markerOptions).showInfoWindow();
				}       

			}catch (JSONException e) {
				e.printStackTrace();
				// Any failure ends the loop early and dismisses the loading dialog.
				dismissLoadingDialog();
			} catch (NullPointerException e) {
				e.printStackTrace();
				dismissLoadingDialog();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				dismissLoadingDialog();
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoadingDialog();
			}
		}   
	}

}
