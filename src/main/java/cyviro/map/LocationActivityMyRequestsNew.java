/*
 * Shows a map screen that places one custom pin at the static coordinates sVBG_Latitude and
 * sVBG_Longitude, and lets the user switch between normal and satellite map types. On the first
 * resume, showImage downloads the current user's Parse profile image. loadProfileImageForMarker
 * then decodes it into iconBitmap, and showHelpMarker animates the camera and builds the pin by
 * drawing an inflated layout into a bitmap. Other screens feed this activity through public static
 * fields such as nearestDoctors, pObject_nearestDoctors, dateLocation and the coordinates, which
 * must be set before it resumes. A MyLocationTracker, connected in onResume and disconnected in
 * onPause, re-centres the camera on those same coordinates when the device location first arrives
 * or moves.
 */
package cyviro.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import helper.MyLocationTracker;
import helper.Utils;

import java.text.SimpleDateFormat;

import cyviro.framework.BaseActivity;

public class LocationActivityMyRequestsNew extends BaseActivity {

	/**
	 * URL of the downloaded profile image, or null when the user has none; set in
	 * loadProfileImageForMarker.
	 */
	String pinURL;
	private GoogleMap mMap;
	public static double mLatitude = 0, mLongitude = 0;
	public static boolean showNormalMenu, showAcceptButton, showAcceptedButton,
			showRatting;
	private Button mBtnStandard, mBtnHybrid;
	/**
	 * Previous fix from the tracker, used to measure movement between fixes; null until the first
	 * fix.
	 */
	private Location lastLocation = null;
	private MyLocationTracker locationTracker;

	ImageView mImageForPin;

	Bundle savedInstanceState;

	public static ParseGeoPoint mGeoPoint;
	public static ParseObject sPARSE_OBJ, pObject_nearestDoctors,
			statusObject;
	public static boolean nearestDoctors;
	byte[] byteDataCabImage, byteDataTaxiDriverImage;

	TextView txtDirection;

	boolean isVB = true;

	/**
	 * Guards showImage so the marker download starts only on the first onResume of this instance,
	 * not on every return from the background.
	 */
	boolean markerRequested;

	/**
	 * Pin position and camera target; the pair (-1.0, -1.0) means no pin is built.
	 */
	public static double sVBG_Latitude, sVBG_Longitude;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {

		// The map may still be null if no getMapAsync callback has run yet.
		if (mMap != null) {
			mMap.clear();
		}
		sActivityLocation = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_loactions_maps_myrequest);

		mBtnStandard = (Button) findViewById(R.id.btnStandard);
		mBtnHybrid = (Button) findViewById(R.id.btnHybrid);

