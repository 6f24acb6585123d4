/*
 * Lets the user pick one kind of home-care professional on a map, set the service location and
 * open the matching request screen. On resume the map loads asynchronously; once it is ready, a
 * cloud call places markers for nearby home-care providers, while the location tracker centres the
 * camera on the device and records the first pin. The pin coordinates can later come from the map
 * centre as the camera moves, or from a place chosen through the text search, which runs two
 * AsyncTasks that pass their URL through the shared field mUrlString. The static role flags, the
 * fee object fetched by UpdateFeeObject and the pin strings are all read when the request button
 * is pressed. They are then handed to the ParseUtil singleton before the next activity starts.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.dalvelix.cyviro.JNI;

import entities.SearchedLocation;

import helper.ChatUtils;
import helper.Constants;
import helper.LocationPubnubIniti;
import helper.MyLocationTracker;
import helper.ParseUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import cyviro.framework.BaseActivity;
import cyviro.framework.Logs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareAtHome extends BaseActivity implements GoogleMap.OnMapClickListener {

	private SupportMapFragment mMapFragment;
	/**
	 * Stays null until onMapReady assigns it, so setUpMapIfNeeded uses null to mean the async map
	 * request has not yet been made or has not finished.
	 */
	private GoogleMap mMap;
	/**
	 * Created once, on the first onResume. After that it is connected in every onResume and
	 * disconnected in onPause, so it only delivers fixes while the screen is in the foreground.
	 */
	private MyLocationTracker locationTracker;
	private SharedPreferences preferenceSettings;
	private SharedPreferences.Editor preferenceEditor;
	/**
	 * Handoff between the URL builders and the AsyncTasks. Each builder writes it just before it
	 * starts its task, and doInBackground reads it on the worker thread.
	 */
	private String mUrlString;

	Location location;
	RelativeLayout rrl_Nurse;
	RelativeLayout rrl_Physiotherapist;
	RelativeLayout rrl_Doctor;
	RelativeLayout rrl_PatientAttendant;
	TextView txt_RequestBtnText;
	LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

	ParseUtil parseUtil = ParseUtil.getInstance();
	/**
	 * Null until a fix has been applied to the map. Because it is assigned only after the camera
	 * moves, a fix that fails before that point leaves it null, and the next fix is treated as the
	 * first.
	 */
	private Location lastLocation = null;
	/**
	 * The four role flags are static, so they are shared by every instance. The click handlers
	 * below set exactly one of them to true, and the request button reads them to pick the next
	 * activity.
	 */
	public  static  boolean isNurse =false;
	public static boolean isDoctor =false;
	public static boolean isPhysio =false;
	public static boolean isPatientAttendant =false;
	String RequestType ="Responder";
	RelativeLayout rll_RequestBtn;
	SearchedLocation searchedLocation;
	/**
	 * Filled by PlacesAPICall.doInBackground from the autocomplete predictions. In the result
	 * dialog, the index of the tapped row indexes this list directly, so the list and the adapter
	 * rows must stay in the same order.
	 */
	ArrayList <SearchedLocation> mSearchList =new ArrayList<SearchedLocation>();
	EditText edtSearch;
	/**
	 * Kept as strings, starting at "0", and sent to ParseUtil when a request is made. They are
	 * overwritten by a location fix, by each camera change and by a chosen search result, and the
	 * most recent of these wins.
	 */
	String latitude_For_Selected_Pin = "0";
	String longitude_For_Selected_Pin = "0";
	/**
	 * One options object is reused for every nearby-provider marker: its position and icon are
	 * reset before each addMarker. PlacesDetailAPICall replaces it with a fresh instance.
	 */
	MarkerOptions markerOptions = new MarkerOptions();
	public static  String description;
	/**
	 * Static, so it survives across instances of this screen. It is set only by UpdateRateLbl,
	 * when the service reports home service as available, and stays null otherwise; that null is
	 * then passed to ParseUtil.
	 */
	public static ParseObject sendingParseObjectForResponder;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_care_at_home);
		rrl_Doctor=(RelativeLayout)findViewById(R.id.rrl_Doctor_New);
		rrl_Nurse=(RelativeLayout)findViewById(R.id.rrl_Nurse);
		rrl_Physiotherapist=(RelativeLayout)findViewById(R.id.rrl_Physiotherapist);
		rrl_PatientAttendant=(RelativeLayout)findViewById(R.id.rrl_PatientAttendant);
		txt_RequestBtnText=(TextView)findViewById(R.id.txt_RequestBtnText);
		rll_RequestBtn=(RelativeLayout)findViewById(R.id.rll_RequestBtn);
		edtSearch=(EditText)findViewById(R.id.edtSearch);
		try {

			// The rate object is static, so it is fetched only once; later instances reuse it. The
			// loading dialog shown here is dismissed when the rate call returns, or in the catch
			// below if the fetch cannot start.
			if(sendingParseObjectForResponder==null){
				showLoadingDialog();
				// If no location is stored yet, this chain throws NullPointerException. The catch
				// below then skips the fetch, dismisses the dialog and tells the user.
				UpdateFeeObject(locationPubnubIniti.getsMY_LOCATION().getLatitude(),
						locationPubnubIniti.getsMY_LOCATION().getLongitude());
			}
		} catch (NullPointerException e) {
			dismissLoadingDialog();
			Toast.makeText(
					getBaseContext(),
					getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}

		// The request button stays hidden until a role is tapped, so it cannot be pressed before a
		// role has been chosen on this screen.
		rll_RequestBtn.setVisibility(View.INVISIBLE);
		// Doctor button
		rrl_Doctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rll_RequestBtn.setVisibility(View.VISIBLE);
				rrl_Doctor.setBackgroundResource( R.drawable.circled_black_outline_selected);
				rrl_Nurse.setBackgroundResource( R.drawable.circled_black_outline);
				rrl_Physiotherapist.setBackgroundResource( R.drawable.circled_black_outline);
				rrl_PatientAttendant.setBackgroundResource( R.drawable.circled_black_outline);
				txt_RequestBtnText.setText("Request a Doctor");

				isNurse = false;
				// Exactly one flag is left true. That matters because the request handler tests
				// every flag in turn and would start more than one activity if two were set.
				isDoctor = true;
				isPatientAttendant = false;
				isPhysio = false;
			}
		});

		// Patient Attendant button
		rrl_PatientAttendant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rll_RequestBtn.setVisibility(View.VISIBLE);
				rrl_PatientAttendant.setBackgroundResource( R.drawable.circled_black_outline_selected);
				rrl_Doctor.setBackgroundResource( R.drawable.circled_black_outline);
				rrl_Nurse.setBackgroundResource( R.drawable.circled_black_outline);
				rrl_Physiotherapist.setBackgroundResource( R.drawable.circled_black_outline);
				txt_RequestBtnText.setText("Request a Patient Attendant");

				isNurse = false;
				isDoctor = false;
				isPatientAttendant = true;
				isPhysio = false;
			}
		});

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME Done action starts a search, and an empty box is ignored. Done is
				// still reported as handled, so the keyboard does not run its default action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String location = edtSearch.getText().toString();

					if (location != null && !location.equals("")) {
						getPlacesUrl(location);
					}
					handled = true;
				}
				return handled;
			}
		});


		try {
			// Nurse button
			rrl_Nurse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rll_RequestBtn.setVisibility(View.VISIBLE);
					txt_RequestBtnText.setText("Request a Nurse");
					rrl_Doctor.setBackgroundResource( R.drawable.circled_black_outline);
					rrl_Nurse.setBackgroundResource( R.drawable.circled_black_outline_selected);
					rrl_Physiotherapist.setBackgroundResource( R.drawable.circled_black_outline);
					rrl_PatientAttendant.setBackgroundResource( R.drawable.circled_black_outline);

					isNurse = true;
					isPatientAttendant = false;
					isDoctor = false;
					isPhysio = false;

				}
			});
			// Physiotherapist button
			rrl_Physiotherapist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					rll_RequestBtn.setVisibility(View.VISIBLE);
					rrl_Doctor.setBackgroundResource( R.drawable.circled_black_outline);
					rrl_Nurse.setBackgroundResource( R.drawable.circled_black_outline);
					rrl_Physiotherapist.setBackgroundResource( R.drawable.circled_black_outline_selected);
					rrl_PatientAttendant.setBackgroundResource( R.drawable.circled_black_outline);
					txt_RequestBtnText.setText("Request a Physiotherapist");

					isNurse = false;
					isPatientAttendant = false;
					isDoctor = false;
					isPhysio = true;
				}
			});

			// Each branch copies the current fee object and pin coordinates into the ParseUtil
			// singleton, then starts the activity for the selected role. With no role flag set, a
			// press does nothing.
			rll_RequestBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rll_RequestBtn.setVisibility(View.VISIBLE);
					if (isNurse) {

						parseUtil.setFeeObject(sendingParseObjectForResponder);
						parseUtil.setLatitude_For_Selected_Pin(latitude_For_Selected_Pin);
						parseUtil.setLongitude_For_Selected_Pin(longitude_For_Selected_Pin);

						startActivity(new Intent(CareAtHome.this, NurseRequest.class));
					}

					if (isDoctor) {

						parseUtil.setFeeObject(sendingParseObjectForResponder);
						parseUtil.setLatitude_For_Selected_Pin(latitude_For_Selected_Pin);
						parseUtil.setLongitude_For_Selected_Pin(longitude_For_Selected_Pin);

						startActivity(new Intent(CareAtHome.this, Doctor_Request.class));
					}

					if (isPhysio) {

						parseUtil.setFeeObject(sendingParseObjectForResponder);
						parseUtil.setLatitude_For_Selected_Pin(latitude_For_Selected_Pin);
						parseUtil.setLongitude_For_Selected_Pin(longitude_For_Selected_Pin);

						startActivity(new Intent(CareAtHome.this, PhysioRequest.class));
					}

					if (isPatientAttendant) {
						parseUtil.setFeeObject(sendingParseObjectForResponder);
						parseUtil.setLatitude_For_Selected_Pin(latitude_For_Selected_Pin);
						parseUtil.setLongitude_For_Selected_Pin(longitude_For_Selected_Pin);
						startActivity(new Intent(CareAtHome.this, PatientAttendant.class));
					}
				}
			});
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		locationTracker.connect();

	}
	/**
	 * Asks the getNearestHomeService cloud function for providers near the stored device location
	 * and the current user. On error it shows a blocking Coming Soon dialog; on success it adds
	 * one custom marker per returned object.
	 */
	public void nearbyHomeCare(){

		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Reads the stored location rather than the map pin. If no location is stored yet, the
			// NullPointerException is caught at the bottom of this method, and a toast is shown
			// instead of calling the cloud.
			params.put("GeoLat", locationPubnubIniti.getsMY_LOCATION().getLatitude());
			params.put("GeoLong", locationPubnubIniti.getsMY_LOCATION().getLongitude());
			ParseUser currentUser = ParseUser.getCurrentUser();
			String userid = currentUser.getObjectId();
			params.put("userid", userid);

			ParseCloud.callFunctionInBackground("getNearestHomeService", params,
					new FunctionCallback<ArrayList<ParseObject>>() {
						public void done(ArrayList<ParseObject> object, ParseException e) {
							// Any cloud error, not just one meaning no coverage, leads to the
							// dialog. Its OK button closes this screen, so the user cannot
							// continue without service in the area.
							if (e != null ) {

								try {
									String msg = getString(R.string.in_life_threatening_situations_call_your_local_emergency_number_for_immediate_assistance_us_canada__911_europe_russia_indonesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_murgency_responder_network_becomes_available__active_in_your_areaesia_nigeria_turkey__112_china_japan_iran__110_india_israel_greece__100_brazil__190_mexico__066_uk_ireland_malaysia_saudi_arabia_singapore_hong_kong_uae_bangladesh_burma__999_philippines__117_south_africa__10111_murgency_responder_network_is_being_built_region_by_region_with_full_global_coverage_targeted_by_01_jan_2020_we_shall_inform_you_as_soon_as_cyviro_responder_network_becomes_available__active_in_your_area);

									AlertDialog.Builder builder = new AlertDialog.Builder(CareAtHome.this);
									builder.setTitle(getString(R.string.coming_soon));
									builder.setCancelable(false);
									builder.setNeutralButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													finish();
													dialog.cancel();
												}
											});
									TextView myMsg = new TextView(CareAtHome.this);
									myMsg.setText(msg);
									myMsg.setTextSize(15);
									myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
									builder.setView(myMsg);
									AlertDialog alert = builder.create();
									alert.show();
								} catch (final NullPointerException na) {
									Log.e("loadResponder ===>", na.getMessage() + "");
									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();
									finish();
									na.printStackTrace();
								} catch (final ClassCastException ca) {
									Log.e("loadResponder ===>", ca.getMessage() + "");
									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();
									finish();
									ca.printStackTrace();
								} catch (final RuntimeException re) {
									Log.e("loadResponder ===>", re.getMessage() + "");
									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();
									finish();
									re.printStackTrace();
								} catch (final Exception ex) {
									Log.e("loadResponder ===>", ex.getMessage() + "");
									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();
									finish();
									ex.printStackTrace();
								}
							} else {
								try {
									try {
										Log.e("now i am in UpdateFeeObject Block", "");

										// An empty result list adds no markers.
										for (int i=0;i<object.size(); i++){
											double markerLat = object.get(i).getParseGeoPoint("userLocation").getLatitude();
											double markerLng = object.get(i).getParseGeoPoint("userLocation").getLongitude();
											LatLng latLng = new LatLng(markerLat, markerLng);
											markerOptions.position(latLng);

											LayoutInflater inflater = (LayoutInflater)
													getSystemService(Context.LAYOUT_INFLATER_SERVICE);
											// A new marker view is inflated for each result and
											// drawn to a bitmap by createDrawableFromView. With 3
											// results, that gives 3 inflations and 3 bitmaps.
											View marker = inflater.inflate(R.layout.custom_marker_layout_new_responder_points, null);

											// Failures while building markers, such as an object
											// missing userLocation, land in the catches below;
											// each one shows a toast and closes the screen.
											markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(CareAtHome.this, marker)));
											mMap.getUiSettings().setZoomControlsEnabled(true);
											mMap.addMarker(markerOptions).showInfoWindow();
										}

									} catch (final NullPointerException na) {
										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
										finish();
										Log.e("now i am Block ===>", na + "");
									} catch (final ClassCastException ca) {
										Log.e("loadResponder ===>", ca.getMessage() + "");
										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
										finish();
										ca.printStackTrace();
									} catch (final Exception ex) {
										Toast.makeText(
												getBaseContext(),
												getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
												Toast.LENGTH_LONG).show();
										finish();
										Log.e("now i am Block ===>", ex + "");
									}
								} catch (final RuntimeException re) {
									Log.e("loadResponder ===>", re.getMessage() + "");
									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();
									finish();
									re.printStackTrace();
								} catch (final Exception ex) {
									Log.e("loadResponder ===>", ex.getMessage() + "");
									Toast.makeText(
											getBaseContext(),
											getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
											Toast.LENGTH_LONG).show();
									finish();
									ex.printStackTrace();
								}
							}
						}
					});
		} catch (NullPointerException e){
			Toast.makeText(
					getBaseContext(),
					getString(R.string.please_try_again_in_case_of_your_location_is_not_enabled_please_choose_from_your_location_settings_either_mobile_network_or_wifi_to_enable_your_location_in_case_gps_is_not_available),
					Toast.LENGTH_LONG).show();
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}
	/**
	 * Draws a view that is not attached to a window into a new ARGB_8888 bitmap sized to the
	 * view's measured width and height. The context must be an Activity, because the cast is used
	 * to read the display metrics.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		// Plain pixel counts carry no MeasureSpec mode bits, so they are read as UNSPECIFIED, and
		// the view measures to its own wrap-content size rather than to the screen size.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	/**
	 * Creates the tracker only on the first call. Its callback centres the map on the device,
	 * copies the fix into the pin fields of this screen and of three request screens, and stops
	 * tracking once a later fix arrives.
	 */
	private void setUpLocationClientIfNeeded() {

		if (locationTracker == null) {
			locationTracker = new MyLocationTracker(this) {
				@Override
				public void onLocationFound(Location location) {
					try {

						float diff = 0;
						// Tracking is stopped on the first fix after lastLocation has been set, so
						// at most two fixes move the camera: the first, and the next one if it
						// lies more than 5 metres away.
						if (lastLocation != null) {
							diff = location.distanceTo(lastLocation);
							locationTracker.stopTracking();
						}
						// Example: if the second fix is 3 m from the first, diff is 3, the camera
						// stays put and tracking has already stopped. At 12 m, the camera and the
						// pins move to the new fix.
						if (lastLocation == null || (diff > 5)) {
							LatLng latLng = new LatLng(location.getLatitude(),
									location.getLongitude());
							// Target zoom 22, tilt 45 and bearing 0. The camera jumps to zoom 14
							// first, then animates to this position over 2000 ms.
							CameraPosition cameraPosition = new CameraPosition(latLng, 22,
									45, 0);
							CameraUpdate camera_Posion = CameraUpdateFactory.newCameraPosition(cameraPosition);
							// The map fragment is hidden in setUpMapIfNeeded and is first shown
							// here, so the map appears only once a fix has arrived.
							mMapFragment.getView().setVisibility(View.VISIBLE);
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
									location.getLatitude(), location.getLongitude()), 14));
							mMap.animateCamera( camera_Posion, 2000, null );
							latitude_For_Selected_Pin = location.getLatitude()+"";
							longitude_For_Selected_Pin = location.getLongitude()+"";

							// PatientAttendant gets no static pin here; it receives the
							// coordinates only through ParseUtil, when the request button is
							// pressed.
							NurseRequest.latitude_For_Selected_Pin =""+location.getLatitude();
							NurseRequest.longitude_For_Selected_Pin =""+location.getLongitude();

							PhysioRequest.latitude_For_Selected_Pin =""+location.getLatitude();
							PhysioRequest.longitude_For_Selected_Pin =""+location.getLongitude();

							Doctor_Request.latitude_For_Selected_Pin =""+location.getLatitude();
							Doctor_Request.longitude_For_Selected_Pin =""+location.getLongitude();
							lastLocation = location;
						}
					} catch (NullPointerException e) {
					} catch (Exception e) {
					}
				}
			};
		}
	}
	/**
	 * Builds a Places autocomplete URL for the typed text, stores it in mUrlString, hides the
	 * keyboard and starts PlacesAPICall. mUrlString must be set before execute, because the task
	 * reads it later on its worker thread.
	 */
	private String getPlacesUrl(String qry) {
		try {
			// Form encoding turns spaces into plus signs, so "main street" becomes "main+street".
			// If UTF-8 were not supported, the raw text would be sent as typed.
			qry = URLEncoder.encode(qry, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String output = "json";
		// The key query parameter comes from JNI.stringFromJNI() at call time, and the sensor
		// parameter is always true.
		String url = Constants.PLACES_API_BASE + "/autocomplete/"
				+ output + "?input=" + qry + "&sensor=true&key="
				+ JNI.stringFromJNI();
		mUrlString = url;
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(CareAtHome.this.getCurrentFocus().getWindowToken(), 0);
		PlacesAPICall asyncTask = new PlacesAPICall();
		asyncTask.execute();
		return url;
	}
	/**
	 * Builds a Places details URL for the chosen place id, and starts PlacesDetailAPICall to move
	 * the map and the pin to that place. It reuses mUrlString, so it overwrites the last
	 * autocomplete URL.
	 */
	private String getPlacesDescriptionUrl(String qry) {
		try {
			qry = URLEncoder.encode(qry, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String output = "json";
		String url = Constants.PLACES_API_BASE + "/details/"
				+ output + "?placeid=" + qry + "&sensor=true&key="
				+ JNI.stringFromJNI();
		mUrlString = url;
		PlacesDetailAPICall asyncTask = new PlacesDetailAPICall();
		asyncTask.execute();
		return url;
	}
	/**
	 * Sends the given coordinates to the getResponderRate cloud function. In the callback it
	 * dismisses the loading dialog opened in onCreate, and stores the result only when
	 * isHomeServiceAvailable is present and true.
	 */
	public void UpdateFeeObject(double lat, double lon) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		try {
			// With a stored location, the doubles are sent; without one, the string "0" is sent
			// for both keys, so the two cases send different value types.
			if (locationPubnubIniti.getsMY_LOCATION() != null) {
				params.put("GeoLat", lat);
				params.put("GeoLong", lon);
			} else {
				params.put("GeoLat", "0");
				params.put("GeoLong", "0");
			}
		} catch (final NullPointerException e) {
			return;
		} catch (final Exception np) {
			return;
		}

		try {
			ParseCloud.callFunctionInBackground("getResponderRate", params,
					new FunctionCallback<ParseObject>() {

						@Override

						public void done(ParseObject object,
										 ParseException e) {

							// Runs first, for every outcome, so the dialog shown in onCreate never
							// stays up, whether the reply is a result, an error or a null object.
							dismissLoadingDialog();
							if (object != null) {
								if (e == null) {
									// A result that lacks the flag, or has it set to false, leaves
									// sendingParseObjectForResponder null, and later requests then
									// carry a null fee object.
									if (object.has("isHomeServiceAvailable")){
                                              if (object.getBoolean("isHomeServiceAvailable")) {
												  UpdateRateLbl(object);
											  }
                                           }
								} else {
									String errorString = e.getMessage();
									if (errorString.equalsIgnoreCase("Service not available")) {
									}
								}
							}
						}
					});
		} catch (WindowManager.BadTokenException bt) {
			bt.printStackTrace();
		} catch (final NullPointerException ne) {
			ne.printStackTrace();
		} catch (final ClassCastException ca) {
			Log.e("loadResponder ===>", ca.getMessage() + "");
			ca.printStackTrace();
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * value is fixed at 0, so the check always passes and the method always returns "FREE
	 * SERVICE"; the "N/A" default is never returned.
	 */
	public static String GetAnyRate() {

		String rate = "N/A";

		double value = 0;
		if (value == 0) {
			// Its free
			try {
				rate = "FREE SERVICE";
			} catch (final Exception e1) {
			}
		}
		return rate;
	}
	public void loadToastErrorLocation() {
	}
	/**
	 * Shows a fixed, non-cancelable Coming Soon dialog with a centred 15sp message. Its only
	 * button closes this screen.
	 */
	public void loadErrorMessage() {

		String msg = "Home Service Access is being built region by region with full global coverage targeted by 01 Jan, 2020. We shall inform you as soon as Home Service Access becomes available & active in your area. In life threatening situations, call your local emergency number for immediate assistance. (US, Canada - 911; Europe, Russia, Indonesia, Nigeria, Turkey - 112; China, Japan, Iran - 110; India, Israel, Greece - 100; Brazil - 190; Mexico - 066; UK, Ireland, Malaysia, Saudi Arabia, Singapore, Hong Kong, UAE, Bangladesh, Burma - 999; Philippines - 117; South Africa - 10111).";


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Coming Soon...");
		builder.setCancelable(false);
		builder.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// finish runs before cancel; the dialog is closed along with the activity
						// either way.
						finish();
						dialog.cancel();
					}
				});
		TextView myMsg = new TextView(this);
		myMsg.setText(msg);
		myMsg.setTextSize(15);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(myMsg);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Stores the whole fee object in the static field first, so it is kept even if the later field
	 * reads fail. It then copies an optional description into the static description field.
	 */
	public void UpdateRateLbl(ParseObject object) {
		sendingParseObjectForResponder = object;
		try {

			if (object.has("description")){
				description = object.getString("description");
			}

		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (final ClassCastException ca) {
			ca.printStackTrace();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		try {
			// This dismissal repeats the one in the rate callback, which runs earlier on the same
			// path.
			dismissLoadingDialog();

			if (object.has("emergencyRate")){

				double rate = object.getDouble("emergencyRate");
				// Display just 2 digits after decimal
				if(rate != 0){
					// The pattern "#.00" keeps exactly two decimals, so 12.5 formats as "12.50"
					// and 0.5 as ".50", with no leading zero. A rate of 0 is skipped.
					DecimalFormat df = new DecimalFormat("#.00");
					String tempRate = df.format(rate);
				}

				String symbol = "USD";

				try{
					// Reads the symbol from a nested currency object. A missing object or symbol
					// ends in NullPointerException, which is caught, and symbol stays at "USD".
					ParseObject parse = object.getParseObject("currency");
					symbol = parse.get("symbol").toString();
				} catch (final IllegalArgumentException e) {
					e.printStackTrace();
				} catch (final NullPointerException e) {
					e.printStackTrace();
				} catch (final ClassCastException ca) {
					Log.e("loadResponder ===>", ca.getMessage() + "");
					ca.printStackTrace();
				} catch (final Exception np) {
					np.printStackTrace();
				}
			}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (final ClassCastException ca) {
			ca.printStackTrace();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

	}
	@Override
	public void onMapClick(LatLng position) {

	}
	/**
	 * Requests the map asynchronously and hides the fragment at once; the first location fix makes
	 * it visible again. The onMapReady callback sets up the map and then fetches the nearby
	 * providers.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			mMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapVirtualBodyGuard);
			mMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					mMap.setOnMapClickListener(CareAtHome.this);

					// Check if we were successful in obtaining the map.
					if (mMap != null) {
						mMap.setOnMapClickListener(CareAtHome.this);
						mMap.setMyLocationEnabled(true);
						mMap.setBuildingsEnabled(true);
						mMap.setIndoorEnabled(true);
						mMap.getUiSettings().setCompassEnabled(false);

						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

						mMap.setTrafficEnabled(true);
						// Each camera move, including the animations started by location fixes and
						// place search, overwrites the pin with the centre of the map. The pin
						// therefore follows whatever point the user leaves in the middle of the
						// screen.
						mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
							@Override
							public void onCameraChange(CameraPosition cameraPosition) {
								LatLng latLng = cameraPosition.target;
								latitude_For_Selected_Pin = latLng.latitude+"";
								longitude_For_Selected_Pin = latLng.longitude+"";
							}
						});

						// Calling cloud function for getting nearest care at home
						// services once the map can take their markers
						nearbyHomeCare();
					}
				}
			});
			// This runs right after getMapAsync returns, before onMapReady has run.
			mMapFragment.getView().setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		item.getItemId();
		finish();

		return(true);
	}
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filterForNotification = new IntentFilter(Constants.sNOTIFICATION);
		this.registerReceiver(notReceiver, filterForNotification);
		// regsiter receiver for Toast message only
		IntentFilter filterForToast = new IntentFilter(Constants.sNOTIFICATION_TOAST);
		this.registerReceiver(showToastReceiver, filterForToast);
		Log.e("Receiver", "reg_CareHm");
	}
	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(notReceiver);
			unregisterReceiver(showToastReceiver);
			Log.e("Receiver", "Unreg_CareHm");
		} catch (IllegalArgumentException e) {
		}
	}
	@Override
	public void onPause() {
		super.onPause();

		if (locationTracker != null) {
			locationTracker.disConnect();
		}

	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Fetches autocomplete predictions on a worker thread, then shows them in a single-choice
	 * dialog; picking one starts the place details lookup.
	 */
	class PlacesAPICall extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work starts, so the previous results
			// are gone before any new ones arrive.
			mSearchList.clear();
			showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {

			BufferedReader reader = null;
			URL url;
			try {
				url = new URL(mUrlString);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.flush();

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					// Dropping the line breaks does not change the parsed result, because JSON
					// treats them only as whitespace between tokens.
					sb.append("" + line);
				}

				String content = sb.toString();
				Logs.v(CareAtHome.this.getLocalClassName(),
						"Places API InBackgroung, Contect = " + content);
				try {
					// The list is cleared before the request starts and again after the response
					// has been read, so a failed connection shows no earlier results.
					mSearchList.clear();
					JSONObject jObject = new JSONObject(content);
					try {
						JSONArray arrayOfPlaces = jObject
								.getJSONArray("predictions");
						// Each prediction becomes one entry, even when description or place_id is
						// missing; missing fields are left unset on the SearchedLocation.
						for (int i = 0; i < arrayOfPlaces.length(); i++) {
							JSONObject jPlace = arrayOfPlaces.getJSONObject(i);
							searchedLocation = new SearchedLocation();
							if (!jPlace.isNull("description")) {
								searchedLocation.setDescription(jPlace
										.getString("description"));
							}
							if (!jPlace.isNull("place_id")) {
								searchedLocation.setPlaceId(jPlace
										.getString("place_id"));
							}

							mSearchList.add(searchedLocation);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}catch (final IllegalArgumentException e) {
					} catch (final IllegalStateException e) {
					} catch (final NullPointerException e) {
					} catch (final RuntimeException e) {
					} catch (final Exception np) {
						return null;
					}
				} catch (final IllegalArgumentException e) {
				} catch (final IllegalStateException e) {
				} catch (final NullPointerException e) {
				} catch (final RuntimeException e) {
				} catch (final Exception np) {
					return null;
				}

			} catch (final IllegalArgumentException e) {
			} catch (final IllegalStateException e) {
			} catch (final NullPointerException e) {
			} catch (final RuntimeException e) {
			} catch (final Exception np) {
				return null;
			} finally {
				try {
					// If the connection failed before reader was assigned, reader is still null
					// here, and the resulting NullPointerException is caught.
					reader.close();
				} catch (final IllegalArgumentException e) {
				} catch (final IllegalStateException e) {
				} catch (final NullPointerException e) {
				} catch (final RuntimeException e) {
				} catch (final Exception np) {
					return null;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						CareAtHome.this);
				builderSingle.setTitle("Search result");
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						CareAtHome.this,
						android.R.layout.select_dialog_singlechoice);
				for (SearchedLocation loc : mSearchList) {

					arrayAdapter.add(loc.getDescription());
				}
				builderSingle.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builderSingle.setAdapter(arrayAdapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(CareAtHome.this.getCurrentFocus().getWindowToken(), 0);

								// Passes the place id of the tapped row on to the details lookup,
								// which replaces mUrlString and starts PlacesDetailAPICall.
								getPlacesDescriptionUrl(mSearchList.get(which)
										.getPlaceId());
							}
						});

				builderSingle.show();

				dismissLoadingDialog();
			} catch (final IllegalArgumentException e) {
			} catch (final IllegalStateException e) {
			} catch (final NullPointerException e) {
			} catch (final RuntimeException e) {
			} catch (final Exception np) {
			}
		}
	}
	/**
	 * Fetches details for one place, then moves the map and the pin to its geometry location,
	 * clearing the map first.
	 */
	class PlacesDetailAPICall extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute. It stays null if the fetch or the
		 * parse fails, and the read then throws a NullPointerException, which is caught.
		 */
		JSONObject jObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {

			BufferedReader reader = null;
			URL url;
			try {
				url = new URL(mUrlString);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.flush();

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append("" + line);
				}

				String content = sb.toString();
				Logs.v(CareAtHome.this.getLocalClassName(),
						"Places API InBackgroung, Contect = " + content);
				try {

					jObject = new JSONObject(content);
				} catch (Exception e) {
					Logs.e("Exception", e.toString());
				}

			} catch (final IllegalArgumentException e) {
			} catch (final IllegalStateException e) {
			} catch (final NullPointerException e) {
			} catch (final RuntimeException e) {
			} catch (final Exception np) {
				return null;
			} finally {
				try {
					reader.close();
				} catch (final IllegalArgumentException e) {
				} catch (final IllegalStateException e) {
				} catch (final NullPointerException e) {
				} catch (final RuntimeException e) {
				} catch (final Exception np) {
					return null;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {
				// Expects the shape result.geometry.location with lat and lng; any missing level
				// raises JSONException, which is caught below.
				JSONObject arrayOfPlaces = jObject.getJSONObject("result");

				// The loop runs once per key in the result object, and each pass reads the same
				// geometry, so the end state is the same as after a single pass.
				for (int i = 0; i < arrayOfPlaces.length(); i++) {

					JSONObject jPlace = jObject.getJSONObject("result")
							.getJSONObject("geometry");
					String longitude = jPlace.getJSONObject("location")
							.getString("lng");
					String latitude = jPlace.getJSONObject("location")
							.getString("lat");
					// The pin is set from the place here, but the camera animation that follows
					// fires the camera change listener, which then sets the pin to the new map
					// centre.
					latitude_For_Selected_Pin = latitude;
					longitude_For_Selected_Pin = longitude;
					double lat = Double.parseDouble(latitude);
					double lng = Double.parseDouble(longitude);

					final LatLng latLng = new LatLng(lat, lng);
					// Clearing the map removes the nearby-provider markers as well.
					mMap.clear();
					markerOptions = new MarkerOptions();
					markerOptions.position(latLng);
					mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (final IllegalArgumentException e) {
			} catch (final IllegalStateException e) {
			} catch (final NullPointerException e) {
			} catch (final RuntimeException e) {
			} catch (final Exception np) {
			}
			// This sits outside the try, so the loading dialog from onPreExecute is dismissed on
			// every path, success or failure.
			dismissLoadingDialog();
		}
	}
	@Override
	protected void showMessageToast(String RecievedMessage, String channel,boolean isThisA_ChatMessageInsideSelectedAnswerLayout) {
		try {
			// The split is on runs of whitespace. An empty channel gives one empty word, which
			// matches no keyword and falls through to the chat message; a null channel throws
			// NullPointerException, which is caught and also ends up as a chat message.
			String[] splited = channel.split("\\s+");
			if (splited[0].equalsIgnoreCase("CyviRo")) {
				ChatUtils.showNotificationMessage(CareAtHome.this, RecievedMessage);
			}else if (splited[0].equalsIgnoreCase("Virtual")) {
				ChatUtils.showNotificationMessage(CareAtHome.this, RecievedMessage);
			}else if (splited[0].equalsIgnoreCase("SHOUTOUT")) {
				ChatUtils.showNotificationMessage(CareAtHome.this, RecievedMessage);
			}else if (splited[0].equalsIgnoreCase("Responder")) {
				ChatUtils.showNotificationMessage(CareAtHome.this, RecievedMessage);
			}else if (splited[0].equalsIgnoreCase("Emergency")) {
				ChatUtils.showNotificationMessage(CareAtHome.this, RecievedMessage);
			}else if (splited[0].equalsIgnoreCase("Ask")) {
				ChatUtils.showNotificationMessage(CareAtHome.this, RecievedMessage);
			}else if (splited[0].equalsIgnoreCase("Medical")) {
				ChatUtils.showNotificationMessage(CareAtHome.this, RecievedMessage);
			}else if (splited[0].equalsIgnoreCase("Request")) {
			}else if (splited[0].equalsIgnoreCase("your")) {
				ChatUtils.showNotificationMessage(CareAtHome.this, RecievedMessage);
			}else{
				ChatUtils.showChatMessage(CareAtHome.this, RecievedMessage,channel, isThisA_ChatMessageInsideSelectedAnswerLayout);
			}
		} catch (final NullPointerException e) {
			ChatUtils.showChatMessage(CareAtHome.this, RecievedMessage,channel, isThisA_ChatMessageInsideSelectedAnswerLayout);
			System.out.print(e.getMessage());
		} catch (final ArrayIndexOutOfBoundsException e) {
			ChatUtils.showChatMessage(CareAtHome.this, RecievedMessage,channel, isThisA_ChatMessageInsideSelectedAnswerLayout);

			System.out.print(e.getMessage());
		} catch (final Exception e) {
			ChatUtils.showChatMessage(CareAtHome.this, RecievedMessage,channel, isThisA_ChatMessageInsideSelectedAnswerLayout);

			System.out.print(e.getMessage());
		}
	}
}
