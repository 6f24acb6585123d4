/*
 * Shows one stored position as a custom marker on a Google map, with a profile picture and a "Last
 * Seen" snippet, and lets the user switch between normal and satellite map types. Callers set the
 * public static fields (chiefly mGeoPoint, sDate, lastLocationSync, requestDay and parseFile)
 * before the map becomes ready, because the marker code reads them at that point. onResume asks
 * for the map asynchronously. When it is ready, showImage gets the picture bytes,
 * loadProfileImageForMarker decodes them and showHelpMarker draws the marker. A location tracker
 * connected in onResume moves the camera onto the marker once and then stops, and onPause
 * disconnects it.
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
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import helper.MyLocationTracker;
import helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cyviro.framework.BaseActivity;

public class LocationActivityMyRequests_TN extends BaseActivity {

    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(8000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Static state read once the map is ready by showImage and showHelpMarker; it is shared across every
     * instance of this activity.
     */
    public static ParseObject sPARSE_OBJ;
    public static boolean showNormalMenu = false, showAcceptButton = false, showAcceptedButton = false, showRatting = false;
    /**
     * lastLocationSync is used as the marker title and is parsed with the pattern "EEEE , MMMM dd
     * , yyyy hh:mm a". requestDay must be an integer string, or the day count in showHelpMarker is
     * skipped.
     */
    public static String lastLocationSync, requestDay;
    public static double mLatitude = 0.0;
    public static double mLongitude = 0.0;
    /**
     * Position of the marker. It must be non-null by the time the map is ready, because
     * loadProfileImageForMarker reads it with no null check.
     */
    public static ParseGeoPoint mGeoPoint;
    public static ParseObject statusObject;
    public static ParseFile parseFile;
    /**
     * Start time for the "Last Seen" snippet. When it is null, the marker gets the snippet
     * "Monitor User" instead.
     */
    public static Date sDate = null;
    public static Date sEdate = null;
    boolean isVB = true;
    CameraPosition cameraPosition;
    byte[] byteDataTaxiDriverImage, byteDataCabImage;
    /**
     * False unless something sets it, so showHelpMarker takes the branch that builds and adds the
     * marker.
     */
    boolean noPinPic;

    Bundle savedInstanceState;

    TextView txtDirection;
    private GoogleMap mMap;
    /**
     * Set by showHelpMarker. The location callback moves the camera only once this is non-null.
     */
    LatLng mCyviRoLatLng;
    private Button mBtnStandard, mBtnHybrid;
    String pinURL;
    Bitmap iconBitmap;
    long diffDays, different;
    ImageView mImageForPin;
    SimpleDateFormat mSDF;
    private MyLocationTracker locationTracker;
    /**
     * Fix that last moved the camera. While it is null, the tracker keeps running.
     */
    private Location lastLocation = null;

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onDestroy() {
            // mMap is still null if the map never became ready.
            if (mMap != null) {
                mMap.clear();
            }
            sActivityLocation = null;
            super.onDestroy();

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_loactions_maps_myrequest);
        mBtnStandard = (Button) findViewById(R.id.btnStandard);
        mBtnHybrid = (Button) findViewById(R.id.btnHybrid);
        mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white);
        mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white_filled);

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
        // Every menu item, including home/up, acts as back. Returning true marks it handled.
        onBackPressed();
        return true;
    }

    /**
     * Apply the styling to the button if it is selected
     */
    private void btnHybridView() {
        // The map type can only be changed once onMapReady has set mMap, so an earlier click does
        // nothing.
        if (mMap == null) {
            return;
        }
        // Sets the satellite type, not the hybrid type, and highlights the right-hand button.
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white_filled);
        mBtnHybrid.setTextColor(Color.BLACK);
        mBtnStandard.setTextColor(Color.WHITE);

        mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white);
    }

    private void btnStandardView() {
        if (mMap == null) {
            return;
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mBtnStandard.setBackgroundResource(R.drawable.rectangle_left_btn_white_filled);
        mBtnHybrid.setBackgroundResource(R.drawable.rectangle_right_btn_white);
        mBtnHybrid.setTextColor(Color.WHITE);
        mBtnStandard.setTextColor(Color.BLACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Map setup runs first, then the tracker is created if needed. connect relies on
        // setUpLocationClientIfNeeded having made locationTracker non-null.
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
        locationTracker.connect();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    // Check if we were successful in obtaining the map.
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        mMap.setIndoorEnabled(true);
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMap.setTrafficEnabled(true);
                        // Runs right after the NORMAL type is set, so the map opens in satellite
                        // view with the right-hand button highlighted, overriding the
                        // standard-button styling set in onCreate.
                        btnHybridView();
                        showImage();
                    }
                }
            });
        }
    }


    public void printDifference(Date startDate, Date endDate) {
        //milliseconds
        try {
            // A null date throws NullPointerException here; it is printed and different is left
            // unchanged.
            different = endDate.getTime() - startDate.getTime();
            long secondsInMilli = 1000;
            long daysInMilli = secondsInMilli * 60 * 60 * 24;

            long elapsedDays = different / daysInMilli;
            // Leaves in different only the part of the span below one whole day. For example, 2
            // days 3 hours gives 10800000 ms.
            different = different % daysInMilli;

        } catch (NumberFormatException nex) {
            nex.printStackTrace();
        } catch (IllegalArgumentException nex) {
            nex.printStackTrace();
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        } catch (RuntimeException nex) {
            nex.printStackTrace();
        } catch (Exception nex) {
            nex.printStackTrace();
        }
    }

    public void showImage() {

        // With no file, the default drawable is used. Any runtime exception while building the
        // marker is caught and printed here.
        if (parseFile == null) {
            try {
                loadProfileImageForMarker(null, null);
            } catch (NumberFormatException nex) {
                nex.printStackTrace();
            } catch (IllegalArgumentException nex) {
                nex.printStackTrace();
            } catch (NullPointerException nex) {
                nex.printStackTrace();
            } catch (RuntimeException nex) {
                nex.printStackTrace();
            } catch (Exception nex) {
                nex.printStackTrace();
            }
        } else {
            // getDataInBackground fetches the file bytes off the UI thread. On ParseException a
            // message is shown and the marker falls back to the default profile drawable.
            parseFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        // On success, the bytes and the file URL go to the marker builder.
                        loadProfileImageForMarker(data, parseFile.getUrl());
                    } else {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), "Please try again after sometime", Toast.LENGTH_LONG).show();
                        loadProfileImageForMarker(null, parseFile.getUrl());
                    }
                }
            });
        }
    }

    private Bitmap resize(Bitmap bp, int width) {
        // Makes a square bitmap of width by width pixels, without filtering.
        bp = Bitmap.createScaledBitmap(bp, width, width, false);
        return bp;
    }

    private void showHelpMarker(double lat, double lng) {
        MarkerOptions markerOptions = new MarkerOptions();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated fresh on each call. It is rendered to a bitmap below, not added to any layout.
        View marker = inflater.inflate(R.layout.custom_marker_layout, null);

        ImageView noPic = (ImageView) marker.findViewById(R.id.img_pin_no_pic);

        mCyviRoLatLng = new LatLng(lat, lng);

        // The marker is skipped only when both coordinates are exactly -1.0. For example, (-1.0,
        // 20.0) is still drawn.
        if(lat != -1.0 || lng != -1.0) {

            mImageForPin = (ImageView) marker.findViewById(R.id.img_pin);

            // Target, zoom 12, tilt 45 degrees, bearing 0, animated over 1000 ms.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(mCyviRoLatLng, 12, 45, 0));
            mMap.animateCamera(cameraUpdate, 1000, null);

            markerOptions.title(lastLocationSync);
            markerOptions.position(mCyviRoLatLng);
            if (!noPinPic) {

                noPic.setVisibility(View.VISIBLE);
                try {
                    if (parseFile == null) {
                        Utils.loadProfileImage(this, null, mImageForPin);
                    } else {
                        // getData fetches the bytes on the calling thread. A ParseException is
                        // printed and the marker is still built.
                        Utils.loadProfileImage(this, parseFile.getData(), mImageForPin);
                    }
                } catch (com.parse.ParseException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Toast.makeText(getBaseContext(), "Please try again after sometime", Toast.LENGTH_LONG).show();
                    // finish only schedules the close, so the marker code below still runs.
                    finish();
                }

                // The inflated layout, with the picture loaded into it, becomes the marker icon.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, marker)));
                try {
                    Calendar cal = Calendar.getInstance();
                    sEdate = cal.getTime();
                    cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    markerOptions.title(lastLocationSync);
                    // A null sDate throws here, and the outer catch falls back to the "Monitor
                    // User" snippet.
                    long diff = sEdate.getTime() - sDate.getTime();

                    long secondInMillis = 1000;
                    long minuteInMillis = secondInMillis * 60;
                    long hourInMillis = minuteInMillis * 60;
                    long dayInMillis = hourInMillis * 24;

                    // Example: diff 90061000 ms gives 1 day with 3661000 left, then 1 hour with
                    // 61000 left, then 1 minute with 1000 left, then 1 second, so the snippet
                    // reads "Last Seen: 1D 1H 1M 1S ago".
                    long elapsedDays = diff / dayInMillis;
                    diff = diff % dayInMillis;
                    long elapsedHours = diff / hourInMillis;
                    diff = diff % hourInMillis;
                    long elapsedMinutes = diff / minuteInMillis;
                    diff = diff % minuteInMillis;
                    long elapsedSeconds = diff / secondInMillis;
                    try {

                        // Integer.parseInt throws NumberFormatException for null or non-numeric
                        // text, which skips the date parsing below.
                        int rDay = Integer.parseInt(requestDay);

                        // Custom date format
                        SimpleDateFormat sdf = new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a");

                        Date d = new Date();
                        String now = sdf.format(d);

                        // Whole days between the last location sync and now
                        SimpleDateFormat format = new SimpleDateFormat("EEEE , MMMM dd , yyyy hh:mm a");

                        Date d1 = null;
                        Date d2 = null;
                        try {
                            d1 = format.parse(lastLocationSync);
                            // Formatting now and parsing it back gives both dates minute
                            // precision. A 36-hour gap gives diffDays 1, since the division
                            // truncates.
                            d2 = format.parse(now);

                            //in milliseconds
                            diff = d2.getTime() - d1.getTime();

                            diffDays = diff / dayInMillis;
                            System.out.print(diffDays + " days, ");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (NumberFormatException nex) {
                        nex.printStackTrace();
                    } catch (IllegalArgumentException nex) {
                        nex.printStackTrace();
                    } catch (NullPointerException nex) {
                        nex.printStackTrace();
                    } catch (RuntimeException nex) {
                        nex.printStackTrace();
                    } catch (Exception nex) {
                        nex.printStackTrace();
                    }

                    // The day count, hours, minutes and seconds all come from sEdate minus sDate.
                    mMap.addMarker(markerOptions).setSnippet("Last Seen: " + elapsedDays + "D " + elapsedHours + "H " + elapsedMinutes + "M " + elapsedSeconds + "S ago");
                }catch (NullPointerException e){

                    mMap.addMarker(markerOptions).setSnippet( "Monitor User");
                }
            } else {
                // When noPinPic is true, only visibility is changed and no marker is added.
                mImageForPin.setVisibility(View.VISIBLE);
                noPic.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * context must be an Activity, because of the cast. ARGB_8888 keeps the transparent areas of
     * the layout.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts carry no MeasureSpec mode bits, so they act as UNSPECIFIED. The
        // view takes its wrap-content size, and the bitmap below uses that measured size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    private void loadProfileImageForMarker(byte[] _data, String _url) {
        Bitmap in = null;
        try {
            // Missing bytes, or bytes BitmapFactory cannot decode (null result), fall back to the
            // default profile drawable.
            if (_data == null) {
                in = BitmapFactory.decodeResource(getResources(), R.drawable.defaultprofile);
            } else {
                in = BitmapFactory.decodeByteArray(_data, 0, _data.length);
                if (in == null) {
                    in = BitmapFactory.decodeResource(getResources(), R.drawable.defaultprofile);
                }
            }
            pinURL = _url;
            iconBitmap = in;

            // Draws the marker from the static mGeoPoint. Only OutOfMemoryError is caught in this
            // method, so other exceptions reach the caller.
            showHelpMarker( mGeoPoint.getLatitude() , mGeoPoint.getLongitude());
            int bWidth = in.getWidth();
        } catch (OutOfMemoryError ex) {
            if (in != null) {
                in = resize(in, 175);
            }
            ex.printStackTrace();
        }
    }

    private void setUpLocationClientIfNeeded() {
        if (locationTracker == null) {
            locationTracker = new MyLocationTracker(this) {
                @Override
                public void onLocationFound(Location location) {

                    // Every fix dismisses the loading dialog, even when the camera does not move.
                    dismissLoadingDialog();
                    float dis = 0;
                    if (lastLocation != null) {
                        dis = location.distanceTo(lastLocation);
                    }
                    // distanceTo is in metres. Once the help marker position is set, the camera
                    // moves only on the first fix or after a move of more than 5 m.
                    if (mCyviRoLatLng != null && (lastLocation == null || dis > 5)) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        try {
                            // The camera targets mCyviRoLatLng, the help marker position, not
                            // the new device fix.
                            cameraPosition = new CameraPosition(mCyviRoLatLng, 12, 45, 0);
                        } catch (NullPointerException nex) {
                        } catch (RuntimeException nex) {
                        } catch (Exception nex) {
                        }
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        mMap.animateCamera(cameraUpdate, 1000, null);
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        mMap.getUiSettings().setZoomGesturesEnabled(true);
                        lastLocation = location;
                    }
                    // The block above sets lastLocation on the first fix after the help marker
                    // position is set, so tracking stops after that fix.
                    if (lastLocation != null) {
                        // Tracking stops once lastLocation is set. Until the marker exists, every
                        // fix is ignored and tracking goes on.
                        locationTracker.stopTracking();
                    }

                }
            };
        }
    }


    public void onPause() {
        super.onPause();
        if (locationTracker != null) {
            // Null if onResume never ran. The next onResume reconnects the same tracker.
            locationTracker.disConnect();
        }
    }

}