		// Starts with the hybrid button filled, which matches the satellite type that onResume
		// applies through btnHybridView.
		mBtnHybrid
				.setBackgroundResource(R.drawable.rectangle_right_btn_white_filled);
		mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white);

		mBtnStandard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnStandardView();
			}
		});
		mBtnHybrid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnHybridView();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item, including the action bar home item, acts as Back; returning true marks
		// the event as consumed.
		onBackPressed();
		return true;

	}

	private void btnHybridView() {
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Besides switching the type, this callback stores the map, so it can supply mMap
				// before setUpMapIfNeeded's callback has run.
				mMap = googleMap;
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				mBtnHybrid
						.setBackgroundResource(R.drawable.rectangle_right_btn_white_filled);
				mBtnHybrid.setTextColor(Color.BLACK);
				mBtnStandard.setTextColor(Color.WHITE);
				mBtnStandard
						.setBackgroundResource(R.drawable.rectangle_left_btn_white);
			}
		});
	}

	private void btnStandardView() {
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Uses the stored mMap rather than the callback argument, so it relies on mMap
				// having been set by an earlier map callback.
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mBtnStandard
						.setBackgroundResource(R.drawable.rectangle_left_btn_white_filled);
				mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white);
				mBtnHybrid.setTextColor(Color.WHITE);
				mBtnStandard.setTextColor(Color.BLACK);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		// Runs on every resume, so the map returns to the satellite type with the hybrid button
		// highlighted each time the screen comes back.
		btnHybridView();
		if (!markerRequested) {
			markerRequested = true;
			showImage();
		}
		// Must come before connect(), because locationTracker is null on the first resume.
		setUpLocationClientIfNeeded();
		locationTracker.connect();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationTracker != null) {
			locationTracker.disConnect();
		}
	}

	/**
	 * Only the first call while mMap is null requests the map. Later resumes keep the existing
	 * settings.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {

			((SupportMapFragment) getSupportFragmentManager().findFragmentById(
					R.id.map)).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					// Check if we were successful in obtaining the map.
					if (mMap != null) {
						mMap.setMyLocationEnabled(true);
						mMap.setBuildingsEnabled(true);
						mMap.setIndoorEnabled(true);
						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						mMap.setTrafficEnabled(false);
					}
				}
			});
		}
	}

	/**
	 * Reads the current user's "profileImage" in the background with getDataInBackground(). With no image, no
	 * marker is built; a ParseException is only logged.
	 */
	public void showImage() {
		// Assumes a logged-in user; getCurrentUser() is dereferenced directly.
		final ParseFile image = ParseUser.getCurrentUser().getParseFile(
				"profileImage");
		if (image != null) {
			image.getDataInBackground(new GetDataCallback() {
				@Override
				public void done(byte[] data, ParseException e1) {
					if (e1 == null) {
						loadProfileImageForMarker(data, image.getUrl());
					} else {
						e1.printStackTrace();
					}
				}
			});
		} else {
			// Null data makes loadProfileImageForMarker fall back to the bundled default profile
			// drawable, so a pin is still built.
			loadProfileImageForMarker(null, null);
		}
	}

	private Bitmap resize(Bitmap bp, int width) {
		return Bitmap.createScaledBitmap(bp, width, width, false);
	}

	/**
	 * When true, no marker is added; the pin and placeholder image views are only made visible.
	 */
	boolean noPinPic;
	/**
	 * Decoded profile image set by loadProfileImageForMarker before showHelpMarker runs; the
	 * download callbacks read it.
	 */
	Bitmap iconBitmap;
	SimpleDateFormat mSDF;
	/**
	 * Text shown as the marker's snippet when the pin is tapped.
	 */
	public static String dateLocation;

	private void showHelpMarker(final double latitude, final double longitude) {

		// The loading dialog is dismissed inside the image callbacks below, once the download
		// completes or fails.
		showLoadingDialog();
		final MarkerOptions markerOptions = new MarkerOptions();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the view is never attached; it is only drawn into a
		// bitmap by createDrawableFromView.
		View marker = inflater.inflate(R.layout.custom_marker_layout, null);
		final ImageView noPic = (ImageView) marker
				.findViewById(R.id.img_pin_no_pic);
		final LatLng mCyviRoLatLng = new LatLng(sVBG_Latitude,
				sVBG_Longitude);
		if (latitude == -1.0 && longitude == -1.0) {

		} else {
			mImageForPin = (ImageView) marker.findViewById(R.id.img_pin);
			// Target, zoom 16, tilt 45 degrees, bearing 0; the animation below takes 4000 ms.
			CameraPosition cameraPosition = new CameraPosition(
					mCyviRoLatLng, 16, 45, 0);
			final CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition(cameraPosition);
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			fm.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					mMap.animateCamera(cameraUpdate, 4000, null);
				}
			});

			markerOptions.position(mCyviRoLatLng);
			if (!noPinPic) {
				noPic.setVisibility(View.VISIBLE);

				// nearestDoctors false selects the profile image of the "user" pointer on
				// pObject_nearestDoctors, which must be set and hold that pointer; true uses the
				// current user's image.
				if (!nearestDoctors) {
					ParseFile imageProfile = pObject_nearestDoctors
							.getParseUser("user").getParseFile("profileImage");
					// Without a picture the callback runs at once with no data: the default pin.
					GetDataCallback shown = new GetDataCallback() {
								@Override
								public void done(byte[] data, ParseException e) {
									dismissLoadingDialog();
									if (e == null) {
										Bitmap.createScaledBitmap(iconBitmap,
												175, 175, false);
										markerOptions.title("Location");
										Utils.loadProfileImage(
												LocationActivityMyRequestsNew.this,
												data, mImageForPin);
										markerOptions
												.icon(BitmapDescriptorFactory
														.fromBitmap(createDrawableFromView(
																LocationActivityMyRequestsNew.this,
																marker)));
										// The marker appears only once the image data arrives, so
										// it lags behind the camera animation.
										mMap.addMarker(markerOptions)
												.setSnippet(dateLocation);
									} else {
										int error = e.getCode();
										// Connection failure, object not found and timeout all
										// show the same toast; any other error code fails
										// silently, with no marker.
										switch (error) {
										case ParseException.CONNECTION_FAILED:
											Toast.makeText(
													getBaseContext(),
													"Internet connection has some problem",
													Toast.LENGTH_LONG).show();
											break;
										case ParseException.OBJECT_NOT_FOUND:
											Toast.makeText(
													getBaseContext(),
													"Internet connection has some problem",
													Toast.LENGTH_LONG).show();
											break;
										case ParseException.TIMEOUT:
											Toast.makeText(
													getBaseContext(),
													"Internet connection has some problem",
													Toast.LENGTH_LONG).show();
											break;
										default:
											break;
										}
									}
								}
							};
					if (imageProfile == null)
						shown.done(null, null);
					else
						imageProfile.getDataInBackground(shown);

				} else {
					ParseFile image = ParseUser.getCurrentUser()
							.getParseFile("profileImage");
					GetDataCallback shown = new GetDataCallback() {
						@Override
						public void done(byte[] data, ParseException e) {
							dismissLoadingDialog();
							if (e == null) {
								Bitmap.createScaledBitmap(
										iconBitmap, 175, 175, false);
								markerOptions.title("Location");
								Utils.loadProfileImage(
										LocationActivityMyRequestsNew.this,
										data, mImageForPin);
								markerOptions.icon(BitmapDescriptorFactory
										.fromBitmap(createDrawableFromView(
												LocationActivityMyRequestsNew.this,
												marker)));
								mMap.addMarker(markerOptions).setSnippet(
										dateLocation);
							} else {
								int error = e.getCode();
								switch (error) {
								case ParseException.CONNECTION_FAILED:
									Toast.makeText(
											getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.OBJECT_NOT_FOUND:
									Toast.makeText(
											getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								case ParseException.TIMEOUT:
									Toast.makeText(
											getBaseContext(),
											"Internet connection has some problem",
											Toast.LENGTH_LONG).show();
									break;
								default:
									break;
								}
							}
						}

					};
					// Same fallback as above: with no image file the callback runs at once with
					// null data and a null error.
					if (image == null)
						shown.done(null, null);
					else
						image.getDataInBackground(shown);
				}
			}

			else {
				// mImageForPin was already found at the start of this branch, so it is not null
				// here.
				mImageForPin.setVisibility(View.VISIBLE);
				noPic.setVisibility(View.VISIBLE);
			}
		}
	}

	public static Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		// Measuring and laying out at the screen size sets the measured width and height; without
		// this they stay 0, and Bitmap.createBitmap throws on a zero size.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// Draws the whole view tree onto the new ARGB_8888 bitmap, which then serves as the marker
		// icon.
		view.draw(canvas);

		return bitmap;
	}

	private void loadProfileImageForMarker(byte[] data, final String url) {
		Bitmap bitmap = null;
		try {
			// Two fallbacks lead to the default drawable: no data at all, and bytes that
			// BitmapFactory cannot decode, for which decodeByteArray returns null.
			if (data == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.defaultprofile);
			} else {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.defaultprofile);
				}
			}

			// Both fields are set before showHelpMarker, because its asynchronous callbacks read
			// iconBitmap.
			pinURL = url;
			iconBitmap = bitmap;
			showHelpMarker(sVBG_Latitude, sVBG_Longitude);

			bitmap.getWidth();

		} catch (OutOfMemoryError ex) {
			if (bitmap != null) {
				resize(bitmap, 175);
			}
			// An OutOfMemoryError during decoding is caught and printed, and no pin is built.
			ex.printStackTrace();
		}

	}

	// //////////////////// Location update custom call back methods //////////

	private void setUpLocationClientIfNeeded() {
		if (locationTracker == null) {
			locationTracker = new MyLocationTracker(this) {

				@Override
				public void onLocationFound(Location location) {
					// Any fix ends the loading dialog, even if the marker download is still
					// running.
					dismissLoadingDialog();
					if (lastLocation != null) {
						// Stops tracking on the second fix, so the camera reacts to at most two
						// location updates per connection.
						locationTracker.stopTracking();
					}
					float diff = 0;
					if (lastLocation != null) {
						// Distance in metres. A first fix always moves the camera. A second fix 3
						// m away does not, while one 8 m away does.
						diff = location.distanceTo(lastLocation);
					}
					if (lastLocation == null || diff > 5) {

						// The camera targets the pin's static coordinates, not the device location
						// just reported.
						LatLng latLng = new LatLng(sVBG_Latitude,
								sVBG_Longitude);

						CameraPosition camPos = new CameraPosition(latLng, 22,
								45, 0);

						SupportMapFragment mMapFragment;
						mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
								.findFragmentById(R.id.map));

						mMapFragment.getView()
								.setVisibility(View.VISIBLE);

						CameraUpdate camUpd = CameraUpdateFactory
								.newCameraPosition(camPos);

						// Jumps straight to zoom 14, then animates over 2000 ms to zoom 22 with a
						// 45 degree tilt on the same point.
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(sVBG_Latitude, sVBG_Longitude), 14));
						mMap.animateCamera(camUpd, 2000, null);
					}
					// Kept for the next distance check and the stop-tracking test above.
					lastLocation = location;
				}
			};
		}
	}

}
