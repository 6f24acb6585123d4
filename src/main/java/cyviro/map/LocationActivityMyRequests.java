/*
 * Shows a map centred on a request location, with a marker drawn from the current Parse user's
 * profile picture. On each resume, setUpMapIfNeeded asks the map fragment for the map. When it is
 * ready, onMapReady configures it and calls showImage. showImage fetches the picture in the
 * background, and loadProfileImageForMarker decodes it (or the default picture) into iconBitmap
 * and calls showHelpMarker with the static mGeoPoint. showHelpMarker flies the camera there,
 * fetches the picture again and renders an inflated marker layout into a bitmap icon; two buttons
 * switch between normal and satellite tiles once the map exists.
 */
package cyviro.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import helper.Utils;

import java.text.SimpleDateFormat;

import cyviro.framework.BaseActivity;

public class LocationActivityMyRequests extends BaseActivity
{
	public static double mLatitude = 0.0;
	public static double mLongitude = 0.0;
	public static boolean showNormalMenu = false;
	public static ParseObject sPARSE_OBJ;
	public static boolean showRatting = false;
	public static boolean showAcceptedButton = false;
	public static boolean showAcceptButton = false;
	public static ParseObject statusObject;
	/**
	 * Read by loadProfileImageForMarker once the map is ready, so it has to hold the request
	 * location before this activity starts.
	 */
	public static ParseGeoPoint mGeoPoint;
	TextView txtDirection;
	SimpleDateFormat mSDF;
	ImageView mImageForPin;
	String pinURL;
	boolean noPinPic;
	Bitmap iconBitmap;
	byte[] byteDataCabImage;
	byte[] byteDataTaxiDriverImage;
	/**
	 * Null until onMapReady assigns it. setUpMapIfNeeded, both map-type handlers and onDestroy
	 * test it first, so buttons tapped before the map loads do nothing.
	 */
	private GoogleMap mMap;
	Bundle savedInstanceState;
	boolean isVB = true;
	private Button mBtnStandard;
	private Button mBtnHybrid;
	@Override protected void onStart()
	{
		super.onStart();
	}
	@Override protected void onDestroy()
	{
		// Clears the map's markers, then resets the inherited sActivityLocation field to null
		// before the superclass teardown runs.
		if (mMap != null)
		{
			mMap.clear();
		}
		sActivityLocation = null;
		super.onDestroy();
	}
	@Override public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_loactions_maps_myrequest);
		mBtnStandard = (Button) findViewById(R.id.btnStandard);
		mBtnHybrid = (Button) findViewById(R.id.btnHybrid);
		// The starting look matches the MAP_TYPE_NORMAL set in onMapReady: the filled left
		// drawable marks Standard as the selected side.
		mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white);
		mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white_filled);
		mBtnStandard.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				btnStandardView();
			}
		});
		mBtnHybrid.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				btnHybridView();
			}
		});
	}
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item, including the action-bar home arrow, closes the screen the same way the
		// Back key does.
		onBackPressed();
		return true;
	}
	/**
	 * The Hybrid button selects MAP_TYPE_SATELLITE imagery, then swaps the segmented styling: the
	 * chosen side gets the filled drawable and black text, and the other side gets the outline
	 * drawable and white text.
	 */
	private void btnHybridView()
	{
		if (mMap == null)
		{
			return;
		}
		mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white_filled);
		mBtnHybrid.setTextColor(Color.BLACK);
		mBtnStandard.setTextColor(Color.WHITE);
		mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white);
	}
	/**
	 * Mirror of btnHybridView: returns to MAP_TYPE_NORMAL with Standard styled as selected, and
	 * does nothing before the map is ready.
	 */
	private void btnStandardView()
	{
		if (mMap == null)
		{
			return;
		}
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white_filled);
		mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white);
		mBtnHybrid.setTextColor(Color.WHITE);
		mBtnStandard.setTextColor(Color.BLACK);
	}
	@Override protected void onResume()
	{
		super.onResume();
		// Runs on every resume, but the map is only requested while mMap is still null, so once
		// the map has arrived, later resumes do not redraw the marker.
		setUpMapIfNeeded();
	}
	private void setUpMapIfNeeded()
	{
		if (mMap == null)
		{
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback()
			{
				@Override public void onMapReady(GoogleMap googleMap)
				{
					mMap = googleMap;
					// Check if we were successful in obtaining the map.
					if (mMap != null)
					{
						// The my-location layer needs a granted location permission; without it,
						// the Maps library throws SecurityException here.
						mMap.setMyLocationEnabled(true);
						mMap.setBuildingsEnabled(true);
						mMap.setIndoorEnabled(true);
						mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						mMap.setTrafficEnabled(false);
						// The marker chain starts only after the map exists, because
						// showHelpMarker calls mMap without a null check.
						showImage();
					}
				}
			});
		}
	}
	public void showImage()
	{
		// getDataInBackground fetches off the UI thread. With no profile file the default picture
		// is drawn; on a ParseException, only logged, no marker is drawn.
		final ParseFile imgFile = ParseUser.getCurrentUser().getParseFile("profileImage");
		if (imgFile != null)
		{
			imgFile.getDataInBackground(new GetDataCallback()
			{
				@Override public void done(byte[] data, ParseException e)
				{
					if (e == null)
					{
						loadProfileImageForMarker(data, imgFile.getUrl());
					}
					else
					{
						e.printStackTrace();
					}
				}
			});
		}
		else
		{
			loadProfileImageForMarker(null, null);
		}
	}
	/**
	 * Scales to a size-by-size square without filtering, so a non-square picture is stretched; for
	 * example, 400 x 300 becomes 175 x 175.
	 */
	private Bitmap resize(Bitmap bp, int size)
	{
		Bitmap b;
		return b = Bitmap.createScaledBitmap(bp, size, size, false);
	}
	/**
	 * When both coordinates are exactly -1, nothing is drawn and no dialog is shown. Otherwise,
	 * the loading dialog shown below is closed at the top of the picture callback, whether the
	 * fetch failed or not.
	 */
	private void showHelpMarker(double latitude, double longitude)
	{
		MarkerOptions markerOptions = new MarkerOptions();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View marker = inflater.inflate(R.layout.custom_marker_layout, null);
		final ImageView noPic = (ImageView) marker.findViewById(R.id.img_pin_no_pic);
		final LatLng mCyviRoLatLng = new LatLng(latitude, longitude);
		if (!(latitude == -1 && longitude == -1))
		{
			showLoadingDialog();
			mImageForPin = (ImageView) marker.findViewById(R.id.img_pin);
			// Zoom 16, tilt 45 degrees, bearing 0 (north up); the flight lasts 4 * 1000 = 4000 ms.
			CameraPosition cameraPosition = new CameraPosition(mCyviRoLatLng, 16, 45, 0);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
			mMap.animateCamera(cameraUpdate, 4 * 1000, null);
			// Setting latitude and longitude for the marker
			markerOptions.position(mCyviRoLatLng);
			if (!noPinPic)
			{
				noPic.setVisibility(View.VISIBLE);
				// Fetched again here: these bytes, not iconBitmap, are what Utils.loadProfileImage
				// puts into the pin's ImageView before the layout is rendered.
				final ParseFile imgFile = ParseUser.getCurrentUser().getParseFile("profileImage");
				// Without a picture the callback runs at once with no data: the default pin.
				GetDataCallback shown = new GetDataCallback()
				{
					@Override public void done(byte[] data, ParseException e)
					{
						dismissLoadingDialog();
						if (e == null)
						{
							Bitmap.createScaledBitmap(iconBitmap, 175, 175, false);
							Utils.loadProfileImage(LocationActivityMyRequests.this, data, mImageForPin);
							// The inflated layout is never attached to a window, so it is measured
							// and drawn off-screen; loadProfileImage must fill the pin first, or
							// the icon shows an empty pin.
							markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(LocationActivityMyRequests.this, marker)));
							// Adding marker on the Google Map
							mMap.addMarker(markerOptions).setSnippet("CyviRo request");
						}
						else
						{
							// Connection failure, missing object and timeout all show the same
							// long toast. Any other error code closes the dialog and draws
							// nothing, silently.
							int code = e.getCode();
							switch (code)
							{
								case ParseException.CONNECTION_FAILED:
									Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
									break;
								case ParseException.OBJECT_NOT_FOUND:
									Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
									break;
								case ParseException.TIMEOUT:
									Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
									break;
								default:
									break;
							}
						}
					}
				};
				if (imgFile == null)
					shown.done(null, null);
				else
					imgFile.getDataInBackground(shown);
			}
			else
			{
				// With noPinPic set, only the two views' visibility changes and no marker is
				// added.
				mImageForPin.setVisibility(View.VISIBLE);
				noPic.setVisibility(View.VISIBLE);
			}
		}
	}
	// Renders the given view into a bitmap, used as a custom marker icon
	public static Bitmap createDrawableFromView(Context context, View view)
	{
		// The context must be an Activity, because of the cast below; any other Context fails with
		// ClassCastException.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Wrap-content params give the detached view a size policy. The raw pixel counts passed to
		// measure have zero mode bits, which View.MeasureSpec reads as UNSPECIFIED, so the view
		// takes its natural content size.
		view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		// The bitmap uses the measured content size, not the screen size passed to layout.
		// ARGB_8888 keeps an alpha channel, so pixels the layout leaves undrawn stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	/**
	 * Chooses the icon source: null data (no profile file) and bytes BitmapFactory cannot decode
	 * (it returns null) both fall back to the bundled default picture.
	 */
	private void loadProfileImageForMarker(byte[] data, String url)
	{
		Bitmap b = null;
		try
		{
			if (data == null)
			{
				b = BitmapFactory.decodeResource(getResources(), R.drawable.defaultprofile);
			}
			else
			{
				b = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (b == null)
				{
					b = BitmapFactory.decodeResource(getResources(), R.drawable.defaultprofile);
				}
			}
			{
				// Stores the bitmap and its URL in fields so the later picture callback can reach
				// them, then places the marker at the static request location.
				pinURL = url;
				iconBitmap = b;
				showHelpMarker(mGeoPoint.getLatitude(), mGeoPoint.getLongitude());
				b.getWidth();
			}
		}
		catch (OutOfMemoryError e)
		{
			// An OutOfMemoryError while decoding or building the marker is caught and logged, so
			// the screen stays open without a marker.
			if (b != null)
			{
				resize(b, 175);
			}
			e.printStackTrace();
		}
	}
}
