/*
 * Shows a map centred on the device's location and marks the nearest places of a chosen kind,
 * fetched as JSON from the Wikimapia place.getnearest API. Ten category buttons each set one of a
 * group of mutually exclusive flags. A lazily created MyLocationTracker reports fixes, and the
 * first accepted fix, or any later click, starts a PlacesAPICall. That task reads the flags and
 * lastLocation to build the request URL, downloads the reply off the main thread, then adds one
 * marker per returned place on the UI thread. The map arrives asynchronously from onResume, and
 * fixes are ignored until it is set.
 */
package cyviro.map;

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

public class MyLocationActivity_Maps_With_Buttons extends BaseActivity implements GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener {
	/**
	 * Asks for high-accuracy updates about every 8000 ms, while accepting them as often as every
	 * 16 ms when the provider already has them.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(8000) // 8 seconds
			.setFastestInterval(16) // 16 ms
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Stays null until onMapReady delivers the map, so code that runs on location fixes must check
	 * it first.
	 */
	private GoogleMap mMap;
	/**
	 * Created once by setUpLocationClientIfNeeded, connected in onResume and on every button
	 * click, and disconnected in onPause.
	 */
	private MyLocationTracker locationTracker;

	/**
	 * Last fix accepted by the 5 m filter. PlacesAPICall reads its coordinates without a null
	 * check, so every caller starts a query only once this is set.
	 */
	private Location lastLocation = null;
	/**
	 * Written in PlacesAPICall.onPreExecute on the UI thread and read in doInBackground; when
	 * false, no request is sent but the loading dialog is still dismissed.
	 */
	boolean connectionStatus = false;

	Document document;
	DocumentBuilder documentBuilder;

