/*
 * Shows a map screen from which the signed-in user picks an emergency category and sends one
 * request to nearby responders through Parse cloud functions. Once the map is ready, the first
 * location fix, taken from locationPubnubIniti or from the map's own location listener, starts
 * getCategories1BC, which fills the spinner. A spinner selection calls loadResponder or
 * loadResponderSpinnerClick to draw responder markers, and these call UpdateFeeObject to fetch the
 * local rate into sendingParseObjectForResponder while that is still null. The request button
 * checks the user's last request and then calls SendAlert_NearByUsers, which posts the alert and
 * opens ResponderWaitingScreen. Static fields carry the rate object and a one-request flag between
 * instances, and a ten-second CounterClass closes the screen unless a responder query answers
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
import android.view.WindowManager.BadTokenException;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.anim.animation.RippleAnimation;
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
import helper.Title;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;

import cyviro.framework.BaseActivity;

import org.w3c.dom.Document;

/**
 * Implements the map click and long-click listeners, but both handlers are empty, and onMapReady
 * registers this activity for plain clicks only.
 */
public class Emergency_1BC extends BaseActivity implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

	private static final int BLINK_DURATION = 350;
	/**
	 * 0 is the value of Context.MODE_PRIVATE, so the activity's preference file can be read only
	 * by this app.
	 */
	private static final int PREFERENCE_MODE_PRIVATE = 0;
	Document document;
	DocumentBuilder documentBuilder;

	TextView txtCharges, txtCurrency, txtDescription;

	/**
	 * Last fix the camera was moved to. It is null until the first fix, then used to skip camera
	 * moves for fixes within 5 metres of it.
	 */
	private Location lastLocation = null;
	private MyLocationTracker locationTracker;
	boolean connectionStatus = false;
	/**
	 * Static flag reset to false in onCreate. When another screen sets it to true, the next
	 * onResume of this screen finishes it.
	 */
	public static boolean fromRatingCompleted;
	public AlertDialog alert;
	private GoogleMap mMap;

	private SupportMapFragment mMapFragment;
	/**
	 * One MarkerOptions instance is reused for every responder marker. Position and icon are
	 * overwritten before each addMarker call, so each marker takes only the values set in its own
	 * loop pass.
	 */
	final MarkerOptions markerOptions = new MarkerOptions();
	Context ctx;
	public static boolean oneTimeResponderRequestAtATime;

	/**
	 * Static rate object returned by getResponderRate, read for emergencyRate, description, isPaid
	 * and its currency, country and state pointers; its own objectId is sent as the city. Because
	 * it is static, a value left by an earlier instance is shown straight away in onCreate and
	 * stops UpdateFeeObject from being called again.
	 */
	public static ParseObject sendingParseObjectForResponder;

	private Spinner spnr_items;
	/**
	 * Spinner rows: a placeholder with id "1" followed by one Title per active Disaster object.
	 * getCategories1BC only appends to this list and never clears it.
	 */
	private List<Title> spinnerItems = new ArrayList<Title>();
	boolean isVisible = true;
	private SharedPreferences preferenceSettings;
	private SharedPreferences.Editor preferenceEditor;
	/**
	 * True until the first location is taken. Whichever of onMapReady or the map location listener
	 * sees a fix first clears it and calls getCategories1BC, so the category load starts once per
	 * instance.
	 */
	boolean locUpdateflag = true;

	/**
	 * Shared singleton whose getsMY_LOCATION supplies the coordinates for every cloud call here
	 * except loadResponder, which sends the latitude and longitude fields instead.
	 */
	LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();
	boolean isHospital, isPolice, isPublicToilet, isAirport, isMetro,
			isBusStop, isBusStation, isGas, isPharmacy, isRepair;

	Animation animFadein;
	RelativeLayout rippleBackground1;
	Location location;
	double latitude;
	double longitude;

	Button btnRequestEmergency;

	String objectIDsAccountType;
	/**
	 * Sent as the type parameter of the alert1BCResponder cloud call.
	 */
	String RequestType = "Responder";

	/**
	 * Unregisters the two receivers that onStart registers. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that isn't registered, and nothing here catches it,
	 * so the two methods must stay in step.
	 */
	@Override
	protected void onStop() {
		unregisterReceiver(notReceiver);
		unregisterReceiver(showToastReceiver);
		Log.e("unreg", "Emerg");
		super.onStop();
	}

	/**
	 * Builds the screen, starts map setup and the ten-second timer, and wires the request button.
	 * With a rate object already held, currency, charge and description are filled at once;
	 * otherwise a cancelable loading dialog shows until a later callback dismisses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.emergency_one_bc);

		// getPreferences gives a file tied to this activity, where UpdateRateLbl writes
		// description, currency and symbol.
		preferenceSettings = getPreferences(PREFERENCE_MODE_PRIVATE);

		// Asks for the map asynchronously; the location-driven loading chain starts in its
		// onMapReady callback.
		setUpMapIfNeeded();

		fromRatingCompleted = false;

		btnRequestEmergency = (Button) findViewById(R.id.btnRequestEmergency);
		RippleAnimation mRippleAnimation = (RippleAnimation) findViewById(R.id.content);
		// The guard avoids restarting a ripple that is already running.
		if (!mRippleAnimation.isRippleAnimationRunning()) {
			mRippleAnimation.startRippleAnimation();
		}

		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtCurrency = (TextView) findViewById(R.id.txtCurrency);
		txtCharges = (TextView) findViewById(R.id.txtCharges);
		spnr_items = (Spinner) findViewById(R.id.spnr_items);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

		// closes the screen on its own if nothing happens within ten seconds
		timer = new CounterClass(10000, 1000);
		timer.start();
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Reset on every creation, so a false value left in the static field by an earlier
		// instance can't block this one.
		oneTimeResponderRequestAtATime = true;
		try {
		// Any exception while reading the static rate object, such as a missing currency pointer,
		// is swallowed, and the text views not yet set keep their layout text.
		if (sendingParseObjectForResponder != null) {
			txtCurrency
					.setText(sendingParseObjectForResponder.getParseObject(
							"currency").get("symbol").toString());
			double rate = sendingParseObjectForResponder.getDouble("emergencyRate");
			// A rate of 0 shows the free label; otherwise DecimalFormat "#.00" gives two decimals
			// with an optional integer part, e.g. 12.5 shows "12.50" and 0.75 shows ".75".
			txtCharges.setText(rate == 0 ? " FREE SERVICE" : new DecimalFormat("#.00").format(rate));
			txtDescription.setText(sendingParseObjectForResponder.getString("description"));

		} else {
			showLoadingDialogCancel();
		}
		}catch (NullPointerException e) {
		}catch (Exception e) {
		}

		btnRequestEmergency.setEnabled(true);
		// Clearing the transformation method stops the button theme from upper-casing the label.
		btnRequestEmergency.setTransformationMethod(null);

		btnRequestEmergency.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" is the id given to the placeholder entry in getCategories1BC, so a request
				// can be sent only once a real category is selected (none before they load).
				if (firstSpinerItem == null || firstSpinerItem.equals("1")) {
					Toast.makeText(Emergency_1BC.this,
							"Please select emergency", Toast.LENGTH_SHORT)
							.show();
				} else {
					// With no rate object yet, a tap does nothing at all, not even a message.
					if (sendingParseObjectForResponder != null) {
						// SendAlert_NearByUsers sets this false before its cloud call; onCreate, or
						// a failed alert call, sets it back. Further taps do nothing until then.
						// The field is static, so all instances share it.
						if (oneTimeResponderRequestAtATime) {

							// Looks up the current user with the last1BCRequest and
							// lastRedCrossRequest pointers included, so their status fields can be
							// read without another fetch.
							final ParseQuery userQuery = ParseUser.getQuery();
							userQuery.whereEqualTo("objectId",
									ParseUser.getCurrentUser().getObjectId())
									.include("lastRedCrossRequest")
									.include("last1BCRequest");
							userQuery.findInBackground(new FindCallback<ParseObject>() {

								@Override
								public void done(List<ParseObject> objects,
										ParseException e) {
									dismissLoadingDialog();
									if (e == null) {
										// The query matches on objectId, so at most one user comes
										// back, and an empty list sends nothing. A user with no
										// last1BCRequest, or one whose status is anything other
										// than open (compared ignoring case), goes straight to
										// SendAlert_NearByUsers.
										for (ParseObject pObject : objects) {
											if (pObject
													.has("last1BCRequest")
													&& pObject
															.getParseObject(
																	"last1BCRequest")
															.getString("status")
															.equalsIgnoreCase(
																	"open")) {

												// An open request blocks a new one. The dialog can't
												// be cancelled with back or an outside tap, and its
												// one button opens MyRequestsActivity while leaving
												// this screen open.
												AlertDialog.Builder builder = new AlertDialog.Builder(
														Emergency_1BC.this);
												builder.setTitle(getString(R.string.dear_user));
												builder.setMessage("Your last 1BC Request is open, You can not send another request unless you cancel that request");
												builder.setPositiveButton(
														getString(R.string.open_request),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																startActivity(new Intent(
																		Emergency_1BC.this,
																		MyRequestsActivity.class));
															}
														});
												AlertDialog alert = builder
														.create();
												alert.setCancelable(false);
												alert.show();

												return;
											} else {
												SendAlert_NearByUsers();
											}
										}

									} else {

										int errorCode = e.getCode();
										dismissLoadingDialog();
										// Only connection failure, object not found and timeout
										// show a message, all with the same text; any other error
										// code fails silently.
										switch (errorCode) {

										case ParseException.CONNECTION_FAILED:
											Toast.makeText(
													getBaseContext(),
													getString(R.string.internet_connection_has_some_problem),
													Toast.LENGTH_LONG).show();
											break;
										case ParseException.OBJECT_NOT_FOUND:
											Toast.makeText(
													getBaseContext(),
													getString(R.string.internet_connection_has_some_problem),
													Toast.LENGTH_LONG).show();
											break;
										case ParseException.TIMEOUT:
											Toast.makeText(
													getBaseContext(),
													getString(R.string.internet_connection_has_some_problem),
													Toast.LENGTH_LONG).show();
											break;
										}

									}
								}
							});

						}
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Repeats map setup, which does nothing once mMap is set, creates the tracker on the first
	 * resume and connects it; onPause disconnects it. If a rating screen set fromRatingCompleted,
	 * the activity finishes right after connecting.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();

		if (fromRatingCompleted) {
			finish();
			}
	}

	/**
	 * Registers the notification and toast receivers that onStop unregisters; any registration
	 * error is swallowed.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		try {
			IntentFilter filter = new IntentFilter(Constants.sNOTIFICATION);
			registerReceiver(notReceiver, filter);
			IntentFilter filterMsg = new IntentFilter(
					Constants.sNOTIFICATION_TOAST);
			registerReceiver(showToastReceiver, filterMsg);
			Log.e("reg", "Rec_Emerg");
		} catch (IllegalArgumentException e) {
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}

	}

	/**
	 * On KitKat and later it reads LOCATION_MODE; a missing setting leaves the mode at 0, which is
	 * LOCATION_MODE_OFF, so the result is false. Before KitKat any non-empty allowed-providers
	 * string counts as enabled.
	 */
	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure
						.getInt(context.getContentResolver(),
								Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			if (locationMode == Settings.Secure.LOCATION_MODE_OFF)
				return false;

			return locationMode != Settings.Secure.LOCATION_MODE_OFF;

		} else {
			locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}

	}

	/**
	 * mMap is set only inside the async callback, so onCreate followed by onResume can request the
	 * map twice before it is ready. Repeated callbacks still start the category load at most once,
	 * because both of its paths check locUpdateflag.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {

			mMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapEmergency);
			mMapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;

					mMap.setOnMapClickListener(Emergency_1BC.this);

					if (mMap != null) {
						mMap.setOnMapClickListener(Emergency_1BC.this);
						mMap.setMyLocationEnabled(true);
						mMap.setBuildingsEnabled(true);
						mMap.getUiSettings().setCompassEnabled(false);

						mMap.setIndoorEnabled(true);
						mMap.setMapType(mMap.MAP_TYPE_NORMAL);
						mMap.setTrafficEnabled(true);

						// When the map already has a fix, it seeds latitude and longitude; the
						// branches below may overwrite them.
						Location mCurrentLocation = mMap.getMyLocation();

						if (mCurrentLocation != null) {

							latitude = mCurrentLocation.getLatitude();
							longitude = mCurrentLocation.getLongitude();
						}

						try {
							// A shared location with a real latitude is used directly. A NaN
							// latitude, or any exception such as getsMY_LOCATION returning null,
							// falls back to googleMapApiCall, which waits for the map's own
							// location updates.
							if (!Double.isNaN(locationPubnubIniti
									.getsMY_LOCATION().getLatitude())) {

								if (locUpdateflag) {
									locUpdateflag = false;
									latitude = locationPubnubIniti.getsMY_LOCATION()
											.getLatitude();
									longitude = locationPubnubIniti.getsMY_LOCATION()
											.getLongitude();

									// locUpdateflag is already false here, so if starting the
									// query throws, the error is only logged and no later fix
									// retries the load.
									try {
										getCategories1BC();
									} catch (ClassCastException cs) {
										Log.e("Class Cast Exception", cs + "");
									} catch (Exception cs) {
										Log.e("Class Cast Exception", cs + "");
									}

								}

							} else {
								googleMapApiCall();

							}
						} catch (NumberFormatException e) {

							googleMapApiCall();

						} catch (IllegalArgumentException e) {

							googleMapApiCall();

						} catch (NullPointerException e) {

							googleMapApiCall();

						} catch (Exception e) {

							googleMapApiCall();

						}

					}

				}
			});
			// The map view is made visible here and again before each responder query.
			mMapFragment.getView().setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Creates the tracker once; onResume connects it and onPause disconnects it. Its callback
	 * keeps latitude and longitude current and moves the camera.
	 */
	private void setUpLocationClientIfNeeded() {
		if (locationTracker == null) {
			locationTracker = new MyLocationTracker(this) {
				@Override
				public void onLocationFound(Location location) {
					float diff = 0;
					// Once a first camera move has set lastLocation, every later fix measures its
					// distance from it and calls stopTracking.
					if (lastLocation != null) {
						diff = location.distanceTo(lastLocation);
						locationTracker.stopTracking();
					}
					Log.e("locationListener ===>", "onLocationChanged()");

					// Coordinates are copied here only when the stored latitude is above 0, so
					// while it is still 0 or negative this step is skipped; the camera branch
					// below sets them anyway when it runs.
					Double latt = latitude;
					try {

						if (latt > 0) {

							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					} catch (NullPointerException nex) {
						nex.printStackTrace();
					}

					catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception nex) {
						nex.printStackTrace();
					}

					// Moves the camera only when the map is ready and this is either the first fix
					// or a fix more than 5 m from the last one moved to, e.g. a fix 3 m away is
					// ignored and one 8 m away moves it.
					if (mMap != null && (lastLocation == null || diff > 5)) {

						LatLng latLng = new LatLng(

						location.getLatitude(), location.getLongitude());

						latitude = location.getLatitude();
						longitude = location.getLongitude();

						// CameraPosition takes target, zoom 12, tilt 45 and bearing 0. The instant
						// jump to zoom 14 below is followed by a two-second animation out to zoom
						// 12 with a 45-degree tilt.
						CameraPosition cameraPosition = new CameraPosition(
								latLng, 12, 45, 0);

						CameraUpdate cameraUpdate = CameraUpdateFactory
								.newCameraPosition(cameraPosition);

						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(location.getLatitude(), location
										.getLongitude()), 14));

						mMap.animateCamera(cameraUpdate, 2000, null);
						mMap.getUiSettings().setZoomControlsEnabled(false);
						mMap.getUiSettings().setCompassEnabled(false);
						mMap.getUiSettings().setMyLocationButtonEnabled(false);
						lastLocation = location;

						Log.e("CameraPosition ===>", "onLocationChanged()");

					}
				}
			};
		}

	}
	/* Google Map Api */

	public void googleMapApiCall() {
		// Registers a map my-location listener that seeds latitude and longitude and starts the
		// category load. It is called only from onMapReady, where mMap is set, when
		// locationPubnubIniti has no usable location.
		GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				Log.e("googleMapApiCall ===>", "location.getLatitude(), location.getLongitude()");
				LatLng loc = new LatLng(location.getLatitude(), location
						.getLongitude());

				// Only the first location change loads the categories, and with them the
				// responders. The listener stays registered but ignores later changes.
				if (locUpdateflag) {
					locUpdateflag = false;
					latitude = loc.latitude;
					longitude = loc.longitude;

					try{
						getCategories1BC();
						Log.e("googleMapApiCall ===>", "getCategories1BC()");
					}catch (NullPointerException e){
						Log.e("Class Cast Exception", "googleMapApiCall_Sam");
					}
					catch (ClassCastException cs) {
						Log.e("Class Cast Exception", cs + "");
					} catch (Exception cs) {
						Log.e("Class Cast Exception", cs + "");
					}
				}

			}
		};
		mMap.setOnMyLocationChangeListener(myLocationChangeListener);
	}

	/**
	 * Used for spinner selections after a successful loadResponder. It shows a loading dialog,
	 * clears all markers and queries getNearest1BCResponders for the chosen category at the
	 * locationPubnubIniti position; unlike loadResponder it doesn't touch firstTime. Any exception
	 * before the call is swallowed.
	 */
	public void loadResponderSpinnerClick(final String accountType) {
		try {
			showLoadingDialog();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
			params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());

			// Clearing first means the map then shows only the responders of the newly chosen
			// category.
			mMap.clear();

			params.put("accountType", accountType);
			params.put("userid", ParseUser.getCurrentUser().getObjectId());
			mMapFragment.getView().setVisibility(View.VISIBLE);
			ParseCloud.callFunctionInBackground("getNearest1BCResponders",
					params, new FunctionCallback<ArrayList<ParseObject>>() {

						@Override
						public void done(ArrayList<ParseObject> object,
								ParseException e) {
							try {

							dismissLoadingDialog();

							if (e == null) {
								try {
									final List<ParseObject> list = object;
									// Any successful reply cancels the auto-close timer, so the
									// screen stays open. An empty list adds no markers but still
									// goes on to the rate lookup.
									timer.cancel();
									for (int i = 0; i < list.size(); i++) {

										double lat_ = list.get(i)
												.getParseGeoPoint("userLocation")
												.getLatitude();
										double lng_ = list.get(i)
												.getParseGeoPoint("userLocation")
												.getLongitude();

										final LatLng latLng = new LatLng(lat_,
												lng_);

										markerOptions.position(latLng);

										// A fresh marker view is inflated and turned into a bitmap
										// for each responder, all from the same layout.
										LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));

										final View marker = inflater
												.inflate(

														R.layout.custom_marker_layout_new_responder_points,
														null);

										markerOptions.icon(BitmapDescriptorFactory
												.fromBitmap(createDrawableFromView(
														Emergency_1BC.this,
														marker)));

										// adding the marker to google map.
										mMap.getUiSettings().setZoomControlsEnabled(true);
										Marker marker1 = mMap
												.addMarker(markerOptions);
										marker1.showInfoWindow();

									}

									try {
										// The rate is fetched only while no rate object is held.
										// UpdateFeeObject ignores its arguments and reads
										// locationPubnubIniti itself.
										if (sendingParseObjectForResponder == null) {
											UpdateFeeObject(locationPubnubIniti
															.getsMY_LOCATION()
															.getLatitude(),
													locationPubnubIniti
															.getsMY_LOCATION()
															.getLongitude());
										}
									} catch (BadTokenException e2) {

										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
										e2.printStackTrace();
									}

									catch (NullPointerException e2) {

										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
										e2.printStackTrace();
									} catch (ClassCastException e2) {

										// A ClassCastException is treated as the service being
										// unavailable and shows the coming-soon dialog, whose
										// button closes the screen.
										commingSoonDialog();

									} catch (Exception e2) {
										e2.printStackTrace();
										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
									}

								} catch (NullPointerException e3) {

									// A failure while reading the reply or drawing markers shows
									// the location hint and closes the screen at once.
									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();

									finish();
								} catch (ClassCastException e3) {

									Log.e("loadResponder ===>", e3.getMessage()
											+ "");

									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();

									finish();

									e3.printStackTrace();

								} catch (Exception e3) {

									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();

									finish();
								}

							} else {
								// A cloud error is treated as no service in this area: the timer
								// stops, and the coming-soon dialog decides when the screen
								// closes.
								timer.cancel();
								commingSoonDialog();
							}

							} catch (NullPointerException e3) {

								Log.e("loadResponder ===>", e3.getMessage()
										+ "");

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

								finish();

								e3.printStackTrace();
							} catch (ClassCastException e3) {

								Log.e("loadResponder ===>", e3.getMessage()
										+ "");

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

								finish();

								e3.printStackTrace();

							} catch (RuntimeException e3) {

								Log.e("loadResponder ===>", e3.getMessage()
										+ "");

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

								finish();

								e3.printStackTrace();

							} catch (Exception e3) {

								Log.e("loadResponder ===>", e3.getMessage()
										+ "");

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

								finish();

								e3.printStackTrace();

							}
						}
					});

		} catch (NullPointerException e) {
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * First responder query, triggered by the selection the spinner reports when its adapter is
	 * set. It sends the latitude and longitude fields, shows no loading dialog and doesn't clear
	 * the map. A successful reply sets firstTime, so later selections go through
	 * loadResponderSpinnerClick.
	 */
	public void loadResponder(final String accountType) {

		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("GeoLat", latitude);
			params.put("GeoLong", longitude);

			params.put("accountType", accountType);
			params.put("userid", ParseUser.getCurrentUser().getObjectId());
			mMapFragment.getView().setVisibility(View.VISIBLE);
			ParseCloud.callFunctionInBackground("getNearest1BCResponders",
					params, new FunctionCallback<ArrayList<ParseObject>>() {
						@Override
						public void done(ArrayList<ParseObject> object,
								ParseException e) {
							try {

							if (e == null) {
								try {
									firstTime = true;

									final List<ParseObject> list = object;
									timer.cancel();
									for (int i = 0; i < list.size(); i++) {

										double lat_ = list.get(i)
												.getParseGeoPoint("userLocation")
												.getLatitude();
										double lng_ = list.get(i)
												.getParseGeoPoint("userLocation")
												.getLongitude();

										final LatLng latLng = new LatLng(lat_,
												lng_);

										markerOptions.position(latLng);

										LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));

										final View marker = inflater
												.inflate(

														R.layout.custom_marker_layout_new_responder_points,
														null);

										markerOptions.icon(BitmapDescriptorFactory
												.fromBitmap(createDrawableFromView(
														Emergency_1BC.this,
														marker)));

										// adding the marker to google map.
										mMap.getUiSettings().setZoomControlsEnabled(true);
										Marker marker1 = mMap
												.addMarker(markerOptions);
										marker1.showInfoWindow();

									}

									try {
										if (sendingParseObjectForResponder == null) {
											UpdateFeeObject(locationPubnubIniti
															.getsMY_LOCATION()
															.getLatitude(),
													locationPubnubIniti
															.getsMY_LOCATION()
															.getLongitude());
										}
									} catch (BadTokenException e2) {

										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
										e2.printStackTrace();
									}

									catch (NullPointerException e2) {

										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
										e2.printStackTrace();
									} catch (ClassCastException e2) {

										commingSoonDialog();

									} catch (Exception e2) {
										e2.printStackTrace();
										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
									}

								} catch (NullPointerException e3) {

									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();

									finish();
								} catch (ClassCastException e3) {

									Log.e("loadResponder ===>", e3.getMessage()
											+ "");

									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();

									finish();

									e3.printStackTrace();

								} catch (Exception e3) {

									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();

									finish();
								}

							}else {
								timer.cancel();
								commingSoonDialog();
							}

							}catch (NullPointerException e3) {

								Log.e("loadResponder ===>", e3.getMessage()
										+ "");

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

								finish();

								e3.printStackTrace();
							} catch (ClassCastException e3) {

								Log.e("loadResponder ===>", e3.getMessage()
										+ "");

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

								finish();

								e3.printStackTrace();

							} catch (RuntimeException e3) {

								Log.e("loadResponder ===>", e3.getMessage()
										+ "");

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

								finish();

								e3.printStackTrace();

							} catch (Exception e3) {

								Log.e("loadResponder ===>", e3.getMessage()
										+ "");

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();

								finish();

								e3.printStackTrace();

							}
						}
					});

		} catch (NullPointerException e) {
			// Only a NullPointerException before the call, for example when there is no current
			// user or no map fragment view, shows the location hint; other exceptions are silent.
			Toast.makeText(
					getBaseContext(),
					getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
					Toast.LENGTH_LONG).show();
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}

	/* Category */

	private String firstSpinerItem;
	/**
	 * Built once per instance; getCategories1BC adds its constraints to this same query object
	 * each time it runs.
	 */
	ParseQuery pQuery = ParseQuery.getQuery("Disaster");
	/**
	 * Disaster object of the current selection, read by SendAlert_NearByUsers for responderName
	 * and accountType.
	 */
	ParseObject pObjectSpinner;

	/**
	 * Fetches active Disaster rows that have a title, ordered by index, and builds the spinner
	 * from them. Setting the adapter with the listener attached makes the spinner report its first
	 * selection, which is what starts the first responder query.
	 */
	public void getCategories1BC() {

		pQuery.whereEqualTo("isActive", true).whereExists("title")
				.orderByAscending("index");

		pQuery.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				dismissLoadingDialog();
				if (e == null) {
					// An empty result leaves the spinner without an adapter, so no responders load
					// and firstSpinerItem stays null, which keeps the button on its select
					// message.
					if (objects.isEmpty()) {
					} else {

						Title mtitle1 = new Title();

						mtitle1.setObjectId("1");
						mtitle1.setItemName("Please select emergency");

						spinnerItems.add(mtitle1);
						for (ParseObject pObject : objects) {

							String title = pObject.getString("title");
							// Titles follow the device locale: Spanish uses titleES when the
							// object has it, and every other language, English included, keeps
							// title. E.g. locale es-MX with titleES set shows titleES; fr-FR shows
							// title.
							String lang = Locale.getDefault().getLanguage();
							String country = Locale.getDefault().getCountry();

							Log.e(getClass().getSimpleName(), "lang is " + lang
									+ " and country is " + country);
							if (lang.equals("en")) {
								Log.e(getClass().getSimpleName(), "language is EN");
							}
							if (lang.equals("es")) {
								Log.e(getClass().getSimpleName(), "language is ES");
								if (pObject.has("titleES")) {
									title = pObject.getString("titleES");
								}
							}

							String objectId = pObject.getObjectId();

							Title mtitle = new Title();

							mtitle.setObjectId(objectId);
							mtitle.setItemName(title);
							mtitle.setParseObject(pObject);

							spinnerItems.add(mtitle);

							// Overwritten on every pass, so it ends as the id of the last category
							// in index order; loadResponder queries with that id.
							objectIDsAccountType = pObject.getObjectId();
						}

						ArrayAdapter<Title> adapter = new ArrayAdapter<Title>(
								Emergency_1BC.this,
								android.R.layout.simple_list_item_1,
								spinnerItems);

						spnr_items.setAdapter(adapter);

						spnr_items
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											firstSpinerItem = spinnerItems
													.get(position).getObjectId();
											// firstTime becomes true only after a loadResponder
											// callback succeeds. The selection the spinner reports
											// when its adapter is first set normally takes the
											// else branch and loads responders for
											// objectIDsAccountType. Only later selections query
											// with the chosen item's id.
											pObjectSpinner = spinnerItems
													.get(position).getParseObject();
											if (firstTime) {
												loadResponderSpinnerClick(spinnerItems
														.get(position).getObjectId());
											} else {
												loadResponder(objectIDsAccountType);
											}

										}catch (NullPointerException n){

										}
										catch (Exception n){

										}

									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});

					}
				} else {
					int errorCode = e.getCode();
					// As with the user query, only three error codes show a message, all the same.
					switch (errorCode) {

					case ParseException.CONNECTION_FAILED:
						Toast.makeText(
								getBaseContext(),
								getString(R.string.internet_connection_has_some_problem),
								Toast.LENGTH_LONG).show();
						break;
					case ParseException.OBJECT_NOT_FOUND:
						Toast.makeText(
								getBaseContext(),
								getString(R.string.internet_connection_has_some_problem),
								Toast.LENGTH_LONG).show();
						break;
					case ParseException.TIMEOUT:
						Toast.makeText(
								getBaseContext(),
								getString(R.string.internet_connection_has_some_problem),
								Toast.LENGTH_LONG).show();
						break;

					}

				}
			}
		});
	}

	// convert view to bitmap for custom_marker_layout_new marker drawing
	public static Bitmap createDrawableFromView(Context context, View view) {
		// The context must be an Activity for the cast. Raw screen pixel counts passed as measure
		// specs carry no mode bits, which decode as UNSPECIFIED, so the view measures to its
		// wrap-content size and the bitmap, in ARGB_8888, takes that measured size.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	@Override
	public void onMapLongClick(LatLng latLng) {

	}

	/**
	 * Registered in onMapReady but empty, so taps on the map have no effect.
	 */
	@Override
	public void onMapClick(LatLng latLng) {

	}

	/**
	 * Calls getResponderRate at the shared location, ignoring lat and lon, and returns silently if
	 * that location can't be read. A non-null result with no error goes to UpdateRateLbl.
	 */
	public void UpdateFeeObject(double lat, double lon) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		try {
			params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
			params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
			Log.e("Latitude ===>", locationPubnubIniti.getsMY_LOCATION().getLatitude()+"");
			Log.e("Longitude ===>", locationPubnubIniti.getsMY_LOCATION().getLongitude()+"");

		} catch(NullPointerException nex){
return;
		} catch (Exception nex){
return;
		}
		try{
		ParseCloud.callFunctionInBackground("getResponderRate", params,
				new FunctionCallback<ParseObject>() {
					@Override
					public void done(ParseObject object, ParseException e) {

						// A non-null object that comes with an error goes to
						// serviceNotAvailableDialog; a null object is handled as no service
						// whatever the error.
						if (object != null) {
							if (e == null) {
								UpdateRateLbl(object);
							} else {
								serviceNotAvailableDialog(e);
							}
						} else {
							try {
							dismissLoadingDialog();
							commingSoonDialog();
							} catch (BadTokenException e2) {

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
								e2.printStackTrace();
							}
							catch (NullPointerException e2) {

								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
								e2.printStackTrace();
							}
							catch(Exception e2){
								e2.printStackTrace();
								Toast.makeText(
										getBaseContext(),
										getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
										Toast.LENGTH_LONG).show();
							}

						}

					}
				});

	}catch(BadTokenException ex){
	Toast.makeText(
			getBaseContext(),
			getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
			Toast.LENGTH_LONG).show();
	ex.printStackTrace();
}catch(NullPointerException ex){
	Toast.makeText(
			getBaseContext(),
			getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
			Toast.LENGTH_LONG).show();
	ex.printStackTrace();
} catch(ClassCastException e){

	commingSoonDialog();

}
catch(Exception ex){
	ex.printStackTrace();
	Toast.makeText(
			getBaseContext(),
			getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
			Toast.LENGTH_LONG).show();
}
	}

	/**
	 * Builds a dialog that can't be cancelled and whose one button finishes the activity, so each
	 * path that shows it ends the screen once the user confirms. The message is a centred custom
	 * TextView rather than setMessage text.
	 */
	public void commingSoonDialog() {

		String msg = getString(R.string.one_bc_service_is_not_available_in_your);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(Emergency_1BC.this);
		builder1.setTitle("Coming Soon...");

		builder1.setCancelable(false);

		builder1.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						finish();
						dialog.cancel();
					}
				});
		TextView myMsg = new TextView(Emergency_1BC.this);
		myMsg.setText(msg);
		myMsg.setTextSize(15);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		builder1.setView(myMsg);

		AlertDialog alert11 = builder1.create();
		alert11.show();

	}

	/**
	 * Both branches show the coming-soon dialog and differ only in how a failure to show it is
	 * handled. e.getMessage() is dereferenced outside any try, so a null message throws here.
	 */
	public void serviceNotAvailableDialog(ParseException e) {

		if (e.getMessage().equalsIgnoreCase("Service not available")) {

			try {

				commingSoonDialog();
			} catch (BadTokenException e2) {

				Toast.makeText(
						getBaseContext(),
						getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
						Toast.LENGTH_LONG).show();
				e2.printStackTrace();
			}
			catch (NullPointerException e2) {
				commingSoonDialog();
				e2.printStackTrace();
			}
			catch(Exception e2){
				e2.printStackTrace();
				commingSoonDialog();
			}

		}
		else {

			try {

				commingSoonDialog();
			} catch (BadTokenException e2) {

				Toast.makeText(
						getBaseContext(),
						getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
						Toast.LENGTH_LONG).show();
				e2.printStackTrace();
			}
			catch (NullPointerException e2) {
				Toast.makeText(
						getBaseContext(),
						getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
						Toast.LENGTH_LONG).show();
				e2.printStackTrace();
			} catch(ClassCastException ex){
				ex.printStackTrace();
				Toast.makeText(
						getBaseContext(),
						getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
						Toast.LENGTH_LONG).show();
			}catch(Exception ex){
				ex.printStackTrace();
				Toast.makeText(
						getBaseContext(),
						getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
						Toast.LENGTH_LONG).show();
			}

		}

	}

	public static String GetAnyRate() {

		String rate = "N/A";
		double r = 0;

		if (r == 0) {

			try {
				String free = "FREE SERVICE";
				rate = free;
			} catch (Exception e) {
			}
		}

		return rate;

	}

	/**
	 * Stores the rate object in the static field that SendAlert_NearByUsers and the button read,
	 * then saves its description, formatted rate and currency symbol in this activity's
	 * preferences and shows them.
	 */
	public void UpdateRateLbl(ParseObject object) {

		sendingParseObjectForResponder = object;
		btnRequestEmergency.setEnabled(true);

		try{

			if(object.has("description")){
				preferenceEditor = preferenceSettings.edit();

				preferenceEditor.putString("description", object.getString("description"));
				preferenceEditor.commit();

			}

		} catch (NullPointerException nex){
			nex.printStackTrace();
		}catch (ClassCastException e){

			commingSoonDialog();

		}
		catch (Exception nex){
			nex.printStackTrace();
		}

		try{
			dismissLoadingDialog();
			if(object.has("emergencyRate")){

				// The value saved under "currency" is the formatted rate and stays empty for a
				// free service, e.g. a rate of 0 saves "" and 7.5 saves "7.50".
				String angleFormated =  "";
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

					// Reloads the same preference file that onCreate opened before writing the
					// rate and symbol.
					preferenceSettings = getPreferences(PREFERENCE_MODE_PRIVATE);
					preferenceEditor = preferenceSettings.edit();
					preferenceEditor.putString("currency", angleFormated);
					preferenceEditor.putString("symbol", currencyString);
					preferenceEditor.commit();
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (ClassCastException e){

					commingSoonDialog();

				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		} catch (NullPointerException nex){
			nex.printStackTrace();
		}catch (ClassCastException e){

			commingSoonDialog();

		}
		catch (Exception nex){
			nex.printStackTrace();
		}

	}// Update rate label end



	/**
	 * Builds the alert1BCResponder parameters from the shared location, the rate object and the
	 * selected category, and sends them. Without a shared location it only shows the GPS message
	 * and leaves oneTimeResponderRequestAtATime as it was.
	 */
	public void SendAlert_NearByUsers() {

		if (locationPubnubIniti.getsMY_LOCATION() == null){
			Toast.makeText(
					getBaseContext(),
					getString(R.string.you_gps_position_is_not_fixed_please_check_your_gps_option_in_mobile_settings),
					Toast.LENGTH_SHORT).show();

		}else {

		if (sendingParseObjectForResponder != null) {
			try {

				// Cleared before any read that could throw. If building the parameters throws, the
				// catch blocks below finish the screen and the static flag stays false until the
				// next onCreate.
				oneTimeResponderRequestAtATime = false;

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userid", ParseUser.getCurrentUser().getObjectId());

				params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
				params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());

				String currencyString = sendingParseObjectForResponder
						.getParseObject("currency").get("symbol").toString();
				double rate = sendingParseObjectForResponder
						.getDouble("emergencyRate");

				params.put("currencyId", sendingParseObjectForResponder
						.getParseObject("currency").getObjectId());
				params.put("amount", rate);

				String desc = " ";
				if (sendingParseObjectForResponder.containsKey("description")) {
					desc = sendingParseObjectForResponder
							.getString("description");
				}

				// isPaid is sent as the string "true" or "false", and is "false" when the key is
				// absent.
				String isPaid = "false";
				if (sendingParseObjectForResponder.containsKey("isPaid")) {
					if (sendingParseObjectForResponder.getBoolean("isPaid")) {
						isPaid = "true";
					}
				}

				params.put("isPaid", isPaid);
				params.put("description", desc);
				params.put("currencySymbol", currencyString);

				// pObjectSpinner is the category selected in the spinner.
				params.put("responderName", pObjectSpinner.getString("title"));

				params.put("accountType", pObjectSpinner.getObjectId());

				params.put("type", RequestType);
				params.put(
						"country",
						sendingParseObjectForResponder.getParseObject(
								"country").getObjectId());
				params.put(
						"state",
						sendingParseObjectForResponder.getParseObject("state")
								.getObjectId());
				// The rate object's own id is sent as the city, next to the ids of its country and
				// state pointers.
				params.put("city", sendingParseObjectForResponder.getObjectId());

				try {
					showLoadingDialog();
				} catch (IllegalArgumentException e) {
				} catch (NullPointerException e) {
				} catch (Exception e) {
				}
				ParseCloud.callFunctionInBackground("alert1BCResponder", params,
						new FunctionCallback<String>() {
							@Override
							public void done(String object, ParseException e) {

								if (e == null) {

									ResponderWaitingScreen.dontShowWaitingThing = false;

									Toast.makeText(Emergency_1BC.this,
											"Your request is sent", Toast.LENGTH_SHORT).show();
									// startActivity returns before the new screen is created, so
									// requestID and txtTitleString, set just below on this same
									// thread, are already in place when ResponderWaitingScreen
									// starts.
									startActivity(new Intent(
											Emergency_1BC.this,
											ResponderWaitingScreen.class));

									// The reply's text after its last hyphen becomes the request
									// id and chat channel, e.g. "req-abc-XYZ" gives "XYZ"; with no
									// hyphen lastIndexOf returns -1 and the whole string is used.
									String channel = object.substring(object
											.lastIndexOf("-") + 1);
									ResponderWaitingScreen.requestID = channel;
									ResponderWaitingScreen.txtTitleString = getString(R.string._1_bc);

									ResponderRatingScreen.redCross = true;

									ChatUtils.peapreToConnectToRequestGroupChat(getBaseContext(),
											channel);
									try {
										dismissLoadingDialog();
									} catch (IllegalArgumentException e2) {
									} catch (NullPointerException e3) {
									}catch (Exception e3) {
									}

									// The screen closes only after a request is sent. On failure
									// it stays open and the one-request flag is set again, so the
									// user can retry.
									finish();

								} else {
									dismissLoadingDialog();
									oneTimeResponderRequestAtATime = true;
									Toast.makeText(
											getBaseContext(),
											getString(R.string.internet_connection_has_some_problem),
											Toast.LENGTH_LONG).show();
								}
							}
						});

			} catch (NullPointerException e2) {
				Log.e("NullPo", " THis finish is called");
				finish();
			} catch (IllegalArgumentException e2) {
				Log.e("IllegalA", " THis finish is called");
				finish();
			} catch (OutOfMemoryError e2) {
				Log.e("OutOfMemoryError ===>", " THis finish is called");
				finish();

			}

			catch (Exception e2) {
				Log.e("Exception ===>", " THis finish is called");
				finish();
			}
		}
	}
	}// END SendAlert_NearByUsers


	/**
	 * Countdown whose ticks do nothing; only onFinish acts, dismissing any loading dialog and
	 * closing the screen. Any responder-query callback cancels it, which keeps the screen open.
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
			} catch (NullPointerException e) {
			} catch (IllegalFormatException e) {
			} catch (RuntimeException e) {
			} catch (Exception e) {
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	CounterClass timer;


	/**
	 * When the channel's first whitespace-separated word matches one of the listed words, ignoring
	 * case, a notification is shown; other channels show nothing. E.g. "Responder abc" notifies,
	 * while a null channel, or an all-space one whose split gives an empty array, falls back to
	 * showChatMessage.
	 */
	@Override
	protected void showMessageToast(String msg, String channel, boolean isFromPeople) {
		try {
			String[] splited = channel.split("\\s+");

			if (splited[0].equalsIgnoreCase("CyviRo")) {
				ChatUtils.showNotificationMessage(Emergency_1BC.this, msg);
			} else if (splited[0].equalsIgnoreCase("Virtual")) {

				ChatUtils.showNotificationMessage(Emergency_1BC.this, msg);

			} else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
				ChatUtils.showNotificationMessage(Emergency_1BC.this, msg);

			} else if (splited[0].equalsIgnoreCase("Responder")) {
				ChatUtils.showNotificationMessage(Emergency_1BC.this, msg);
			} else if (splited[0].equalsIgnoreCase("Emergency")) {
				ChatUtils.showNotificationMessage(Emergency_1BC.this, msg);
			} else if (splited[0].equalsIgnoreCase("Medical")) {
				ChatUtils.showNotificationMessage(Emergency_1BC.this, msg);
			} else if (splited[0].equalsIgnoreCase("Ask")) {
				ChatUtils.showNotificationMessage(Emergency_1BC.this, msg);
			} else if (splited[0].equalsIgnoreCase("Request")) {
				ChatUtils.showNotificationMessage(Emergency_1BC.this,msg);
			} else if (splited[0].equalsIgnoreCase("your")) {
				ChatUtils.showNotificationMessage(Emergency_1BC.this,msg);
			}
		} catch (NullPointerException nex) {
			ChatUtils.showChatMessage(Emergency_1BC.this, msg, channel,
					isFromPeople);
			System.out.print(nex.getMessage());
		}catch(ArrayIndexOutOfBoundsException nex){
			ChatUtils.showChatMessage(Emergency_1BC.this, msg, channel,
					isFromPeople);
			System.out.print(nex.getMessage());
		}
		catch (Exception ex) {
			ChatUtils.showChatMessage(Emergency_1BC.this, msg, channel,
					isFromPeople);
			System.out.print(ex.getMessage());
		}
	}




	/**
	 * Every menu item, the home button included, acts as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();


		return true;
	}

	private long lastUpdateTime = 0;
	private long blinkStart = 0;
	boolean firstTime = false;

	/**
	 * Disconnects the tracker that onResume connected; the null check covers a pause before the
	 * first resume has created it.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (locationTracker != null) {
			locationTracker.disConnect();

		}

	}

}
