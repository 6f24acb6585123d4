/*
 * Shows a Google map centred on the device and marks up to 50 nearby places, fetched from the
 * wikimapia place.getnearest API, for a category chosen with on-screen buttons. onResume requests
 * the map asynchronously and connects a MyLocationTracker. The tracker's fixes move the camera and
 * start a PlacesAPICall, but only once the map is ready and the fix is more than 5 m from the last
 * processed one. Each button sets one boolean category flag, and the task reads and clears that
 * flag when it builds the request URL. The UI thread and the task's background thread share
 * lastLocation, the flags, isFirstTime, connectionStatus, markerOptions and mMap. A query can only
 * run after a fix has been processed, because the URL is built from lastLocation.
 */
package cyviro.activities.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.location.LocationListener;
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
import com.dalvelix.cyviro.JNI;

import helper.MyLocationTracker;
import helper.Utils;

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

/**
 * Only the click listener is registered, in onMapReady, so onMapLongClick is never attached by
 * this class.
 */
public class MyLocationActivity_Maps_With_Buttons extends
		BaseActivity implements
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener {

	/**
	 * One of ten category flags. doInBackground checks them in a fixed priority order and clears
	 * the flag it uses, so a category is queried once per tap, not on every later fix.
	 */
	boolean isToilet;
	LinearLayout car_repair;
	LinearLayout rll_Airport;
	LinearLayout rll_Gas;
	LinearLayout rll_Metro;
	LinearLayout rll_BusStation;
	LinearLayout rll_BusStop;
	LinearLayout rll_Police;
	LinearLayout rll_Hospital;
	LinearLayout rll_Pharmacy;
	LinearLayout toilet;
	boolean isHospital;
	boolean isPolice;
	boolean isGas;
	boolean isPharmacy;
	boolean isMetro;
	boolean isBusStation;
	boolean isBusStop;
	boolean isRepair;
	boolean isAirport;
	private GoogleMap mMap;
	private MyLocationTracker locationTracker;
	/**
	 * The last fix the tracker callback accepted. It is the anchor for the 5 m filter and the
	 * source of lat and lon in every query URL, and it stays null until the first fix arrives with
	 * the map ready.
	 */
	private Location lastLocation = null;

	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(8000L).setFastestInterval(16L).setPriority(100);

	/**
	 * Set to true in each onCreate and cleared by the first URL built. That first query always
	 * uses the default category string, whatever flag is set.
	 */
	boolean isFirstTime;
	DocumentBuilder documentBuilder;
	Document document;
	public AlertDialog alert;
	/**
	 * Written on the UI thread in PlacesAPICall.onPreExecute and read on the background thread and
	 * in onPostExecute. When it is false, no request is sent.
	 */
	boolean connectionStatus = false;

	/**
	 * A single options object reconfigured for every marker of every query: its position, title
	 * and icon are overwritten before each addMarker call.
	 */
	final MarkerOptions markerOptions = new MarkerOptions();

	GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

		@Override
		public void onMyLocationChange(Location location) {
		}
	};

	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			float distanceDiff = 0;
			/*
			 * We dont want to process unnecessary location updates :-)
			 */
			if (lastLocation != null) {
				distanceDiff = location.distanceTo(lastLocation);
			}
			if (lastLocation == null || distanceDiff > 5) {
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				CameraPosition cameraPosition = new CameraPosition(latLng, 14,
						45, 0);
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newCameraPosition(cameraPosition);
				mMap.animateCamera(cameraUpdate, 25, null);
				mMap.getUiSettings().setZoomControlsEnabled(true);
				mMap.getUiSettings().setZoomGesturesEnabled(true);

				/*
				 * Do the current location api call
				 */

				lastLocation = location;
				PlacesAPICall apiCall = new PlacesAPICall();
				apiCall.execute();
			}
		}
	};
	GoogleMap.OnMyLocationChangeListener onMyLocationChangeListenerButton = new GoogleMap.OnMyLocationChangeListener() {

		@Override
		public void onMyLocationChange(Location location) {
		}
	};

	LocationListener locationListenerButton = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			float distanceDiff = 0;
			/*
			 * We dont want to process unnecessary location updates :-)
			 */
			if (lastLocation != null) {
				distanceDiff = location.distanceTo(lastLocation);
			}
			if (lastLocation == null || distanceDiff > 5) {
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				CameraPosition cameraPosition = new CameraPosition(latLng, 14,
						45, 0);
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newCameraPosition(cameraPosition);
				mMap.animateCamera(cameraUpdate, 25, null);
				mMap.getUiSettings().setZoomControlsEnabled(true);
				mMap.getUiSettings().setZoomGesturesEnabled(true);

				/*
				 * Do the current location api call
				 */

				lastLocation = location;
				PlacesAPICall apiCall = new PlacesAPICall();
				apiCall.execute();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Clears sActivityMyLocation and then removes every marker and overlay from the map, if
		// the map was ever delivered.
		sActivityMyLocation = null;
		if (mMap != null)
			mMap.clear();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_location_hospitals);
		rll_Hospital = (LinearLayout) findViewById(R.id.rll_Hospital);
		rll_Police = (LinearLayout) findViewById(R.id.rll_police);
		rll_Gas = (LinearLayout) findViewById(R.id.rll_Gas);
		rll_Pharmacy = (LinearLayout) findViewById(R.id.rll_Pharmacy);
		rll_Metro = (LinearLayout) findViewById(R.id.rll_Metro);
		rll_BusStation = (LinearLayout) findViewById(R.id.rll_BusStation);
		rll_BusStop = (LinearLayout) findViewById(R.id.rll_BusStop);
		car_repair = (LinearLayout) findViewById(R.id.car_repair);
		rll_Airport = (LinearLayout) findViewById(R.id.rll_Airport);
		toilet = (LinearLayout) findViewById(R.id.toilet);
		// Reset on every onCreate, so a recreated activity starts again with a default-category
		// query and no category selected.
		isFirstTime = true;
		isHospital = false;
		isPolice = false;
		isGas = false;
		isPharmacy = false;
		isMetro = false;
		isBusStation = false;
		isBusStop = false;
		isRepair = false;
		isAirport = false;
		isToilet = false;
		// Every button sets exactly one category flag and clears the rest. After the first
		// processed fix the tap queries that category at once from lastLocation.
		rll_Hospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = true;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isRepair = false;
				isAirport = false;
				isToilet = false;
				// Every button repeats these three steps. A null tracker is created, the tracker
				// is connected, and a query runs at once only if a position is already known.
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				// With no processed fix there are no coordinates for the URL, so the tap only sets
				// the flag. The next accepted fix then runs the query, but if that is the very
				// first query it uses the default category and the flag stays set for a later one.
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		rll_Police.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = true;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isRepair = false;
				isAirport = false;
				isToilet = false;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		rll_Gas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = true;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isRepair = false;
				isAirport = false;
				isToilet = false;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		rll_Pharmacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = true;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isRepair = false;
				isAirport = false;
				isToilet = false;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		rll_Metro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = true;
				isBusStation = false;
				isBusStop = false;
				isRepair = false;
				isAirport = false;
				isToilet = false;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		rll_BusStation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = true;
				isBusStop = false;
				isRepair = false;
				isAirport = false;
				isToilet = false;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		rll_BusStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = true;
				isRepair = false;
				isAirport = false;
				isToilet = false;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		car_repair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isRepair = true;
				isAirport = false;
				isToilet = false;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		rll_Airport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isRepair = false;
				isAirport = true;
				isToilet = false;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		toilet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHospital = false;
				isPolice = false;
				isGas = false;
				isPharmacy = false;
				isMetro = false;
				isBusStation = false;
				isBusStop = false;
				isRepair = false;
				isAirport = false;
				isToilet = true;
				setUpLocationClientIfNeeded();
				locationTracker.connect();
				if (lastLocation != null)
					new PlacesAPICall().execute();
			}
		});
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Checked only here, once per creation. The dialog only prompts the user, and the map and
		// tracker are still set up in onResume whatever the answer.
		if (!isLocationEnabled(MyLocationActivity_Maps_With_Buttons.this)) {
			showGPSDisabledAlertToUser();
		}
	}

	/**
	 * On KitKat and later it reads the LOCATION_MODE setting. On older versions it reads the
	 * comma-separated list of allowed providers. Either way, false means location is turned off.
	 */
	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				// If the setting cannot be found, the exception is printed and locationMode keeps
				// its initial 0, the value of LOCATION_MODE_OFF, so the method returns false.
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			if (locationMode == Settings.Secure.LOCATION_MODE_OFF ||
					locationMode == Settings.Secure.LOCATION_MODE_OFF) {
				return false;
			}else{
				return true;
			}
		}

		// A null or empty provider list, for example "", counts as disabled. Any non-empty list,
		// such as "gps" or "network", counts as enabled.
		locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (TextUtils.isEmpty(locationProviders)) {
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both setup methods check for null first, so after the first resume this only reconnects
		// the tracker, which onPause disconnects.
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (locationTracker != null) {
			locationTracker.disConnect();
		}

	}

	private void setUpMapIfNeeded() {
		// Only request the map if we don't have it yet.
		if (mMap == null) {
			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// mMap stays null until this callback runs on the main thread. The tracker's callback
			// and onDestroy skip the map until then.
			mapFrag.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// mMap becomes non-null here, and the tracker callback starts accepting fixes
					// only from this point.
					mMap = googleMap;
					mMap.setOnMapClickListener(MyLocationActivity_Maps_With_Buttons.this);
					if (mMap != null) {
						mMap.setOnMapClickListener(MyLocationActivity_Maps_With_Buttons.this);
						mMap.setMyLocationEnabled(true);
						mMap.setBuildingsEnabled(true);
						mMap.setIndoorEnabled(true);
						mMap.setMapType(mMap.MAP_TYPE_NORMAL);
						mMap.setTrafficEnabled(true);
					}

				}
			});
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (locationTracker == null) {
			// An anonymous subclass whose onLocationFound drives both the camera and the places
			// queries. It is created once and kept across pause and resume.
			locationTracker = new MyLocationTracker(this) {

				@Override
				public void onLocationFound(Location location) {
					float distanceDiff = 0;
					/*
					 * We dont want to process unnecessary location updates :-)
					 */
					if (lastLocation != null) {
						// distanceTo measures from the last accepted fix, not from the previous
						// fix. For example, fixes 3 m and then 6 m from the anchor are handled as
						// follows: the first is skipped and the second is processed.
						distanceDiff = location.distanceTo(lastLocation);
					}
					// The first fix with the map ready is processed. After that, a fix must be more
					// than 5 m from the last processed one. Otherwise the camera and the places
					// query stay where they are.
					if (mMap != null && (lastLocation == null || distanceDiff > 5)) {
						LatLng latLng = new LatLng(location.getLatitude(),
								location.getLongitude());
						// Zoom 14, tilt 45 degrees, bearing 0, so north is up. The 25 ms animation
						// makes the move nearly instant.
						CameraPosition cameraPosition = new CameraPosition(
								latLng, 14, 45, 0);
						CameraUpdate cameraUpdate = CameraUpdateFactory
								.newCameraPosition(cameraPosition);
						mMap.animateCamera(cameraUpdate, 25, null);
						mMap.getUiSettings().setZoomControlsEnabled(true);
						mMap.getUiSettings().setZoomGesturesEnabled(true);

						/*
						 * Do the current location api call
						 */

						lastLocation = location;
						// lastLocation was updated just above because doInBackground reads it for
						// the URL. Every accepted fix starts a new task, and because no task
						// clears the map, each one adds its markers to those already shown.
						PlacesAPICall apiCall = new PlacesAPICall();
						apiCall.execute();
					}
				}
			};
		}

	}

	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
	}

	/**
	 * Builds the same URLs as PlacesAPICall but parses the response in doInBackground into jObject
	 * and adds markers in onPostExecute on the UI thread. Its onPreExecute does not refresh
	 * connectionStatus, so it uses whatever value was stored last.
	 */
	class PlacesAPICallButtons extends AsyncTask<Void, Void, Void> {
		JSONObject jObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();

		}

		@Override
		protected Void doInBackground(Void... params) {
			String urlString = "";
			String category = "287";

			// Same priority chain and category values as in PlacesAPICall.doInBackground.
			if (isFirstTime) {
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + category;
				isFirstTime = false;
			} else if (isHospital == true) {
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + category;
				isHospital = false;
			} else if (isPharmacy == true) {
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + category;
				isPharmacy = false;
			} else if (isPolice == true) {
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + "670";
				isPolice = false;
			} else if (isRepair == true) {
				isRepair = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + "1362";
			} else if (isAirport == true) {
				isAirport = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + "25";
			} else if (isToilet == true) {
				isToilet = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + "122";
			} else if (isMetro == true) {
				isMetro = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + "44758";
			} else if (isGas == true) {
				isGas = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + "6644";
			} else if (isBusStation == true) {
				isBusStation = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + "44755";
			} else if (isBusStop == true) {
				isBusStop = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + "44756";
			}
			// As in PlacesAPICall, the request is sent with an empty body after opening the output
			// stream, and the body is read line by line into contect.
			if (connectionStatus == true) {
				StringBuilder contect = null;
				BufferedReader in = null;
				try {
					URL url = new URL(urlString);
					URLConnection conn = url.openConnection();
					conn.setDoOutput(true);
					OutputStreamWriter wr = new OutputStreamWriter(
							conn.getOutputStream());

					wr.flush();

					// Get the response
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					String line;
					contect = new StringBuilder();

					while ((line = in.readLine()) != null) {
						contect.append(line + "");
					}
					Logs.v(getLocalClassName(),
							"Places API InBackgroung, Contect = " + contect);
					try {
						jObject = new JSONObject(contect.toString());
					} catch (Exception e) {
						Logs.e("Exception", e.toString());
					}

				} catch (Exception e) {
					Logs.v(getLocalClassName(),
							"Places API InBackgroung, Error = "
									+ e.toString());

				} finally {
					try {
						in.close();
					} catch (Exception e) {
						// Closing failures are ignored
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String id = "";
			String place = "";
			if (connectionStatus == true) {
				JSONArray j;
				try {
					j = jObject.getJSONArray("places");
					for (int i = 0; i < j.length(); i++) {
						// Each entry needs a location object with lat and lon strings. The title
						// and distance are read only when they are non-null.
						JSONObject jPlace = j.getJSONObject(i);
						if (!jPlace.isNull("title")) {
							place = jPlace.getString("title");
						}
						if (!jPlace.isNull("urlhtml")) {
							jPlace.getString("urlhtml");
						}
						if (!jPlace.isNull("id")) {
							id = jPlace.getString("id");
						}
						if (!jPlace.isNull("distance")) {
							id = jPlace.getString("distance");
						}
						
						String latitude, longitude;
						
						longitude = jPlace.getJSONObject("location").getString(
								"lon");
						latitude = jPlace.getJSONObject("location").getString(
								"lat");
						double lat2 = Double.parseDouble(latitude);
						double lng2 = Double.parseDouble(longitude);
						LatLng latLng = new LatLng(lat2, lng2);

						markerOptions.position(latLng);
						markerOptions.title(place);
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_x));
						mMap.getUiSettings().setZoomControlsEnabled(true);
						// Two markers are added per place from the same options: the first gets
						// the distance snippet and the second opens its info window.
						mMap.addMarker(markerOptions).setSnippet(
								"Distance " + id);
						mMap.addMarker(markerOptions).showInfoWindow();
					}

				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissLoadingDialog();
			}

			dismissLoadingDialog();
		}

	}

	/**
	 * Runs one places query per execute() call: it checks connectivity, builds the URL from
	 * lastLocation and the category flags, downloads the JSON, and posts marker drawing to the UI
	 * thread.
	 */
	class PlacesAPICall extends AsyncTask<Void, Void, Void> {
		JSONObject jObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
			// Sampled on the UI thread before the background work starts. The flag chain below
			// still runs when offline, so an offline tap consumes its category without sending a
			// request.
			connectionStatus = Utils.isInternetAvailable(MyLocationActivity_Maps_With_Buttons.this);

		}

		@Override
		protected Void doInBackground(Void... params) {
			String urlString = "";
			// The default category string. It is used for the first query and for the hospital and
			// pharmacy flags, while every other branch appends its own number.
			String category = "287";

			// Order of precedence: first query, hospital, pharmacy, police, repair, airport,
			// toilet, metro, gas, bus station, bus stop. If nothing matches, urlString stays
			// empty.
			if (isFirstTime) {
				// Example: at lat 12.5 and lon 77.25 on the police branch, the query ends
				// "&lat=12.5&lon=77.25&format=json&pack=&language=en&count=50&category=670". The
				// key is whatever JNI.stringFromJNIP() returns.
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + category;
				isFirstTime = false;
			} else if (isHospital == true) {
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + category;
				isHospital = false;
			} else if (isPharmacy == true) {
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + category;
				isPharmacy = false;
			} else if (isPolice == true) {
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + 670;
				isPolice = false;
			} else if (isRepair == true) {
				isRepair = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + 1362;
			} else if (isAirport == true) {
				isAirport = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + 25;
			} else if (isToilet == true) {
				isToilet = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + 122;
			} else if (isMetro == true) {
				isMetro = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + 44758;
			} else if (isGas == true) {
				isGas = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + 6644;
			} else if (isBusStation == true) {
				isBusStation = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + 44755;
			} else if (isBusStop == true) {
				isBusStop = false;
				urlString = "https://api.wikimapia.org/?" + "key="
						+ JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat="
						+ lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack="
						+ "&language=en&count=50&category=" + 44756;
			}
			// With an empty urlString, new URL throws MalformedURLException and the error is
			// logged. in is still null then, so the close in finally throws as well, and the inner
			// catch swallows that.
			if (connectionStatus == true) {
				StringBuilder contect = null;
				BufferedReader in = null;
				try {
					URL url = new URL(urlString);
					URLConnection conn = url.openConnection();
					// Setting doOutput and opening the output stream makes HttpURLConnection send
					// the request as a POST with an empty body. All parameters travel in the query
					// string.
					conn.setDoOutput(true);
					OutputStreamWriter wr = new OutputStreamWriter(
							conn.getOutputStream());

					wr.flush();

					// Get the response
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					String line;
					contect = new StringBuilder();

					// readLine strips line breaks and appending "" adds nothing, so the lines are
					// joined with no separator, which JSON parsing tolerates.
					while ((line = in.readLine()) != null) {
						contect.append(line + "");
					}
					Logs.v(getLocalClassName(),
							"Places API InBackgroung, Contect = " + contect);
					// The response is copied into a final local so the Runnable can capture it.
					final String placesData = contect.toString();
					// runOnUiThread only queues the parsing, and doInBackground returns without
					// waiting for it, so marker drawing is not tied to onPostExecute.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								jObject = new JSONObject(placesData);
								// Declared outside the loop, so a place with a null title or
								// distance keeps the previous place's value. The first place falls
								// back to "".
								String id = "";
								String place = "";
								JSONArray j = jObject.getJSONArray("places");

								// Markers are added on the UI thread, which the map needs, and onPostExecute
								// only dismisses the dialog. Any exception ends the loop, so places after
								// a bad entry are not drawn.
								for (int i = 0; i < j.length(); i++) {
									JSONObject jPlace = j.getJSONObject(i);
									if (!jPlace.isNull("title")) {
										place = jPlace.getString("title");
									}
									if (!jPlace.isNull("urlhtml")) {
										jPlace.getString("urlhtml");
									}
									if (!jPlace.isNull("id")) {
										id = jPlace.getString("id");
									}
									if (!jPlace.isNull("distance")) {
										// id ends up holding the distance when one is present and
										// the place id otherwise, and it is shown as "Distance "
										// plus that value.
										id = jPlace.getString("distance");
									}
							
									String latitude, longitude;
									longitude = jPlace.getJSONObject("location")
											.getString("lon");
									latitude = jPlace.getJSONObject("location")
											.getString("lat");
									double lat2 = Double.parseDouble(latitude);
									double lng2 = Double.parseDouble(longitude);
									LatLng latLng = new LatLng(lat2, lng2);

									// Position, title and icon are set again for each place before
									// the two addMarker calls below.
									markerOptions.position(latLng);
									markerOptions.title(place);
									markerOptions.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.pin_x));
									mMap.getUiSettings().setZoomControlsEnabled(true);
									mMap.addMarker(markerOptions).setSnippet(
											"Distance " + id);
									// This second marker is created from the same options but
									// without the snippet, and only it opens an info window. With
									// several places, each new call replaces the info window
									// opened before.
									mMap.addMarker(markerOptions).showInfoWindow();
								}
							} catch (Exception e) {
								Logs.e("Exception", e.toString());
							}
						}
					});
				} catch (Exception e) {
					// Network and stream errors are logged with the class name, and no markers are
					// added for this query.
					Logs.v(getLocalClassName(),
							"Places API InBackgroung, Error = " + e.toString());

				} finally {
					try {
						in.close();
					} catch (Exception e) {
						// Closing failures are ignored
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs whether or not a request was sent, so the dialog opened in onPreExecute is
			// closed even when offline.
			dismissLoadingDialog();
		}

	}

	/**
	 * Builds a dialog that cannot be cancelled by tapping outside it. "Enable Location" opens the
	 * system location settings and "Cancel" closes the dialog.
	 */
	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(
						"Location is not enabled in your device. Please enable it for CyviRo to work effectively. Select wifi/mobile network mode for Low Battery use and GPS mode for highest location accuracy (but high battery use).")
				.setCancelable(false)
				.setPositiveButton("Enable Location",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								// Location is not checked again on return from the settings
								// screen. The next check happens in a later onCreate.
								Intent callGPSSettingIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		// The dialog is held only in this local variable, not in the alert field.
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() is called, and the key is still passed on to the superclass handler below.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle click here.
		finish();
		// Any menu item closes the activity, and returning true marks the event as handled.
		return true;
	}
}