	/**
	 * One shared builder for every marker: position, title, icon and snippet are all overwritten
	 * before each addMarker call.
	 */
	final MarkerOptions markerOptions = new MarkerOptions();
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		sActivityMyLocation = null;
		if (mMap != null)
			mMap.clear();
		super.onDestroy();

	}

	/**
	 * The ten category buttons, bound in onCreate; each one selects exactly one of the flags
	 * below.
	 */
	LinearLayout rll_Hospital;
	LinearLayout rll_Police;
	LinearLayout rll_Gas;
	LinearLayout rll_Pharmacy;
	LinearLayout rll_Metro;
	LinearLayout rll_BusStation;
	LinearLayout rll_BusStop;
	LinearLayout car_repair;
	LinearLayout rll_Airport;
	LinearLayout toilet;
	/**
	 * Category selection: at most one is true at a time. PlacesAPICall tests them in a fixed order
	 * and resets the one it uses, so a selection drives only one query.
	 */
	boolean isHospital;
	boolean isPharmacy;
	boolean isPolice;
	boolean isGas;
	boolean isMetro;
	boolean isBusStation;
	boolean isBusStop;
	boolean isRepair;
	boolean isAirport;
	boolean isToilet;
	/**
	 * True until the first query is built. That query uses the default category and leaves the
	 * flags alone. Example: tapping Police before any fix sets isPolice, the first fix sends the
	 * default query, and isPolice is still set for the next query.
	 */
	boolean isFirstTime;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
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

		// Set again on every creation, so a recreated activity starts over with a default-category
		// query.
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
		// All ten handlers follow this pattern and differ only in which flag they set to true.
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
				// After any click exactly one flag is true. Once a fix is accepted the query is
				// sent at once from lastLocation; before that, onLocationFound sends it.
				setUpLocationClientIfNeeded();
				locationTracker.connect();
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

		// Bus station and bus stop set separate flags, which PlacesAPICall maps to different
		// category values.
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

		LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Only offers the settings dialog. The activity keeps running either way, and the tracker
		// simply reports no fixes until location is on.
		if (!isLocationEnabled(this)) {
			showGPSDisabledAlertToUser();
		}
	}

	/**
	 * On KitKat and later, reads the LOCATION_MODE setting and treats any mode but off as enabled.
	 * A missing setting leaves locationMode at 0, which is LOCATION_MODE_OFF, so the result is
	 * false. Older versions count location as enabled when the allowed-providers list is
	 * non-empty; TextUtils.isEmpty also treats null as empty.
	 */
	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

            return !(locationMode == Settings.Secure.LOCATION_MODE_OFF &&
                    locationMode == Settings.Secure.LOCATION_MODE_OFF);

		} else {
			locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * The map is requested before the tracker connects, so fixes that arrive later have a chance
	 * to find mMap set. Connecting on every resume undoes the disconnect in onPause, including
	 * after a return from the location settings screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();
	}

	/**
	 * Stops location updates while the activity is not in the foreground; onResume reconnects
	 * them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (locationTracker != null) {
			locationTracker.disConnect();
		}
	}

	/**
	 * getMapAsync returns at once and delivers the map later on the main thread. Until then mMap
	 * is null, so a second resume before delivery issues another request.
	 */
	@SuppressWarnings("deprecation")
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			 ((SupportMapFragment)
getSupportFragmentManager().findFragmentById(R.id.map))
			 .getMapAsync(new OnMapReadyCallback() {
				 @Override
				 public void onMapReady(GoogleMap googleMap) {
					 mMap = googleMap;

					 mMap.setOnMapClickListener(MyLocationActivity_Maps_With_Buttons.this);

			 if (mMap != null) {
					mMap.setOnMapClickListener(MyLocationActivity_Maps_With_Buttons.this);
					mMap.setMyLocationEnabled(true);
					mMap.setBuildingsEnabled(true);
					mMap.setIndoorEnabled(true);
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					mMap.setTrafficEnabled(true);
				 }
				 }
			 });
		}
	}

	GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

		@Override
		public void onMyLocationChange(Location location) {

		}
	};
	/**
	 * Creates the tracker only once, so onResume and every click can call this freely. The
	 * anonymous subclass holds all the per-fix logic.
	 */
	private void setUpLocationClientIfNeeded() {
		if (locationTracker == null) {
			locationTracker = new MyLocationTracker(this) {
				@Override
				public void onLocationFound(Location location) {
					float distance = 0f;
					if (lastLocation != null) {
						distance = location.distanceTo(lastLocation);
					}
					// The first fix with the map ready passes. Later fixes must be more than 5 m from
					// the last accepted one. Example: a fix 3 m away is ignored and lastLocation keeps
					// the old value, so drift of 3 m per fix triggers nothing until the total offset
					// from the accepted point exceeds 5 m.
					if (mMap != null && (lastLocation == null || distance > 5f)) {

						LatLng coordinate = new LatLng(location.getLatitude(),
								location.getLongitude());

						// Camera target, then zoom 14, tilt 45 degrees and bearing 0.
						CameraPosition cameraPosition = new CameraPosition(
								coordinate, 14, 45, 0);

						CameraUpdate cameraUpdate = CameraUpdateFactory
								.newCameraPosition(cameraPosition);
						// Animates over 25 ms with no completion callback.
						mMap.animateCamera(cameraUpdate, 25, null);

						mMap.getUiSettings().setZoomControlsEnabled(true);
						mMap.getUiSettings().setZoomGesturesEnabled(true);
						lastLocation = location;
						// Started only after lastLocation is assigned, because the task builds its
						// URL from it.
						new PlacesAPICall().execute();
					}
				}
			};
		}
	}


	public AlertDialog alert;


	/**
	 * Registered in onMapReady; taps on the map have no effect.
	 */
	@Override
	public void onMapClick(LatLng point) {
	}

	@Override
	public void onMapLongClick(LatLng point) {

	}

	/**
	 * onPreExecute shows the dialog and samples connectivity on the UI thread. doInBackground
	 * builds the URL, reads the whole reply and posts marker creation back to the UI thread.
	 * onPostExecute dismisses the dialog.
	 */
	class PlacesAPICall extends AsyncTask<Void, Void, Void> {
		JSONObject jObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
			connectionStatus = Utils.isInternetAvailable(MyLocationActivity_Maps_With_Buttons.this);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Default category value, used by the first query and by the isHospital and isPharmacy
			// branches.
			String category = "287";
			// Stays empty when isFirstTime is false and no flag is set. Example: after a Police
			// query has cleared isPolice, a fix that moved 10 m starts a task, new URL("") throws,
			// and the outer catch logs it, so no markers are added.
			String urlString = "";

			// Checked before any flag, so a flag set before the first fix survives this query and
			// takes effect on the next one.
			if(isFirstTime) {
								urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + category;
				isFirstTime = false;
			}else
			if (isHospital) {
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + category;
				isHospital = false;
			} else if (isPharmacy) {
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + category;
				isPharmacy = false;
			}
			else if (isPolice) {
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "670";
				isPolice = false;
			} else if (isRepair) {
				isRepair = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "1362";
			} else if (isAirport) {
				isAirport = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "25";
			} else if (isToilet) {
				isToilet = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "122";
			} else if (isMetro) {
				isMetro = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "44758";
			} else if (isGas) {
				isGas = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "6644";
			} else if (isBusStation) {
				isBusStation = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "44755";
			} else if (isBusStop) {
				isBusStop = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "44756";
			}
			// The request is skipped when onPreExecute found no network; the dialog is still
			// dismissed in onPostExecute.
			if (connectionStatus) {
				BufferedReader reader = null;

				// Send data
				try {
					// Defined URL where to send data
					URL url = new URL(urlString);

					// Send POST data request

					URLConnection conn = url.openConnection();

					// The parameters are all in the URL query; enabling output makes the
					// connection send an empty request body.
					conn.setDoOutput(true);

					OutputStreamWriter wr = new OutputStreamWriter(
							conn.getOutputStream());

					wr.flush();

					// Get the server response

					reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));

					// Lines are joined with no separator, which keeps the JSON intact because line
					// breaks between tokens are insignificant.
					StringBuilder sb = new StringBuilder();

					String line = null;

					// Read Server Response

					while ((line = reader.readLine()) != null) {

						// Append server response in string

						sb.append(line + "");
					}
					String placesData = sb.toString();

					Logs.v(getLocalClassName(),
							"Places API InBackgroung, Contect = " + placesData);

					// Parse the places and add their markers on the UI thread, which the map needs
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								String distance = "";
								String placeName = "";
								// Expects an object with a "places" array. Each place needs
								// "location" with numeric "lat" and "lon" strings. A missing field
								// or unparsable number throws, which stops the loop but keeps the
								// markers already added.
								jObject = new JSONObject(placesData);
								JSONArray jPlaces = jObject.getJSONArray("places");

								for (int i = 0; i < jPlaces.length(); i++) {

									JSONObject jPlace = jPlaces.getJSONObject(i);

									if(!jPlace.isNull("title")) {
										placeName = jPlace.getString("title");
									}

									if(!jPlace.isNull("urlhtml")) {
										jPlace.getString("urlhtml");
									}

									if(!jPlace.isNull("id")) {
										jPlace.getString("id");
									}

									if(!jPlace.isNull("distance")) {
										distance = jPlace.getString("distance");
									}
									// lon is read before lat, but LatLng below takes latitude
									// first.
									String lng = jPlace.getJSONObject("location").getString("lon");
									String lat = jPlace.getJSONObject("location").getString("lat");

									double lat1 = Double.parseDouble(lat);
									double lng1 = Double.parseDouble(lng);

									LatLng latLng = new LatLng(lat1, lng1);

									markerOptions.position(latLng);
									markerOptions.title(placeName);
									markerOptions.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.pin_x));
									mMap.getUiSettings().setZoomControlsEnabled(true);
									// The map shows one info window at a time, so the last place's window
									// stays open.
									markerOptions.snippet("Distance " + distance);
									mMap.addMarker(markerOptions).showInfoWindow();
								}

							} catch (Exception e) {
								Logs.e("Exception", e.toString());
							}
						}
					});

				} catch (Exception ex) {

					// Catches URL, network and read errors, including the empty-URL case; they are
					// only logged.
					Logs.v(getLocalClassName(),
							"Places API InBackgroung, Error = "
									+ ex.toString());

				} finally {
					// A failure inside close is ignored; so is the exception raised when reader
					// was never assigned because the request failed earlier.
					try {

						reader.close();

					}

					catch (Exception ex) {
					}
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground returns, whether or not a request was made.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
		}
	}

	/**
	 * The dialog cannot be cancelled with the back key, so the user must choose one of the two
	 * buttons. Enable Location opens the system location settings without finishing this activity.
	 */
	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(
						"Location is not enabled in your device. Please enable it for Rescuely to work effectively. Select wifi/mobile network mode for Low Battery use and GPS mode for highest location accuracy (but high battery use).")
				.setCancelable(false)
				.setPositiveButton("Enable Location",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Finishes on back and still passes the event to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any menu item, including the home button, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		finish();
		return true;

	}

	GoogleMap.OnMyLocationChangeListener onMyLocationChangeListenerButton = new GoogleMap.OnMyLocationChangeListener() {

		@Override
		public void onMyLocationChange(Location location) {

		}
	};
	/**
	 * Uses the same 5 m rule, camera position and query start as onLocationFound in the tracker,
	 * through the fused LocationListener interface.
	 */
	LocationListener locationListenerButton = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			float distance = 0f;
			if (lastLocation != null) {
				distance = location.distanceTo(lastLocation);
			}
			if (lastLocation == null || distance > 5f) {

				LatLng coordinate = new LatLng(location.getLatitude(),
						location.getLongitude());

				CameraPosition cameraPosition = new CameraPosition(coordinate,
						14, 45, 0);

				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newCameraPosition(cameraPosition);
				mMap.animateCamera(cameraUpdate, 25, null);

				mMap.getUiSettings().setZoomControlsEnabled(true);
				mMap.getUiSettings().setZoomGesturesEnabled(true);
				lastLocation = location;
				new PlacesAPICall().execute();
			}
		}
	};

	/**
	 * Same body as locationListenerButton: accepts the first fix or one more than 5 m away, moves
	 * the camera and starts a PlacesAPICall.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			float distance = 0f;
			if (lastLocation != null) {
				distance = location.distanceTo(lastLocation);
			}
			if (lastLocation == null || distance > 5f) {

				LatLng coordinate = new LatLng(location.getLatitude(),
						location.getLongitude());

				CameraPosition cameraPosition = new CameraPosition(coordinate,
						14, 45, 0);

				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newCameraPosition(cameraPosition);
				mMap.animateCamera(cameraUpdate, 25, null);

				mMap.getUiSettings().setZoomControlsEnabled(true);
				mMap.getUiSettings().setZoomGesturesEnabled(true);
				lastLocation = location;
				new PlacesAPICall().execute();
			}
		}
	};

	/**
	 * Builds the same URL as PlacesAPICall, but parses the JSON in the background and adds the
	 * markers in onPostExecute, which already runs on the UI thread. It does not sample
	 * connectivity itself and reads connectionStatus as last stored by PlacesAPICall.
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

			String category = "287";
			String urlString = "";

			// Same first-query rule as PlacesAPICall: the default category is used once, and any
			// pending flag waits for the next query.
			if(isFirstTime) {
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + category;
				isFirstTime = false;
			}else
				if (isHospital) {
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + category;
				isHospital = false;
			} else if (isPharmacy) {
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + category;
				isPharmacy = false;
			}
			else if (isPolice) {
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "670";
				isPolice = false;
			} else if (isRepair) {
				isRepair = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "1362";
			} else if (isAirport) {
				isAirport = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "25";
			} else if (isToilet) {
				isToilet = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "122";
			} else if (isMetro) {
				isMetro = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "44758";
			} else if (isGas) {
				isGas = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "6644";
			} else if (isBusStation) {
				isBusStation = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "44755";
			} else if (isBusStop) {
				isBusStop = false;
				urlString = "https://api.wikimapia.org/?key=" + JNI.stringFromJNIP()
						+ "&function=place.getnearest&lat=" + lastLocation.getLatitude() + "&lon="
						+ lastLocation.getLongitude() + "&format=json&pack=&language=en&count=50&category=" + "44756";
			}
			if (connectionStatus) {
				BufferedReader reader = null;

				// Send data
				try {
					// Defined URL where to send data
					URL url = new URL(urlString);

					// Send POST data request

					URLConnection conn = url.openConnection();

					// As in PlacesAPICall, the query string carries all parameters and the body is
					// empty.
					conn.setDoOutput(true);

					OutputStreamWriter wr = new OutputStreamWriter(
							conn.getOutputStream());

					wr.flush();

					// Get the server response

					reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));

					StringBuilder sb = new StringBuilder();

					String line = null;

					// Read Server Response

					while ((line = reader.readLine()) != null) {

						// Append server response in string

						sb.append(line + "");
					}
					String placesData = sb.toString();

					Logs.v(getLocalClassName(),
							"Places API InBackgroung, Contect = " + placesData);

					// Parsed here so onPostExecute only walks the stored object; a parse failure
					// is logged and jObject keeps its previous value.
					try {
						jObject = new JSONObject(placesData);

					} catch (Exception e) {
						Logs.e("Exception", e.toString());
					}

				} catch (Exception ex) {

					Logs.v(getLocalClassName(),
							"Places API InBackgroung, Error = "
									+ ex.toString());

				} finally {
					try {

						reader.close();

					}

					catch (Exception ex) {
					}
				}
			}

			return null;
		}

		/**
		 * Reads jObject filled in by doInBackground and adds one marker per place directly, since
		 * this method runs on the UI thread.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			JSONArray jPlaces = null;
			String placeName = "";
			String distance = "";

			if (connectionStatus) {

				try {

					jPlaces = jObject.getJSONArray("places");

					for (int i = 0; i < jPlaces.length(); i++) {

						JSONObject jPlace = jPlaces.getJSONObject(i);

						if(!jPlace.isNull("title")) {
							placeName = jPlace.getString("title");
						}

						if(!jPlace.isNull("urlhtml")) {
							jPlace.getString("urlhtml");
						}

						if(!jPlace.isNull("id")) {
							jPlace.getString("id");
						}

						if(!jPlace.isNull("distance")) {
							distance = jPlace.getString("distance");
						}
						// Same layout rules as in PlacesAPICall: a missing location or an
						// unparsable number ends the loop with an exception.
						String lng = jPlace.getJSONObject("location").getString("lon");
						String lat = jPlace.getJSONObject("location").getString("lat");

						double lat1 = Double.parseDouble(lat);
						double lng1 = Double.parseDouble(lng);

						LatLng latLng = new LatLng(lat1, lng1);

						markerOptions.position(latLng);
						markerOptions.title(placeName);
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_x));
						mMap.getUiSettings().setZoomControlsEnabled(true);
						markerOptions.snippet("Distance " + distance);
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
}
